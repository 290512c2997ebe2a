/*
 * Holds the event as plain public fields, and the nested DeviceData field makes the device details
 * a "deviceData" object inside the posted JSON.
 */
package com.ralvitix.firebasebroadcastreceiver;

//The event posted to the server; Gson names the JSON keys after the fields
public class EventPush {

    public String eventType;
    public String appEventTime;
    /**
     * Starts as an empty string, so an event without server params still carries the key, with "",
     * because Gson leaves out null fields by default.
     */
    public String serverParams = "";
    public DeviceData deviceData = new DeviceData();

    public static class DeviceData {
        public String brand;
        public String language;
        public String locale;
        public String model;
        public String timezone;
        public String uid;
        public String androidId;
        public String appCountry;
        public String appIdentifier;
        public String appVersion;
        public String deviceCountry;
        public String deviceId;
        public String deviceToken;
        public String deviceType;
        public String pushDeviceType;
    }
}

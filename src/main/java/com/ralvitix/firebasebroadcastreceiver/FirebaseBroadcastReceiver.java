/*
 * Reports each incoming push broadcast to a server as a "DeviceReceive" event. onReceive stores
 * the broadcast's serverParams extra and the app's preferences in static fields, then calls
 * evenPush. evenPush builds an EventPush from a UTC timestamp, device properties from the small
 * getters below, and values saved in those preferences. It serializes the event to JSON with Gson
 * and hands it to HttpPost along with the URL and header values. Because the state is static,
 * evenPush relies on onReceive having set it first.
 */
package com.ralvitix.firebasebroadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.LocaleList;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

//The broadcast receiver: gets the FCM broadcast and posts a DeviceReceive event to the server
public class FirebaseBroadcastReceiver extends BroadcastReceiver {

    /**
     * Holds the extra from the latest broadcast; evenPush copies it into the event only when it is
     * non-null.
     */
    public static String serverParams;

    public static SharedPreferences preferences;

    public static String eventUrl;
    public static String X_APP_ID;
    public static String X_ACCESS_TOKEN;
    public static String X_UID;

    @Override
    public void onReceive(Context context, Intent intent){
        Log.e("EventPush", "Got FCM from aar!");
        serverParams = intent.getStringExtra("serverParams");
        Log.e("EventPush", "serverParams: " + serverParams);
        String unityPackageName = context.getApplicationContext().getPackageName();
        Log.e("EventPush", "packageName: " + unityPackageName);
        // The preferences file name is the package name plus ".v2.playerprefs", so this reads
        // another component's saved settings rather than a file of its own.
        preferences = context.getSharedPreferences(unityPackageName+".v2.playerprefs", Context.MODE_PRIVATE);
        evenPush();
        // AsyncTask runs this after evenPush's post: the broadcast stays open until it is sent.
        AsyncTask.execute(goAsync()::finish);
    }

    public static void evenPush() {

        EventPush eventPush = new EventPush();

        // The 'Z' is a literal, so it is correct only because the time zone is set to UTC on the
        // next line.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        String nowAsISO = df.format(new Date());
        eventPush.eventType = "DeviceReceive";
        eventPush.appEventTime = nowAsISO;

        eventPush.deviceData.brand = getDeviceBrand();
        eventPush.deviceData.language = getSystemLanguage();
        eventPush.deviceData.locale = getLocale();
        eventPush.deviceData.model = getSystemModel();
        eventPush.deviceData.timezone = getTimeZone();

        // When preferences is null, the X_ fields and eventUrl keep whatever earlier calls left in
        // them.
        if(preferences!=null) {
            X_APP_ID = preferences.getString("IPM_X_APP_ID", "");
            X_ACCESS_TOKEN = preferences.getString("IPM_TOKEN", "");
            X_UID = preferences.getString("IPM_UID", "");
            // The same "IPM_UID" key feeds both the X_UID header value and the body's uid.
            eventPush.deviceData.uid = preferences.getString("IPM_UID", "");

            eventPush.deviceData.androidId = preferences.getString("androidId", "");
            eventPush.deviceData.appCountry = preferences.getString("appCountry", "");
            eventPush.deviceData.appIdentifier = preferences.getString("appIdentifier", "");
            eventPush.deviceData.appVersion = preferences.getString("appVersion", "");
            eventPush.deviceData.deviceCountry = preferences.getString("deviceCountry", "");
            eventPush.deviceData.deviceId = preferences.getString("deviceId", "");
            eventPush.deviceData.deviceToken = preferences.getString("deviceToken", "");
            eventUrl = preferences.getString("eventUrl", "");
        }



        eventPush.deviceData.deviceType = "android";
        eventPush.deviceData.pushDeviceType = "android";
        if(serverParams!=null)
            eventPush.serverParams = serverParams;

        //Convert object to json string
        GsonBuilder builder = new GsonBuilder();
        Gson gson = builder.create();
        String eventPushJson = gson.toJson(eventPush);

        Log.e("EventPush", "eventPushJson json: " + eventPushJson);

        try {
            // The stored URL is percent-decoded before use; for example, "%3A" becomes ":".
            eventUrl = URLDecoder.decode(eventUrl, "UTF-8");
            // HttpPost receives its arguments in this order: URL, JSON body, app id, token, uid.
            new HttpPost().execute(new String[] {eventUrl,eventPushJson, X_APP_ID,X_ACCESS_TOKEN,X_UID});
        }
        catch (UnsupportedEncodingException exception)
        {
            Log.e("EventPush", "URLDecoder eventUrl: " + exception);
        }
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }


    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // Returns the short standard-time name (for example "PST"), even while daylight time is in
        // effect.
        return tz.getDisplayName(false, TimeZone.SHORT);
    }

    public static String getTimeZoneId() {
        TimeZone tz = TimeZone.getDefault();
        return tz.getID();
    }

    public static String getLocale() {
        Locale locale;
        // On API 24 and above, this takes the first entry of the user's locale list rather than
        // the process default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }

        // For example, "en" and "US" give "en-US". A locale without a country gives "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}

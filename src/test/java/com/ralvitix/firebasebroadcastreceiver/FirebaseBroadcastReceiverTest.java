/*
 * Runs the receiver under Robolectric against a local HTTP server. setUp puts the server's
 * URL-encoded event URL into the player prefs editor. Each test adds its own keys, broadcasts a
 * push intent and takes the captured request from a queue. The handler runs on the server's
 * thread, so the blocking queue carries each request to the test thread.
 */
package com.ralvitix.firebasebroadcastreceiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirebaseBroadcastReceiverTest {

    /**
     * Each entry is {method followed by the three headers joined by commas, raw body}.
     */
    private final BlockingQueue<String[]> posts = new LinkedBlockingQueue<>();
    private HttpServer server;
    private SharedPreferences.Editor prefs;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port, which is read back through getAddress when the URL
        // is built.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/events", exchange -> {
            Headers headers = exchange.getRequestHeaders();
            // The "\\A" delimiter makes the whole body a single token, so next() returns it
            // complete.
            posts.add(new String[] {exchange.getRequestMethod() + " " + headers.getFirst("X-APP-ID") + ","
                    + headers.getFirst("X-ACCESS-TOKEN") + "," + headers.getFirst("X-UID"),
                    new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next()});
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The editor is not committed here, so tests can add keys to it; broadcastAndTakeEvent
        // commits everything before broadcasting.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(
                "find.differences.online.puzzle.games.v2.playerprefs", Context.MODE_PRIVATE).edit()
                .putString("eventUrl", URLEncoder.encode("http://127.0.0.1:" + server.getAddress().getPort() + "/events", "UTF-8"));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private JsonObject broadcastAndTakeEvent(Intent push, String expectedRequest) throws Exception {
        prefs.commit();
        RuntimeEnvironment.getApplication().sendBroadcast(push);
        // Idling the main looper delivers the broadcast, but the post runs on another thread,
        // hence the timed poll that follows.
        shadowOf(Looper.getMainLooper()).idle();
        String[] post = posts.poll(10, TimeUnit.SECONDS);
        // Turns a missing request into a readable assertion failure instead of a
        // NullPointerException on post[0].
        assertEquals(expectedRequest, post == null ? "no post" : post[0]);
        JsonObject event = JsonParser.parseString(post[1]).getAsJsonObject();
        assertEquals("DeviceReceive", event.get("eventType").getAsString());
        return event;
    }

    @Test
    public void pushBroadcastPostsDeviceReceiveEventFromPlayerPrefs() throws Exception {
        // These become X-APP-ID, X-ACCESS-TOKEN and X-UID, in the order the expected
        // "app-7,token-7,uid-7" shows.
        prefs.putString("IPM_X_APP_ID", "app-7").putString("IPM_TOKEN", "token-7")
                .putString("IPM_UID", "uid-7");
        JsonObject event = broadcastAndTakeEvent(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtra("serverParams", "{\"campaign\":3}"), "POST app-7,token-7,uid-7");

        assertEquals("{\"campaign\":3}", event.get("serverParams").getAsString());
        JsonObject device = event.getAsJsonObject("deviceData");
        assertEquals("uid-7", device.get("uid").getAsString());
        assertEquals("android", device.get("pushDeviceType").getAsString());
    }

    @Test
    public void missingExtraAndPrefsKeysPostDefaultsAndEmptyStrings() throws Exception {
        // Only eventUrl is stored and the intent has no extra, so "POST ,," shows that all three
        // headers go out as empty strings, not "null".
        JsonObject event = broadcastAndTakeEvent(
                new Intent("com.google.android.c2dm.intent.RECEIVE"), "POST ,,");

        assertEquals("", event.get("serverParams").getAsString());
        assertEquals("", event.getAsJsonObject("deviceData").get("deviceToken").getAsString());
    }
}

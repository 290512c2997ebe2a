/*
 * Builds the prefs from system properties, broadcasts one push and then waits until HttpPost has
 * logged a status or a failure before printing every EventPush message.
 */
package com.ralvitix.firebasebroadcastreceiver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// The host's part, run by hand (README): stores the -Dpref.<key> player prefs as the game does,
// sends the push broadcast and prints the receiver's log.
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void pushOnce() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences.Editor prefs = context.getSharedPreferences(
                context.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE).edit();
        for (String name : System.getProperties().stringPropertyNames()) {
            if (name.startsWith("pref.")) {
                String value = System.getProperty(name);
                // substring(5) drops "pref.", so -Dpref.IPM_UID=x stores key IPM_UID. Only
                // eventUrl is URL-encoded, the same way the test stores it.
                prefs.putString(name.substring(5), name.equals("pref.eventUrl") ? URLEncoder.encode(value, "UTF-8") : value);
            }
        }
        prefs.commit();
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // Without the property the intent carries no extra, and the event then has an empty
        // serverParams.
        if (System.getProperty("serverParams") != null)
            push.putExtra("serverParams", System.getProperty("serverParams"));
        context.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        // Polls at most 300 times, 100 ms apart (about 30 seconds), because the post finishes on a
        // background thread after the looper is idle.
        for (int wait = 0; wait < 300 && ShadowLog.getLogsForTag("EventPush").stream()
                .noneMatch(log -> log.msg.startsWith("HttpPost")); wait++)
            Thread.sleep(100);
        for (ShadowLog.LogItem log : ShadowLog.getLogsForTag("EventPush"))
            System.out.println(log.msg);
    }
}

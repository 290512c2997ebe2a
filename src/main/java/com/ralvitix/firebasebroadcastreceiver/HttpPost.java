/*
 * Sends one JSON body as a POST with three identity headers and reports the outcome only through
 * the EventPush log tag, returning nothing to the caller.
 */
package com.ralvitix.firebasebroadcastreceiver;

import android.os.AsyncTask;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//Posts the event json off the main thread: params are url, json, X_APP_ID, X_ACCESS_TOKEN, X_UID
public class HttpPost extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... params) {
        try {
            // Needs at least five params: a shorter array throws inside this try and ends up
            // logged as a failure, like a bad URL or an IO error.
            HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("X-APP-ID", params[2]);
            connection.setRequestProperty("X-ACCESS-TOKEN", params[3]);
            connection.setRequestProperty("X-UID", params[4]);
            // Closing the stream here ends the body before the response code is asked for.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(params[1].getBytes("UTF-8"));
            }
            // Reading the response code sends the request and waits for the reply, and it is
            // logged at error level even on success.
            Log.e("EventPush", "HttpPost status: " + connection.getResponseCode());
        }
        catch (Exception exception)
        {
            Log.e("EventPush", "HttpPost failed: " + exception);
        }
        return null;
    }
}

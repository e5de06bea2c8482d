/*
 * Static bridge to Android: setActivity stores one activity that both getActivity and getContext
 * return, and until it runs both return null. fetchUrl does a blocking GET and turns the body into
 * a string through readAll, while getEventData hands out an empty Bundle for each event.
 */
package com.solsatra.android.wrapper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Gives the game's code the running activity, its context and plain network access.
 */
public final class AndroidWrapper
{
    /**
     * Shared by every caller; each setActivity call replaces the previous one.
     */
    private static Activity activity;

    public static void setActivity(final Activity activity) {
        AndroidWrapper.activity = activity;
    }

    public static Activity getActivity() {
        return AndroidWrapper.activity;
    }

    public static Context getContext() {
        // An Activity is a Context, so one stored object serves both getters.
        return AndroidWrapper.activity;
    }

    /**
     * HTTP GET; the body as a String, or null on any failure or a reply other than 200.
     */
    public static String fetchUrl(final String url) {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                // Any status but 200, including other 2xx codes such as 204, yields null without
                // reading the body.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return null;
                }
                return new String(readAll(connection.getInputStream()), "UTF-8");
            }
            finally {
                // Runs on every path out of the inner try, including the early null return.
                connection.disconnect();
            }
        }
        catch (Exception ex) {
            // Bad URLs, I/O errors and unsupported encodings all end here, so callers only ever
            // see null.
            return null;
        }
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readAll(final InputStream in) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[4096];
        int n;
        // The loop stops once read returns a count below 1, which is -1 at end of stream.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // Closing here means callers such as fetchUrl need not close the connection's stream
        // themselves.
        in.close();
        return out.toByteArray();
    }

    /**
     * A new, empty Bundle for an event's data.
     */
    public static Bundle getEventData() {
        return new Bundle();
    }
}

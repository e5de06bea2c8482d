package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt). Nothing here talks to the
 * service, so neither the app's context nor its application id is kept.
 */
public final class FacebookSdk {
    /**
     * Does nothing here; the SDK initializes itself.
     */
    public static void sdkInitialize(Context context) {
    }

    public static void setApplicationId(String applicationId) {
    }
}

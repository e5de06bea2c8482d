package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK (the sign-in service is not rebuilt): keeps the app's context and
 * application id.
 */
public final class FacebookSdk {
    private static Context context;
    private static String applicationId;

    public static void sdkInitialize(Context context) {
        FacebookSdk.context = context.getApplicationContext();
    }

    public static void setApplicationId(String applicationId) {
        FacebookSdk.applicationId = applicationId;
    }
}

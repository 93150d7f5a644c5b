// Stand-in for the Facebook SDK 4.x (com.facebook.FacebookSdk): plain replacement so the project's code runs; not the real SDK.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static volatile String applicationId;

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        // Nothing to set up; safe to call any number of times.
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}

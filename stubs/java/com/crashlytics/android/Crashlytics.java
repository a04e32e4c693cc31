/*
 * Stand-in for the Crashlytics kit (Fabric SDK, not served here): what would be sent to the
 * crash-report server is logged under TAG instead.
 */
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static final String TAG = "Crashlytics";

    // Fabric.with に渡された kit
    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void setUserIdentifier(String id) {
        Log.i(TAG, "setUserIdentifier: " + id);
    }

    public static void log(String text) {
        Log.i(TAG, "log: " + text);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, "setString: " + key + "=" + value);
    }

    public void crash() {
        throw new RuntimeException("Forced crash");
    }
}

/*
 * Stand-in for the GrowthPush client (GrowthPush SDK, not served here): keeps the application id
 * and environment from initialize and logs under TAG what would be sent to the push server.
 */
package com.growthpush;

import android.content.Context;
import android.util.Log;

import com.growthpush.model.Environment;

public class GrowthPush {
    public static final String TAG = "GrowthPush";
    private static final GrowthPush INSTANCE = new GrowthPush();

    private String mApplicationId;
    private Environment mEnvironment;

    public static GrowthPush getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String applicationId, String secret, Environment environment) {
        mApplicationId = applicationId;
        mEnvironment = environment;
        send("initialize");
    }

    public void requestRegistrationId(String senderId) {
        send("requestRegistrationId " + senderId);
    }

    public void setTag(String name, String value) {
        send("setTag " + name + "=" + value);
    }

    public void trackEvent(String name) {
        send("trackEvent " + name);
    }

    private void send(String what) {
        Log.i(TAG, what + " (app " + mApplicationId + ", " + mEnvironment + ")");
    }
}

/*
 * Stand-in for Play services' AdvertisingIdClient (not served here): the id is a random UUID made on
 * first use and kept in the SharedPreferences "advertising_id" (key "id"); limit-ad-tracking is read
 * from the Settings.Secure int "limit_ad_tracking" (0 or unset = off).
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
    /**
     * Play services throws IllegalStateException on the main thread; this stub never checks.
     */
    public static Info getAdvertisingIdInfo(Context context) throws IOException {
        SharedPreferences prefs = context.getSharedPreferences("advertising_id", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).commit();
        }
        boolean limit = Settings.Secure.getInt(context.getContentResolver(), "limit_ad_tracking", 0) != 0;
        return new Info(id, limit);
    }

    public static class Info {
        private final String mId;
        private final boolean mLimit;

        Info(String id, boolean limit) {
            mId = id;
            mLimit = limit;
        }

        public String getId() {
            return mId;
        }

        public boolean isLimitAdTrackingEnabled() {
            return mLimit;
        }
    }
}

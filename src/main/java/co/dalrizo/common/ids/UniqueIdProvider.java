package co.dalrizo.common.ids;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Gives a device-unique id. Version 3 is a name-based UUID of the device's ANDROID_ID, so the same
 * device always gives the same id; without an ANDROID_ID, or for another version, it gives null.
 */
public final class UniqueIdProvider {
    /**
     * The single instance is created on first use and shared by every later caller.
     */
    private static UniqueIdProvider instance = null;

    private final Context context;

    private UniqueIdProvider(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so that two threads calling this for the first time still create only one
     * instance.
     */
    public static synchronized UniqueIdProvider getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the shared instance never holds on to an
            // Activity.
            instance = new UniqueIdProvider(context.getApplicationContext());
        }
        return instance;
    }

    public UUID getUniqueId(int version) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (version != 3 || androidId == null) {
            return null;
        }
        // Name-based version 3 UUID. Fixed UTF-8 bytes keep the id the same whatever the default
        // charset is.
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
    }
}

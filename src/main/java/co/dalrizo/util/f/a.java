package co.dalrizo.util.f;

import android.util.Log;

/**
 * Error logger of the co.dalrizo library.
 */
public final class a {
    private static final String TAG = "dalrizo";

    private a() {
    }

    /**
     * Logs the message and the throwable at error level.
     */
    public static void a(String message, Throwable t) {
        // Every library error goes under one tag, with its stack trace.
        Log.e(TAG, message, t);
    }
}

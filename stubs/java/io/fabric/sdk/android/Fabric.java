/*
 * Stand-in for Fabric's entry point (Fabric SDK, not served here): with() keeps the kits it is given
 * so that a kit can be found again by its class.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    private static Kit[] sKits = new Kit[0];

    public static void with(Context context, Kit... kits) {
        // Replaces kits; Fabric ignores later calls.
        sKits = kits.clone();
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        for (Kit kit : sKits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }
}

/*
 * Stand-in for the Crashlytics NDK kit (Fabric SDK, not served here): native crashes are not
 * reported here, so it is only a kit to hand to Fabric.with.
 */
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}

/*
 * Calls device, crash-reporting, push and advertising-id methods through jni after start(). Device
 * values are checked against platform fields and Robolectric shadows, and the crash-reporting and
 * push calls against lines logged under the Crashlytics and GrowthPush tags. The advertising id
 * must be non-empty, stable across calls and reported disabled once ad tracking is limited.
 */
package jp.co.soltavex.kamuraitribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ClipboardManager;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;

import com.crashlytics.android.Crashlytics;
import com.growthpush.GrowthPush;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.List;

public class DeviceTest extends GameTest {
    @Test
    public void deviceValuesAndCopyText() throws Exception {
        start();
        // Registers 1000 total, 300 free and 200 available blocks, so the expected free space uses
        // the available count: 200 times the shadow block size.
        ShadowStatFs.registerStats(activity.getFilesDir(), 1000, 300, 200);
        PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
        assertEquals(info.versionName, jni("getAppVersion"));
        assertEquals(info.versionCode, jni("getAppVersionCode"));
        assertEquals(Build.MODEL, jni("getDeviceName"));
        assertEquals(Build.VERSION.RELEASE, jni("getOsVersion"));
        assertEquals(200L * ShadowStatFs.BLOCK_SIZE, jni("getFreeDiskSpace"));
        jni("copyText", "hello");
        ClipboardManager cm = activity.getSystemService(ClipboardManager.class);
        // The copied text must be the first item of the primary clip.
        assertEquals("hello", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void crashReportingReachesCrashlytics() throws Exception {
        start();
        jni("userLogUserId", "u1");
        jni("setCrashlyticsLog", "line");
        jni("setCrashlyticsKeyValue", "k", "v");
        // containsAll ignores order and extra lines, so other logged calls do not fail the test.
        List<String> sent = ShadowLog.getLogsForTag(Crashlytics.TAG).stream().map(i -> i.msg).toList();
        assertTrue(sent.toString(), sent.containsAll(Arrays.asList("setUserIdentifier: u1", "log: line", "setString: k=v")));
        try {
            // The forced crash must surface as a RuntimeException with the message "Forced crash";
            // fail() runs only if nothing was thrown.
            jni("crashlyticsForceCrash");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Forced crash", e.getMessage());
        }
    }

    @Test
    public void growthPushGetsTagAndEventInProduction() throws Exception {
        start();
        jni("gpInitialize", "app1", "secret");
        jni("gpSetTag", "level", "3");
        jni("gpTrackEvent", "clear");
        List<String> sent = ShadowLog.getLogsForTag(GrowthPush.TAG).stream().map(i -> i.msg).toList();
        // Both the tag and the event must be logged with app id app1 and production mode.
        assertTrue(sent.toString(), sent.contains("setTag level=3 (app app1, production)"));
        assertTrue(sent.toString(), sent.contains("trackEvent clear (app app1, production)"));
    }

    @Test
    public void advertisingIdIsStableAndFollowsLimitTracking() throws Exception {
        start();
        String id = (String) jni("getAdvertisingId");
        assertFalse(id.isEmpty());
        // A second lookup must return the same id.
        assertEquals(id, jni("getAdvertisingId"));
        assertEquals(true, jni("isAdvertisingIdEnable"));
        // Setting limit_ad_tracking to 1 must switch isAdvertisingIdEnable to false.
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 1);
        assertEquals(false, jni("isAdvertisingIdEnable"));
    }
}

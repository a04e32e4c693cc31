/*
 * Checks what starting and destroying AppActivity does: startup reaches nativeAppInit and creates
 * the notification channel, and destroy releases the billing helper.
 */
package jp.co.soltavex.kamuraitribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationChannel;
import android.app.NotificationManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartTest extends GameTest {
    @Test
    public void startReachesNativeAppInitAndCreatesTheChannel() {
        start();
        // nativeAppInit receives JniHelper's full class name.
        assertTrue(received().contains("nativeAppInit(" + JniHelper.class.getName() + ")"));
        NotificationChannel channel = activity.getSystemService(NotificationManager.class)
                .getNotificationChannel(activity.getString(R.string.notification_channel_id));
        // If the channel was never created, getNotificationChannel gives null and this line fails.
        assertEquals(activity.getString(R.string.notification_channel_name), channel.getName());
    }

    @Test
    public void destroyDisposesTheStore() {
        // The billing service must be installed before the activity is built, so that Store's
        // helper exists to be released.
        installBilling();
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        assertNotNull(Store.mHelper);
        app.destroy();
        assertNull(Store.mHelper);
    }
}

package jp.co.soltavex.kamuraitribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import org.junit.Test;

public class StartTest extends GameTest {
    @Test
    public void startReachesNativeAppInitAndCreatesTheChannel() {
        start();
        assertTrue(received().contains("nativeAppInit(" + JniHelper.class.getName() + ")"));
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel(activity.getString(R.string.notification_channel_id)));
        assertEquals(activity.getString(R.string.notification_channel_name),
                manager.getNotificationChannel(activity.getString(R.string.notification_channel_id)).getName());
    }
}

/*
 * Checks how JniHelper.addSchedule, cancelSchedule and cancelAllSchedule set and remove
 * AlarmManager alarms, and what a fired alarm posts. The second test sends the alarm's
 * PendingIntent by hand. It pauses and resumes the activity between sends to show that a
 * notification appears only while the activity is paused.
 */
package jp.co.soltavex.kamuraitribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.os.Looper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationTest extends GameTest {
    @Test
    public void addScheduleSetsAlarmsAndCancelsRemoveThem() throws Exception {
        ShadowAlarmManager alarms = shadowOf(start().getSystemService(AlarmManager.class));
        long before = System.currentTimeMillis();
        // The second argument is a delay in seconds: 60 puts the first alarm 60000 ms after the
        // call. The last argument, 3, gives three alarms.
        jni("addSchedule", "m", 60, 10, 3);
        long after = System.currentTimeMillis();
        List<ScheduledAlarm> set = new ArrayList<>(alarms.getScheduledAlarms());
        // The checks below assume index 0 is the earliest alarm, so the list is sorted into
        // ScheduledAlarm's natural order.
        set.sort(null);
        assertEquals(3, set.size());
        long first = set.get(0).getTriggerAtMs();
        // The call time is bracketed by before and after, so the trigger must fall between
        // before+60000 and after+60000.
        assertTrue(first >= before + 60000 && first <= after + 60000);
        for (int i = 0; i < 3; i++) {
            // Each later alarm fires exactly one day after the previous one. Each is one-shot,
            // with a repeat interval of 0.
            assertEquals(first + i * AlarmManager.INTERVAL_DAY, set.get(i).getTriggerAtMs());
            assertEquals(0, set.get(i).getIntervalMs());
        }
        jni("addSchedule", "r", 60, 20, 16777215);
        jni("addSchedule", "n", -1, 30, 3);
        // Three alarms plus one gives four. The 16777215 call adds a single alarm, and the -1
        // delay adds none.
        assertEquals(4, alarms.getScheduledAlarms().size());
        jni("cancelSchedule", 10, 3);
        // cancelSchedule(10, 3) removes only the three alarms added with 10 and 3. The one left
        // repeats daily, so it is the 16777215 alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getScheduledAlarms().get(0).getIntervalMs());
        jni("addSchedule", "m", 60, 40, 2);
        // cancelAllSchedule removes the repeating alarm as well as the two just added.
        jni("cancelAllSchedule");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmPostsNotificationOnlyWhileAppIsAway() throws Exception {
        ActivityController<AppActivity> app = Robolectric.buildActivity(AppActivity.class).setup();
        activity = app.get();
        // A zero delay with id 1 and count 1 gives exactly one alarm, and get(0) reads it.
        jni("addSchedule", "Come back", 0, 1, 1);
        PendingIntent alarm = shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().get(0).operation;
        ShadowNotificationManager posted = shadowOf(activity.getSystemService(NotificationManager.class));
        app.pause();
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posted.size());
        Notification n = posted.getAllNotifications().get(0);
        assertEquals(activity.getString(R.string.notification_channel_id), n.getChannelId());
        assertEquals(activity.getString(R.string.app_name), n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        app.resume();
        // Earlier notifications are cleared so that a size of 0 shows the second send posted
        // nothing while the activity was resumed.
        activity.getSystemService(NotificationManager.class).cancelAll();
        alarm.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, posted.size());
    }
}

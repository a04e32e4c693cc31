/*
 * Posts a local notification when a scheduled alarm broadcast arrives, and manages those alarms.
 * addSchedule registers one AlarmManager alarm per day, or a single daily repeating alarm, each
 * aimed back at this receiver with the message as an extra. It records every request ID in
 * SharedPreferences. cancelSchedule rebuilds matching PendingIntents to cancel the alarms and drop
 * their IDs, and cancelAllSchedule walks the recorded IDs. onReceive turns a broadcast into a
 * notification unless setNeedNotifyFlag has set the static flag to false.
 */
package jp.co.soltavex.kamuraitribe;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

public class NotificationListener extends BroadcastReceiver {

    private static final String KEY_MESSAGE = "message";

    // 設定済みのリクエストIDを記録するSharedPreferencesのキー
    private static final String KEY_SCHEDULE_IDS = "schedule_ids";

    /**
     * この日数が指定された場合は毎日繰り返し通知する
     */
    private static final int REPEAT_NUM = 16777215;

    // リモート通知の状態を保持フラグ
    private static boolean sNeedNotifyFlag = true;

    /** {@inheritDoc} */
    @Override
    public void onReceive(Context context, Intent intent) {

        // リモート通知の送信をしないなら終了
        if (!sNeedNotifyFlag) {
            // The flag lives only in memory, so a broadcast delivered to a freshly started process
            // sees true.
            return;
        }

        // Tapping the notification opens AppActivity; FLAG_UPDATE_CURRENT reuses request code 1
        // and refreshes its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(
                context,
                1,
                new Intent(context, AppActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = context.getResources().getString(R.string.notification_channel_id);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle( context.getString( R.string.app_name ) )
                .setContentText( intent.getStringExtra( KEY_MESSAGE ) )
                .setContentIntent( contentIntent )
                .setAutoCancel( true );

        NotificationCompat.BigTextStyle bigTextBuilder = new NotificationCompat.BigTextStyle(builder)
                .setBigContentTitle( context.getString( R.string.app_name ) )
                .bigText( intent.getStringExtra( KEY_MESSAGE ) );


        // API 21 and up gets the alpha-only icon with an accent color; older versions get the
        // launcher icon.
        if( Build.VERSION.SDK_INT >= 21 )
        {
            builder.setSmallIcon( R.mipmap.lp_ic_alpha_only );
            builder.setColor(0xFF224499);
        } else {
            builder.setSmallIcon( R.mipmap.ic_launcher );
        }

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 1 means each new notification replaces one still on screen.
        notificationManager.notify( 1, builder.build() );
    }

    /**
     * スケジューラーを追加する
     *
     * @param activity        アクティビティ
     * @param message         通知文言
     * @param second          通知時間(s)
     * @param intentRequestId 識別子
     * @param addDay          追加日数
     * @throws IllegalArgumentException IllegalArgumentException
     */
    static void addSchedule(Activity activity, String message, int second, int intentRequestId, int addDay)
            throws IllegalArgumentException {
        // Zero fires as soon as possible; a negative delay is logged and nothing is scheduled.
        if (second < 0) {
            Log.w(NotificationListener.class.getName(), "Argument \"second\" must be a positive value.");
            return;
        }
        // An addDay equal to REPEAT_NUM makes a single alarm that repeats daily instead of that
        // many one-shot alarms.
        boolean isLoop = (addDay == REPEAT_NUM);

        // アラームセット時間セット
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Example: second 3600, addDay 3 and intentRequestId 10 give alarms in 1, 25 and 49 hours
        // under IDs 10, 11 and 12.
        calendar.add(Calendar.SECOND, second);

        // 日数分登録
        for (int i = 0; i < addDay; i++) {
            Intent intent = new Intent(activity.getApplicationContext(), NotificationListener.class);
            intent.putExtra( "notification_id", 1 );
            intent.putExtra(KEY_MESSAGE, message);
            // The request code keeps the pending intents apart, because intents that differ only
            // in extras count as equal; FLAG_UPDATE_CURRENT replaces the message of an existing
            // one.
            PendingIntent pending = PendingIntent.getBroadcast(activity, intentRequestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            recordScheduleId(activity, intentRequestId, true);

            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

            if (isLoop) {
                // Breaking after the first pass means the repeating alarm is set and recorded only
                // once.
                alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pending);
                break;
            } else {
                alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pending);
                // 1440 minutes is one day.
                calendar.add(Calendar.MINUTE, 1440);
                intentRequestId++;
            }
        }
    }

    /**
     * スケジューラーをキャンセルする
     *
     * @param activity        アクティビティ
     * @param intentRequestId 識別子
     * @param addDay          追加日数
     */
    static void cancelSchedule(Activity activity, int intentRequestId, int addDay) {
        // To reach every alarm, pass the same start ID and count that addSchedule used, because
        // the IDs are rebuilt by the same increments. An intent without the message still matches,
        // because extras are not compared.
        for (int i = 0; i < addDay; i++) {
            Intent intent = new Intent(activity.getApplicationContext(), NotificationListener.class);
            intent.putExtra( "notification_id", 1 );
            PendingIntent pending = PendingIntent.getBroadcast(activity, intentRequestId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(pending);
            recordScheduleId(activity, intentRequestId, false);

            intentRequestId++;
        }
    }

    static void cancelAllSchedule(Activity activity) {
        // 記録済みのIDを全てキャンセル(キャンセル時に記録からも消える)
        Set<String> ids = activity.getSharedPreferences(KEY_SCHEDULE_IDS, Context.MODE_PRIVATE)
                .getStringSet(KEY_SCHEDULE_IDS, new HashSet<String>());
        // Iterates a copy because recordScheduleId rewrites the stored set during the loop. Each
        // ID is cancelled alone with count 1, since each daily alarm was recorded under its own
        // ID.
        for (String id : new HashSet<String>(ids)) {
            cancelSchedule(activity, Integer.parseInt(id), 1);
        }
    }

    /**
     * 設定したリクエストIDを記録する, または記録から消す.
     */
    private static void recordScheduleId(Context context, int intentRequestId, boolean isSet) {
        SharedPreferences prefs = context.getSharedPreferences(KEY_SCHEDULE_IDS, Context.MODE_PRIVATE);
        // Copied because a set returned by getStringSet must not be modified; apply writes
        // asynchronously. Adding an ID already present, or removing one that is absent, leaves the
        // set unchanged.
        Set<String> ids = new HashSet<String>(prefs.getStringSet(KEY_SCHEDULE_IDS, new HashSet<String>()));
        if (isSet) {
            ids.add(String.valueOf(intentRequestId));
        } else {
            ids.remove(String.valueOf(intentRequestId));
        }
        prefs.edit().putStringSet(KEY_SCHEDULE_IDS, ids).apply();
    }

    /**
     * リモート通知状態設定
     * @param val true:リモート通知する, false リモート通知しない
     */
    static void setNeedNotifyFlag(boolean val){

        // Read at the start of onReceive; alarms still fire, and only the posting is skipped.
        sNeedNotifyFlag = val;
    }
}

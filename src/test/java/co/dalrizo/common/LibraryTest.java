/*
 * Robolectric tests: a background task runs its work off the main thread and delivers the result
 * on it, the pool logs a rejection once it is over capacity while the analysis queue accepts every
 * task, and the "xuniq" id changes with ANDROID_ID.
 */
package co.dalrizo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import co.dalrizo.common.async.BackgroundTask;
import co.dalrizo.common.ids.DeviceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test // the README example
    public void executeRunsOffMainDeliversOnMain() throws Exception {
        // ANDROID_ID is set first so the "xuniq" id logged below has a value to follow.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1");
        new BackgroundTask<Integer, String>() {
            @Override
            public String doInBackground(Integer... n) {
                // 2 + 3 gives "5", followed by " in background" when the work runs off the main
                // looper.
                return (n[0] + n[1]) + (Looper.myLooper() == Looper.getMainLooper() ? " on main" : " in background");
            }
            @Override
            public void onPostExecute(String result) {
                Log.i("demo", result + (Looper.myLooper() == Looper.getMainLooper() ? ", delivered on main" : ""));
            }
        }.execute(2, 3);
        // Logged before the task result can arrive, since onPostExecute waits for the main looper
        // to idle; this makes it the first demo line.
        Log.i("demo", "xuniq = " + new DeviceIds(context).idMap.get("xuniq"));
        // Idles the main looper up to 1000 times, 5 ms apart, until both demo lines exist, which
        // runs the posted delivery.
        for (int i = 0; i < 1000 && ShadowLog.getLogsForTag("demo").size() < 2; i++, Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        var logs = ShadowLog.getLogsForTag("demo");
        // Dropping the 8-character "xuniq = " prefix leaves the UUID, which must be name-based
        // (version 3).
        assertEquals(3, UUID.fromString(logs.get(0).msg.substring(8)).version());
        assertEquals("5 in background, delivered on main", logs.get(1).msg);
    }

    @Test // past 2 * CPUs + 1 busy tasks the pool logs a rejection; analysis queues them all
    public void poolRejectionIsLoggedAnalysisQueues() throws Exception {
        // e.g. 4 CPUs give n = 9, and the loop below submits n + 1 = 10 blocking tasks.
        int n = 2 * Runtime.getRuntime().availableProcessors() + 1;
        // release keeps every busy task blocked; done counts the n + 1 analysis tasks.
        CountDownLatch release = new CountDownLatch(1), done = new CountDownLatch(n + 1);
        Runnable busy = () -> { try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { } };
        try {
            for (int i = 0; i <= n; i++) {
                BackgroundTask.executeOnPool(busy);
            }
            // The first log under the library tag must be the error-level rejection.
            var logs = ShadowLog.getLogsForTag("dalrizo");
            var e = logs.get(0);
            assertEquals(Log.ERROR, e.type);
            assertEquals("Called over capacity tasks", e.msg);
            for (int i = 0; i <= n; i++) {
                BackgroundTask.executeAnalysis(() -> { busy.run(); done.countDown(); });
            }
            // An unchanged log count shows that no analysis task was rejected.
            assertEquals(logs.size(), ShadowLog.getLogsForTag("dalrizo").size());
        } finally {
            // Released in finally so blocked threads end even when an assertion fails.
            release.countDown();
        }
        // All n + 1 analysis tasks must finish within 10 seconds of the release.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void deviceIdsFollowAndroidId() {
        var r = context.getContentResolver();
        Settings.Secure.putString(r, Settings.Secure.ANDROID_ID, "a1");
        String a = new DeviceIds(context).idMap.get("xuniq");
        // The same ANDROID_ID gives the same id from a fresh instance; a different ANDROID_ID
        // gives a different id.
        assertEquals(a, new DeviceIds(context).idMap.get("xuniq"));
        Settings.Secure.putString(r, Settings.Secure.ANDROID_ID, "b2");
        assertNotEquals(a, new DeviceIds(context).idMap.get("xuniq"));
    }
}

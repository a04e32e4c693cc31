package jp.co.soltavex.kamuraitribe;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Shared helper: starts AppActivity as Android does, calls JniHelper as the native game does (by
 * reflection, as JNI reaches private methods) and reads what the native stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Tests that build their own controller assign this too, since the helpers and assertions read
     * it.
     */
    protected AppActivity activity;

    protected AppActivity start() {
        // setup() runs create, start and resume, so the activity is in the foreground; a test that
        // must pause it builds its own controller instead.
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        return activity;
    }

    /** Puts the billing-service stand-in on the device; call before start(). */
    protected static BillingServiceStandIn installBilling() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        BillingServiceStandIn service = new BillingServiceStandIn(app);
        // The bind is matched on this intent, so its action and package must equal those of the
        // intent the app binds with.
        Intent bind = new Intent(BillingServiceStandIn.ACTION_BIND).setPackage(BillingServiceStandIn.PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = BillingServiceStandIn.PACKAGE;
        info.serviceInfo.name = "BillingService";
        // Both entries are needed: without the resolve info no service is found for the intent,
        // and without the binding bindService has nothing to connect.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(BillingServiceStandIn.PACKAGE, "BillingService"), service);
        return service;
    }

    /** Calls JniHelper's static method of that name as native code does. */
    protected static Object jni(String name, Object... args) throws Exception {
        for (Method m : JniHelper.class.getDeclaredMethods()) {
            // The first method with this name and argument count wins; getDeclaredMethods has no
            // fixed order, so same-count overloads would be ambiguous.
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(null, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the method's own exception, so assertThrows sees it rather than the
                    // reflection wrapper.
                    if (e.getCause() instanceof Error) {
                        throw (Error) e.getCause();
                    }
                    throw (Exception) e.getCause();
                }
            }
        }
        // Also thrown when the name exists but the argument count differs.
        throw new NoSuchMethodException(name);
    }

    /** What the native stand-in received, in order, as "method(arguments)". */
    protected static List<String> received() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeGame.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** Runs the main looper until the native stand-in has received a call starting with prefix. */
    protected static String await(String prefix) throws InterruptedException {
        // Up to 500 rounds of 10 ms, so about 5 s of sleeping before giving up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : received()) {
                if (call.startsWith(prefix)) {
                    return call;
                }
            }
            // Lets background threads post their work for the next idle.
            Thread.sleep(10);
        }
        throw new AssertionError("native side never received " + prefix + "; got " + received());
    }
}

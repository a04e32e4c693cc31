/*
 * Tests the screen-side calls that native code makes through JniHelper: the input dialog
 * (openKeyboard, closeKeyboard), alert dialogs, the mail and settings intents, keep-screen-on and
 * the push-enabled query. Results that go back to native code are awaited with await(), which runs
 * the main looper and polls received(). Window and intent effects are read right after the call.
 */
package jp.co.soltavex.kamuraitribe;

import static android.text.InputType.TYPE_CLASS_NUMBER;
import static android.text.InputType.TYPE_NUMBER_FLAG_SIGNED;
import static android.view.inputmethod.EditorInfo.IME_ACTION_DONE;
import static android.view.inputmethod.EditorInfo.IME_MASK_ACTION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class ScreenTest extends GameTest {
    /**
     * Finds the view whose text is the done label and returns its parent row. In that row, child 0
     * is the edit box, child 1 reports done and child 2 reports cancel. If the label is missing,
     * get(0) throws.
     */
    private static ViewGroup row(Dialog d) {
        ArrayList<View> found = new ArrayList<View>();
        d.getWindow().getDecorView().findViewsWithText(found, "완료", View.FIND_VIEWS_WITH_TEXT);
        return (ViewGroup) found.get(0).getParent();
    }

    @Test
    public void keyboardDoneCancelCloseAndSecondOpenIgnored() throws Exception {
        start();
        // A maximum of 3 cuts the typed "12345" to "123", which is the value nativeDoneCallback
        // receives below.
        jni("openKeyboard", "name", 2, 1, 5, 3); // numeric, done, no flag, max 3
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof android.support.v7.app.AlertDialog && d.isShowing());
        jni("openKeyboard", "other", 0, 0, 5, 0); // ignored while open
        // The second call is dropped while the first dialog is showing, so the latest dialog is
        // still the first one.
        assertSame(d, ShadowDialog.getLatestDialog());
        EditText edit = (EditText) row(d).getChildAt(0);
        assertEquals("name", edit.getHint().toString());
        // Input type 2 gives a number field that also accepts a sign.
        assertEquals(TYPE_CLASS_NUMBER | TYPE_NUMBER_FLAG_SIGNED, edit.getInputType());
        assertEquals(IME_ACTION_DONE, edit.getImeOptions() & IME_MASK_ACTION);
        edit.setText("12345");
        row(d).getChildAt(1).performClick();
        assertEquals("nativeDoneCallback(123)", await("nativeDoneCallback"));
        // Done reports the text and dismisses the dialog.
        assertFalse(d.isShowing());

        jni("openKeyboard", "x", 0, 0, 5, 0);
        d = ShadowDialog.getLatestDialog();
        // The cancel button reports cancel and dismisses as well.
        row(d).getChildAt(2).performClick();
        await("nativeCancelCallback");
        assertFalse(d.isShowing());

        jni("openKeyboard", "y", 0, 0, 5, 0);
        d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // closeKeyboard dismisses the open dialog directly, without a button.
        jni("closeKeyboard");
        assertFalse(d.isShowing());
    }

    @Test
    public void keyboardBackKeyReportsCancelOnce() throws Exception {
        start();
        jni("openKeyboard", "name", 0, 0, 5, 0);
        // The back key must report cancel exactly once. It must not report it again when the next
        // dialog is finished with done.
        ShadowDialog.getLatestDialog().onBackPressed();
        await("nativeCancelCallback");
        jni("openKeyboard", "again", 0, 0, 5, 0);
        row(ShadowDialog.getLatestDialog()).getChildAt(1).performClick();
        await("nativeDoneCallback");
        // The looper is run once more so that a late second cancel would be counted before the
        // frequency check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Collections.frequency(received(), "nativeCancelCallback()"));
    }

    @Test
    public void dialogButtonsReachNativeAndDismiss() throws Exception {
        start();
        // Each button constant is passed to native code unchanged, so the await prefix names w
        // itself. The title and message also carry w, which tells the two dialogs apart.
        for (int w : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            jni("showDialog", "T" + w, "D" + w);
            // The looper runs before the latest dialog is read, so work that showDialog queued on
            // the main thread has already run.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("T" + w, shadowOf(d).getTitle().toString());
            assertEquals("D" + w, shadowOf(d).getMessage().toString());
            d.getButton(w).performClick();
            await("nativeOnDialogButtonTouched(" + w + ")");
            assertFalse(d.isShowing());
        }
    }

    @Test
    public void postMailStartsMailto() throws Exception {
        start();
        jni("postMail", "a@b.jp", "subj", "body");
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, i.getAction());
        // The address becomes a mailto: URI. Subject and body go in as standard extras.
        assertEquals("mailto:a@b.jp", i.getDataString());
        assertEquals("subj", i.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", i.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void openSettingShowsAppDetails() throws Exception {
        start();
        jni("openSetting");
        Intent i = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", i.getAction());
        // The settings screen is the app's own details page, with the activity's package name as
        // the URI.
        assertEquals("package:" + activity.getPackageName(), i.getDataString());
    }

    @Test
    public void keepScreenSetsAndClearsFlag() throws Exception {
        start();
        int on = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        jni("setKeepScreenEnabled", true);
        // Masking with the flag checks only FLAG_KEEP_SCREEN_ON and ignores other window flags.
        assertEquals(on, activity.getWindow().getAttributes().flags & on);
        jni("setKeepScreenEnabled", false);
        assertEquals(0, activity.getWindow().getAttributes().flags & on);
    }

    @Test
    public void pushEnabledFollowsNotificationManager() throws Exception {
        start();
        NotificationManager m = activity.getApplicationContext().getSystemService(NotificationManager.class);
        shadowOf(m).setNotificationsEnabled(false);
        // isPushEnabled reads the application context's NotificationManager and returns a Boolean.
        // It is compared with false and then true.
        assertEquals(false, jni("isPushEnabled"));
        shadowOf(m).setNotificationsEnabled(true);
        assertEquals(true, jni("isPushEnabled"));
    }
}

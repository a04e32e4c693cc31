/*
 * Drives the sign-in flow that native code starts through JniHelper.login: type 1 is Google, 2
 * Facebook and 3 Twitter. Each test calls login by reflection, answers the screen it opened with a
 * result code and extras, and checks which tokens reach nativeOnGotToken. Before each test, the
 * static Google retry counter sTryCount is set back to 0 and then the activity is started.
 */
package jp.co.soltavex.kamuraitribe;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class LoginTest extends GameTest {
    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(GoogleOAuthHelper.class, "sTryCount", 0);
        start();
    }

    // Calls login(type) as native code does and answers the sign-in screen it started.
    private void login(int type, int resultCode, Intent data) throws Exception {
        jni("login", type);
        // getNextStartedActivityForResult takes the screen that login opened and receiveResult
        // finishes it. If login opened nothing, this line fails with a NullPointerException.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, data);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void eachServiceGivesItsTokens() throws Exception {
        // Google passes on only the id token, not the e-mail. Twitter's token, secret and user id
        // 42L arrive as three strings in that order, for example "[tw, sec, 42]".
        login(1, RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_EMAIL, "a@b.c")
                .putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, "gid"));
        login(2, RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fbtok"));
        login(3, RESULT_OK, new Intent().putExtra(TwitterAuthClient.EXTRA_TOKEN, "tw")
                .putExtra(TwitterAuthClient.EXTRA_SECRET, "sec").putExtra(TwitterAuthClient.EXTRA_USER_ID, 42L));
        assertTrue(received().containsAll(java.util.Arrays.asList("nativeOnGotToken(1, [gid])",
                "nativeOnGotToken(2, [fbtok])", "nativeOnGotToken(3, [tw, sec, 42])")));
    }

    @Test
    public void unknownTypeThrows() {
        // Type 4 must throw before any screen is opened, so nothing is left to take afterwards.
        assertThrows(IllegalArgumentException.class, () -> jni("login", 4));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    // 12501 (cancel) ends quietly; any other failure opens the account choice again after 3 s.
    @Test
    public void googleCancelEndsAndOtherFailureRetries() throws Exception {
        login(1, RESULT_CANCELED, new Intent().putExtra(GoogleSignInApi.EXTRA_STATUS_CODE, 12501));
        // Five seconds is past the 3 s retry delay, so a retry after the cancel would already have
        // shown up.
        idle(5000);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Status 7 counts as a failure even with RESULT_OK, because the data carries no id token.
        login(1, RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_STATUS_CODE, 7));
        // 2999 ms plus 1 ms checks that the retry is due at exactly 3000 ms and not earlier.
        idle(2999);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        idle(1);
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertFalse(received().toString().contains("nativeOnGotToken"));
    }

    @Test
    public void cancelledFacebookOrTwitterGivesNoToken() throws Exception {
        // Null data with a cancel must neither crash nor give a token. Idling afterwards covers
        // anything delayed.
        login(2, RESULT_CANCELED, null);
        login(3, RESULT_CANCELED, null);
        idle(5000);
        assertFalse(received().toString().contains("nativeOnGotToken"));
    }
}

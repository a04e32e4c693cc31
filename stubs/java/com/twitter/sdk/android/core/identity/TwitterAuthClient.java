// Stand-in for the Twitter Kit's TwitterAuthClient: the sign-in screen is an ACTION_AUTHORIZE Intent.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Success needs RESULT_OK plus token, secret and user id extras; anything else, including a
 * cancel, reaches failure, and results with another request code or from before authorize are
 * dropped.
 */
public class TwitterAuthClient {
    public static final int REQUEST_CODE = 140;
    public static final String ACTION_AUTHORIZE = "com.twitter.sdk.android.core.identity.AUTHORIZE";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_SECRET = "secret";
    public static final String EXTRA_USER_ID = "user_id";
    private Callback<TwitterSession> mCallback;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        mCallback = callback;
        activity.startActivityForResult(new Intent(ACTION_AUTHORIZE), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || mCallback == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_TOKEN)
                && data.hasExtra(EXTRA_SECRET) && data.hasExtra(EXTRA_USER_ID)) {
            TwitterAuthToken token = new TwitterAuthToken(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_SECRET));
            mCallback.success(new Result<>(new TwitterSession(token, data.getLongExtra(EXTRA_USER_ID, 0))));
        } else {
            mCallback.failure(new TwitterException("authorize failed, result code " + resultCode));
        }
    }
}

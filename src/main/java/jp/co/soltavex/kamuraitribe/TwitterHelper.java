/*
 * Runs Twitter login through TwitterAuthClient and passes the resulting credentials to a
 * TokenRecievable as Type.TWITTER. The host activity must send results whose request code passes
 * isTwitterRequestcode into onActivityResult, or the login callback never runs. getAuthConfig
 * builds the app's key and secret config from string resources and needs no instance.
 */
package jp.co.soltavex.kamuraitribe;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

class TwitterHelper {
    
    private TwitterAuthClient mAuthClient;
    private Activity mActivity;
    private TokenRecievable mTokenRecievable;
    
    public static TwitterHelper create(Activity activity, TokenRecievable tokenRecievable) {
        return new TwitterHelper(activity, tokenRecievable);
    }
    
    private TwitterHelper(Activity activity, TokenRecievable tokenRecievable) {
        mTokenRecievable = tokenRecievable;
        init(activity);
    }
    
    private void init(Activity activity) {
        mActivity = activity;
        mAuthClient = new TwitterAuthClient();
    }
    
    static TwitterAuthConfig getAuthConfig(Activity activity) {
        return new TwitterAuthConfig(activity.getString(R.string.twitter_key), activity.getString(R.string.twitter_secret));
    }
    
    /**
     * Compares against the request code the auth client itself uses for its login activity.
     */
    public boolean isTwitterRequestcode(int requestCodeExternal) {
        return requestCodeExternal == mAuthClient.getRequestCode();
    }
    
    public void login() {
        // On success the receiver gets a three-element array in the order token, secret, user id
        // as a decimal string. On failure the exception is only printed, so the receiver is never
        // called.
        mAuthClient.authorize(mActivity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> twitterSessionResult) {
                // トークン、シークレット、ユーザーIDの順
                String[] tokens= new String[]{
                    twitterSessionResult.data.getAuthToken().token,
                    twitterSessionResult.data.getAuthToken().secret,
                    Long.toString(twitterSessionResult.data.getUserId())
                };
                mTokenRecievable.onGotToken(TokenRecievable.Type.TWITTER, tokens);
            }
            
            @Override
            public void failure(TwitterException e) {
                e.printStackTrace();
            }
        });
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mAuthClient.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Runs a Facebook login with the public_profile read permission and hands the access token to a
 * TokenRecievable. The callback is registered once at construction against this helper's own
 * CallbackManager. Results reach it only when the host passes activity results into
 * onActivityResult here. Cancel and error are only logged, so the receiver hears nothing in those
 * cases.
 */
package jp.co.soltavex.kamuraitribe;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

class FacebookHelper {

    private CallbackManager mCallbackManager;
    private Activity mActivity;
    private TokenRecievable mTokenRecievable;

    public static FacebookHelper create(Activity activity, TokenRecievable tokenRecievable) {
        return new FacebookHelper(activity, tokenRecievable);
    }

    private FacebookHelper(Activity activity, TokenRecievable tokenRecievable) {
        mTokenRecievable = tokenRecievable;
        init(activity);
    }

    private void init(Activity activity) {
        mActivity = activity;
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // The receiver takes an array of tokens, so the single access token is wrapped as
                // one element.
                String[] tokens = new String[]{ result.getAccessToken().getToken() };
                mTokenRecievable.onGotToken(TokenRecievable.Type.FACEBOOK, tokens);
            }

            @Override
            public void onCancel() {
                Log.d("Facebook Login", "cancelled");
            }

            @Override
            public void onError(FacebookException e) {
                Log.e("Facebook Login", "failed", e);
            }
        });
    }

    /**
     * Lets the host check whether a request code belongs to the Facebook SDK before routing a
     * result here.
     */
    public static boolean isFacebookRequestcode(int requestCode) {
        return FacebookSdk.isFacebookRequestCode(requestCode);
    }

    public void login() {
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Must be fed the activity result, or the registered callback never fires.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Runs Google Sign-In from an activity and passes the ID token it returns to a TokenRecievable.
 * init builds sign-in options that ask for the email address and an ID token for the web client ID
 * held in resources. chooseAccount launches the sign-in screen with startActivityForResult. The
 * result comes back through handle, and authorize then reads it. A failed attempt is retried after
 * a delay by calling chooseAccount again, and a static counter shared by all instances limits how
 * many attempts run in a row.
 */
package jp.co.soltavex.kamuraitribe;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;

import junit.framework.Assert;

/**
 * Googleでログイン機能を扱うヘルパークラス.
 */
class GoogleOAuthHelper {
    /**
     * Set only after a successful sign-in; package-private so other classes can read the account.
     */
    GoogleSignInAccount mGoogleSignInAccount;
    /**
     * Built in init and disconnected after a successful sign-in; connect is not called in this
     * class.
     */
    GoogleApiClient mGoogleApiClient;
    private Activity mActivity;

    // アカウント選択の連続試行回数
    private static int sTryCount;
    /**
     * Receives the token on success; fixed at construction.
     */
    private TokenRecievable mTokenRecievable;

    /**
     * インスタンス生成.
     *
     * @param activity 呼び出し元アクティビティ
     */
    public static GoogleOAuthHelper create(Activity activity, TokenRecievable tr) {
        // The constructor is private, so this factory is the only way to get an instance.
        return new GoogleOAuthHelper(activity, tr);
    }

    private GoogleOAuthHelper(Activity activity, TokenRecievable tr) {
        mTokenRecievable = tr;
        init(activity);
    }

    /**
     * ヘルパー初期化.
     *
     * @param activity 呼び出し元アクティビティ
     */
    private void init(Activity activity) {
        mActivity = activity;

        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(mActivity.getString(R.string.google_web_client_id))
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    /**
     * アクティビティの実行結果からの呼び出し.
     *
     * @param requestCode リクエストコード.
     * @param data        結果時のintent obj.
     */
    public void handle(final RequestCode requestCode, Intent data) {
        // Only GOOGLE_ACCOUNT_CHOSEN does anything; other codes are ignored.
        switch (requestCode) {
            case GOOGLE_ACCOUNT_CHOSEN:
                authorize(data);
                break;
        }
    }

    /**
     * アカウント選択.
     */
    public void chooseAccount() {
        // 連続起動が続いた場合は無効にする
        if (5 <= sTryCount) {
            // Calls one to five raise the count to 5 and each launches sign-in; the sixth call in
            // a row resets the count to 0 and launches nothing.
            sTryCount = 0;
            return;
        }
        ++sTryCount;

        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The result reaches the activity's onActivityResult with this code, and
        // JniHelper.onActivityResult routes it back to handle.
        mActivity.startActivityForResult(signInIntent, RequestCode.GOOGLE_ACCOUNT_CHOSEN.VALUE);
    }

    /**
     * 認証.
     *
     * @param data 成功時に帰ってくるIntent
     */
    private void authorize(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result.isSuccess()) {
            // メールアドレスを持つアカウント情報を取得
            mGoogleSignInAccount = result.getSignInAccount();
            // junit's Assert throws AssertionFailedError when the signed-in account carries no
            // Account object.
            Assert.assertTrue(mGoogleSignInAccount.getAccount() != null);

            mGoogleApiClient.disconnect();

            // A single-element array holding the ID token requested in init.
            String[] params = { mGoogleSignInAccount.getIdToken() };
            mTokenRecievable.onGotToken(TokenRecievable.Type.GOOGLE, params);
        } else {
            Log.d("Google Auth Error", "status code: " + result.getStatus().getStatusCode());

            if (result.getStatus().getStatusCode() == 12501) {
                // Only this status clears the count and ends the flow without a retry.
                sTryCount = 0;
                return;
            }

            // 認証が失敗した場合はリトライ
            Handler handler = new Handler();
            // The Handler binds to the calling thread's Looper; after 3000 ms chooseAccount runs
            // again, and that attempt counts toward the limit of five.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 再度認証
                    chooseAccount();
                }
            }, 3000);
        }
    }
}

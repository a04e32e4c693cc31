// Stand-in for Google sign-in's GoogleSignInApi: the sign-in screen is an ACTION_SIGN_IN Intent.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "id_token";
    public static final String EXTRA_STATUS_CODE = "status_code";
    public static final int SIGN_IN_CANCELLED = 12501;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    // An account (e-mail or id token) without a status code is a success; nothing at all is a cancel.
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        Intent result = data == null ? new Intent() : data;
        String email = result.getStringExtra(EXTRA_EMAIL);
        String idToken = result.getStringExtra(EXTRA_ID_TOKEN);
        boolean hasAccount = email != null || idToken != null;
        int code = result.getIntExtra(EXTRA_STATUS_CODE, hasAccount ? 0 : SIGN_IN_CANCELLED);
        return new GoogleSignInResult(code == 0 && hasAccount ? new GoogleSignInAccount(email, idToken) : null, new Status(code));
    }
}

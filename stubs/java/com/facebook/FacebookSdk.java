// Stand-in for the Facebook SDK's FacebookSdk (not served here).
package com.facebook;

public final class FacebookSdk {
    public static final int LOGIN_REQUEST_CODE = 64206;

    /**
     * Only this one code matches here, unlike the SDK, which accepts a range of codes from its
     * offset.
     */
    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode == LOGIN_REQUEST_CODE;
    }
}

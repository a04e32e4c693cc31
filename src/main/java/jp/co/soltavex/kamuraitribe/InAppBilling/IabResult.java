/*
 * Pairs a response code with a message; success means exactly code 0, so any other code counts as
 * failure.
 */
package jp.co.soltavex.kamuraitribe.InAppBilling;

/**
 * 課金処理の結果. レスポンスコード0が成功.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        // The code is appended, e.g. "Setup successful. (response: 0)".
        mMessage = message + " (response: " + response + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }
}

/*
 * Purchase built from the service JSON and its signature; the constructor reads orderId and the
 * token at once and throws JSONException on malformed JSON.
 */
package jp.co.soltavex.kamuraitribe.InAppBilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 購入情報. ストアが返すJSONと署名から作る.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mToken;

    public Purchase(String itemType, String json, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = json;
        mSignature = signature;
        JSONObject o = new JSONObject(json);
        mOrderId = o.optString("orderId");
        // Prefers "token", falling back to "purchaseToken"; optString gives an empty string when
        // both are absent, which consume reports as a missing token.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() {
        return mItemType;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}

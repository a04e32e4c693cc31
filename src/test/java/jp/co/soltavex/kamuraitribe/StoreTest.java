/*
 * Tests in-app purchases end to end against BillingServiceStandIn: launching a purchase, handing a
 * paid receipt to native code, consuming it, and passing on items bought before start. It also
 * checks that a cancel, a wrong signature or a bad receipt each give an errorCallback and no
 * finishedPurchase.
 */
package jp.co.soltavex.kamuraitribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.BillingServiceStandIn;

import org.json.JSONObject;
import org.junit.Test;

public class StoreTest extends GameTest {
    private static final String SKU = "gem_100";

    /**
     * Builds the finishedPurchase call expected on the native side from the buy result. It uses
     * the receipt JSON, its signature and the orderId parsed from that JSON.
     */
    private static String finished(Intent paid) throws Exception {
        String data = paid.getStringExtra("INAPP_PURCHASE_DATA");
        return "finishedPurchase(" + data + ", " + paid.getStringExtra("INAPP_DATA_SIGNATURE") + ", "
                + new JSONObject(data).getString("orderId") + ")";
    }

    private void launchPurchase() throws Exception {
        jni("purchaseProduct", SKU);
        // The buy screen is started as an IntentSender with the purchase request code.
        assertEquals(RequestCode.PURCHASE.VALUE, shadowOf(activity).getLastIntentSenderRequest().requestCode);
    }

    @Test
    public void paidPurchaseReachesNativeAndIsConsumed() throws Exception {
        BillingServiceStandIn service = installBilling();
        start();
        launchPurchase();
        // The buy screen never pays by itself, so the test pays and then delivers the result
        // through onActivityResult.
        Intent paid = service.pay(SKU);
        shadowOf(activity).callOnActivityResult(RequestCode.PURCHASE.VALUE, Activity.RESULT_OK, paid);
        assertEquals(finished(paid), await("finishedPurchase("));

        jni("consumeProduct", paid.getStringExtra("INAPP_PURCHASE_DATA"), paid.getStringExtra("INAPP_DATA_SIGNATURE"));
        // Consuming is polled for up to 500 × 10 ms until the service owns nothing. The looper is
        // then run so that any queued callback is recorded before the errorCallback check.
        for (int i = 0; i < 500 && !service.getPurchases(3, "", "inapp", null)
                .getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty(); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(service.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
        assertFalse(received().toString().contains("errorCallback"));
    }

    @Test
    public void unfinishedPurchaseIsHandedOnBeforeInventoryEnds() throws Exception {
        BillingServiceStandIn service = installBilling();
        // Paying before start leaves the item owned when the app starts. checkUnfinishedPurchase
        // must then report it directly before finishedQueryInventory.
        Intent paid = service.pay(SKU);
        start();
        jni("checkUnfinishedPurchase");
        await("finishedQueryInventory");
        assertEquals(received().indexOf("finishedQueryInventory()") - 1, received().indexOf(finished(paid)));
    }

    @Test
    public void withoutBillingServiceNothingCanBeBought() throws Exception {
        start();
        // With no billing service installed, startup reports one error and a later purchase
        // reports another.
        assertTrue(received().contains("errorCallback(스토어 기능의 초기화에 실패하였습니다.)"));
        jni("purchaseProduct", SKU);
        assertTrue(received().contains("errorCallback(이 기기에서는 구입할 수 없습니다.)"));
    }

    @Test
    public void cancelledBadlySignedAndBadReceiptsAreRefused() throws Exception {
        BillingServiceStandIn service = installBilling();
        start();
        launchPurchase();
        shadowOf(activity).callOnActivityResult(RequestCode.PURCHASE.VALUE, Activity.RESULT_CANCELED, null);
        await("errorCallback(상품 구매를 취소하였습니다.)");

        // The purchase is launched before pay(SKU). Once the SKU is owned, getBuyIntent answers
        // with code 7 and gives no buy screen.
        launchPurchase();
        // The signature from another purchase is genuine but belongs to other data. Verification
        // fails, and only the unexpected-error callback comes back.
        Intent forged = service.pay(SKU).putExtra("INAPP_DATA_SIGNATURE",
                service.pay("other").getStringExtra("INAPP_DATA_SIGNATURE"));
        shadowOf(activity).callOnActivityResult(RequestCode.PURCHASE.VALUE, Activity.RESULT_OK, forged);
        await("errorCallback(예기치 못한 오류가 발생하였습니다.)");
        assertFalse(received().toString().contains("finishedPurchase"));

        jni("consumeProduct", "not a receipt", "signature");
        // The prefix omits the closing parenthesis, so the message may carry more text after it.
        await("errorCallback(구입 처리가 실패하였습니다.");
    }
}

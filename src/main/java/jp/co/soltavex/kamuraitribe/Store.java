/*
 * Bridges Google Play in-app billing to native code, which gets every outcome through the native
 * callbacks at the bottom of the class. create stores the activity in a static field and starts
 * helper setup on the UI thread. A purchase started by purchase() ends in
 * mPurchaseFinishedListener, which hands the receipt, signature and order id to finishedPurchase.
 * Native code is expected to call consume later, and checkUnfinishedPurchase replays owned
 * purchases the same way. The static mHelper is shared by every instance and listener, and null
 * means not set up or disposed. The host activity must forward onActivityResult for purchases to
 * complete.
 */
package jp.co.soltavex.kamuraitribe;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import jp.co.soltavex.kamuraitribe.InAppBilling.IabHelper;
import jp.co.soltavex.kamuraitribe.InAppBilling.IabResult;
import jp.co.soltavex.kamuraitribe.InAppBilling.Inventory;
import jp.co.soltavex.kamuraitribe.InAppBilling.Purchase;

import org.json.JSONException;

/**
 * InAppBillingの操作をするためのクラス
 * インスタンスはcreate()でのみ作れる
 */
public class Store {
    
    /**
     * Each message goes to errorCallback, and the failing stage picks which one: a setup failure
     * sends ERROR_INIT_STORE, a failed consume sends ERROR_CONSUME.
     */
    private static final String ERROR_NOT_MESSAGE = "";
    private static final String ERROR_AFTER_PURCHASE = "구입 후 오류가 발생하였습니다.";
    private static final String ERROR_BEFORE_PURCHASE = "구입 전 오류가 발생하였습니다.";
    private static final String ERROR_CONSUME = "구입 처리가 실패하였습니다.\n구입 상태의 불일치 처리를 위해\n앱을 재시작해 주세요.";
    private static final String ERROR_INIT_STORE = "스토어 기능의 초기화에 실패하였습니다.";
    private static final String ERROR_NOT_INIT_STORE = "이 기기에서는 구입할 수 없습니다.";
    private static final String ERROR_UNEXPECTED = "예기치 못한 오류가 발생하였습니다.";
    private static final String ERROR_ALREADY_OWNED = "未反映の課金データが存在します。\nアプリを再起動してください。";
    private static final String ERROR_CANCEL = "상품 구매를 취소하였습니다.";
    
    /** @brief InAppBillingのヘルパーインスタンス */
    static IabHelper mHelper;
    
    /** @brief このクラスを利用するActivityのインスタンス */
    private static Activity mActivity;
    
    private Store() {
    }
    
    /**
     * The helper is built inside a posted Runnable, so mHelper stays null until the UI thread runs
     * it. A purchase called right after create on another thread can therefore fail with
     * ERROR_NOT_INIT_STORE.
     */
    private void init() {
        mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                mHelper = new IabHelper(mActivity, getStorePublicKey());
                mHelper.enableDebugLogging(true);
                
                try {
                    // Setup finishes asynchronously. A successful setup leaves mHelper in place
                    // without further action, while a failure disposes it so that later calls take
                    // their null branches.
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        
                        @Override
                        public void onIabSetupFinished(IabResult result) {
                            // セットアップ失敗
                            if(result.isFailure()) {
                                errorCallback(ERROR_INIT_STORE);
                                onDestroy();
                                return;
                            }
                        }
                    });
                } catch (NullPointerException e) {
                    errorCallback(ERROR_INIT_STORE);
                    onDestroy();
                    return;
                }
            }
        });
    }
    
    /** @brief Storeのインスタンスを初期化する */
    public static Store create(Activity activity) {
        Store store = new Store();
        // Must be assigned before init, because the Runnable posted by init reads mActivity.
        mActivity = activity;
        store.init();
        return store;
    }
    
    /**
     * @brief 購入フローの結果をIabHelperに渡す
     * 
     * @return IabHelperが処理した場合はtrue / それ以外はfalse
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if(mHelper == null) {
            return false;
        }
        
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Disposes the helper and nulls it; a second call does nothing because of the null check.
     */
    public void onDestroy() {
        if(mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }
    
    /**
     * The outcome arrives later through mPurchaseFinishedListener, not as a return value. Only
     * failures that happen before the flow starts are reported from inside this method.
     */
    public void purchase(final String productId) {
        if(mHelper == null) {
            errorCallback(ERROR_NOT_INIT_STORE);
            Log.d("ZIPANG","purchase : mHelper null");
            return;
        }
        
        mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                try {
                    // The request code passed here is the one handleActivityResult matches in
                    // onActivityResult.
                    mHelper.launchPurchaseFlow(mActivity, productId,
                                               RequestCode.PURCHASE.VALUE, mPurchaseFinishedListener);
                } catch (IllegalStateException e) {
                    Log.d("ZIPANG","purchase : " + e.getMessage());
                    errorCallback(ERROR_BEFORE_PURCHASE);
                } catch (Exception e) {
                    Log.d("ZIPANG","purchase : " + e.getMessage());
                    errorCallback(ERROR_BEFORE_PURCHASE);
                }
                
            }
        });
    }
    
    /**
     * A successful purchase is reported to native code but not consumed here, so consumption
     * depends on native code calling consume with the receipt and signature.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if(Store.mHelper == null) {
                errorCallback(ERROR_AFTER_PURCHASE);
                Log.d("ZIPANG","mPurchaseFinishedListener : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                return;
            }
            
            // エラー処理
            if(result.isFailure()) {
                Log.d("ZIPANG","mPurchaseFinishedListener : " + Thread.currentThread().getStackTrace()[2].getLineNumber() + result.getMessage());
                
                // Response 7 sends ERROR_ALREADY_OWNED, responses 1 and IABHELPER_USER_CANCELLED
                // send ERROR_CANCEL, and any other failing code sends ERROR_UNEXPECTED.
                switch (result.getResponse()) {
                case 7: // 所持済みのアイテム
                    errorCallback(ERROR_ALREADY_OWNED);
                    break;
                case 1:
                case IabHelper.IABHELPER_USER_CANCELLED: // ユーザーによるキャンセル
                    errorCallback(ERROR_CANCEL);
                    break;
                default:
                    errorCallback(ERROR_UNEXPECTED);
                }
                
                return;
            }
            
            finishedPurchase(purchase.getOriginalJson(),
                             purchase.getSignature(),
                             purchase.getOrderId());
        }
    };
    
    /**
     * Rebuilds a Purchase from the original JSON receipt and signature that finishedPurchase
     * handed out. JSON or helper-state exceptions become ERROR_CONSUME.
     */
    public void consume(final String receipt, final String signature) {
        if(mHelper == null) {
            Log.d("ZIPANG","consume : mHelper null");
            errorCallback(ERROR_NOT_INIT_STORE);
            return;
        }
        
        mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    Purchase purchase = new Purchase(IabHelper.ITEM_TYPE_INAPP, receipt, signature);
                    
                    if(!purchase.getItemType().equals(IabHelper.ITEM_TYPE_INAPP)) {
                        Log.d("ZIPANG","consume : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                        return;
                    }
                    
                    // Asynchronous; the result is reported by mConsumeFinishedListener.
                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    
                } catch (JSONException e) {
                    Log.d("ZIPANG","consume : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                    Log.d("ZIPANG","consume : " + e.getMessage());
                    errorCallback(ERROR_CONSUME);
                    return;
                } catch (IllegalStateException e) {
                    Log.d("ZIPANG","consume : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                    Log.d("ZIPANG","consume : " + e.getMessage());
                    errorCallback(ERROR_CONSUME);
                    return;
                } catch (Exception e) {
                    Log.d("ZIPANG","consume : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                    Log.d("ZIPANG","consume : " + e.getMessage());
                    errorCallback(ERROR_CONSUME);
                    return;
                }
            }
        });
        
    }
    
    /**
     * Reports only failures, either a null purchase or an unsuccessful result. A successful
     * consume triggers no native callback.
     */
    static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    // エラー処理
                    if(purchase == null) {
                        errorCallback(ERROR_CONSUME);
                        Log.d("ZIPANG","mConsumeFinishedListener : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                        return;
                    }
                    if(!result.isSuccess()) {
                        errorCallback(ERROR_CONSUME);
                        Log.d("ZIPANG","mConsumeFinishedListener : " + Thread.currentThread().getStackTrace()[2].getLineNumber() + result.getMessage());
                        return;
                    }
                }
            };
    
    /**
     * Unlike the other entry points, this checks for null inside the UI-thread Runnable. Its
     * failure paths send ERROR_NOT_MESSAGE and do not call finishedQueryInventory.
     */
    public void checkUnfinishedPurchase() {
        mActivity.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(mHelper == null) {
                    errorCallback(ERROR_NOT_MESSAGE);
                    Log.d("ZIPANG","checkUnfinishedPurchase : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                    return;
                }
                
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (IllegalStateException e) {
                    errorCallback(ERROR_NOT_MESSAGE);
                    Log.d("ZIPANG","checkUnfinishedPurchase : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                    Log.d("ZIPANG","checkUnfinishedPurchase : " + e.getMessage());
                    return;
                } catch (Exception e) {
                    errorCallback(ERROR_NOT_MESSAGE);
                    Log.d("ZIPANG","checkUnfinishedPurchase : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                    Log.d("ZIPANG","checkUnfinishedPurchase : " + e.getMessage());
                    return;
                }
            }
        });
    }
    
    /**
     * Every path through the listener ends with exactly one finishedQueryInventory call. For
     * example, two owned non-null purchases give two finishedPurchase calls followed by one
     * finishedQueryInventory.
     */
    private static IabHelper.QueryInventoryFinishedListener mGotInventoryListener =
            new IabHelper.QueryInventoryFinishedListener() {
                public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                    
                    // エラー処理
                    if(mHelper == null) {
                        Log.d("ZIPANG","onQueryInventoryFinished : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                        finishedQueryInventory();
                        return;
                    }
                    if(result.isFailure()) {
                        Log.d("ZIPANG","onQueryInventoryFinished : " + Thread.currentThread().getStackTrace()[2].getLineNumber() + result.getMessage());
                        finishedQueryInventory();
                        return;
                    }
                    
                    for(Purchase purchase : inventory.getAllPurchases()) {
                        if(purchase != null) {
                            Log.d("ZIPANG","mGotInventoryListener : " + Thread.currentThread().getStackTrace()[2].getLineNumber());
                            finishedPurchase(purchase.getOriginalJson(),
                                             purchase.getSignature(),
                                             purchase.getOrderId());
                        }
                    }
                    
                    finishedQueryInventory();
                    return;
                }
            };
    
    /**
     * Implemented in native code; Java calls them to get the billing key for IabHelper and to
     * report errors, purchases and the end of an inventory query.
     */
    public static native String getStorePublicKey();
    public static native void errorCallback(String errorMessage);
    public static native void finishedPurchase(String receipt, String signature, String orderId);
    public static native void finishedQueryInventory();
}

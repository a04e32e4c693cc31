/*
 * Stand-in for the game's native library (C++ engine and game logic, not part of this project).
 * Robolectric shadows answer the native methods of JniHelper, Keyboard and Store, and log what
 * native code would receive, under one tag, as "method(arguments)".
 */
package jp.co.soltavex.kamuraitribe;

import android.util.Log;

import com.android.vending.billing.BillingServiceStandIn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * Two shadows give fixed answers: getDebugFlag is always false and getStorePublicKey returns
 * BillingServiceStandIn's key; the rest only log, with String[] arguments such as the tokens
 * written out element by element by deepToString.
 */
public class NativeGame {
    public static final String TAG = "NativeGame";

    static void receive(String method, Object... args) {
        String text = Arrays.deepToString(args);
        Log.i(TAG, method + "(" + text.substring(1, text.length() - 1) + ")");
    }

    @Implements(className = "jp.co.soltavex.kamuraitribe.JniHelper")
    public static class JniHelperNative {
        @Implementation
        protected static void nativeAppInit(String name) {
            receive("nativeAppInit", name);
        }

        @Implementation
        protected static void nativeOnDialogButtonTouched(int which) {
            receive("nativeOnDialogButtonTouched", which);
        }

        @Implementation
        protected static boolean getDebugFlag() {
            receive("getDebugFlag");
            return false;
        }

        @Implementation
        protected static void nativeOnGotToken(int type, String[] tokens) {
            receive("nativeOnGotToken", type, tokens);
        }
    }

    @Implements(className = "jp.co.soltavex.kamuraitribe.Keyboard")
    public static class KeyboardNative {
        @Implementation
        protected static void nativeDoneCallback(String text) {
            receive("nativeDoneCallback", text);
        }

        @Implementation
        protected static void nativeCancelCallback() {
            receive("nativeCancelCallback");
        }
    }

    @Implements(className = "jp.co.soltavex.kamuraitribe.Store")
    public static class StoreNative {
        @Implementation
        protected static String getStorePublicKey() {
            receive("getStorePublicKey");
            return BillingServiceStandIn.publicKey();
        }

        @Implementation
        protected static void errorCallback(String errorMessage) {
            receive("errorCallback", errorMessage);
        }

        @Implementation
        protected static void finishedPurchase(String receipt, String signature, String orderId) {
            receive("finishedPurchase", receipt, signature, orderId);
        }

        @Implementation
        protected static void finishedQueryInventory() {
            receive("finishedQueryInventory");
        }
    }
}

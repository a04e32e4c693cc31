/*
 * Purchases gathered by an inventory query; only code in this package can add to it.
 */
package jp.co.soltavex.kamuraitribe.InAppBilling;

import java.util.ArrayList;
import java.util.List;

/**
 * 所持している購入情報の一覧.
 */
public class Inventory {
    private final List<Purchase> mPurchases = new ArrayList<Purchase>();

    void addPurchase(Purchase purchase) {
        mPurchases.add(purchase);
    }

    public List<Purchase> getAllPurchases() {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<Purchase>(mPurchases);
    }
}

// Stand-in for the Play Billing Library 1.x purchase; the stand-in client never makes one.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private String mSku;
    private String mOrderId;

    public String getSku() {
        return mSku;
    }

    public String getOrderId() {
        return mOrderId;
    }

    public static class PurchasesResult {
        private final List<Purchase> mPurchases;

        PurchasesResult(List<Purchase> purchases) {
            mPurchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }
}

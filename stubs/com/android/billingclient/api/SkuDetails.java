// Stand-in for the Play Billing Library 1.x product details; the stand-in client lists none.
package com.android.billingclient.api;

public class SkuDetails {
    private String mSku;
    private String mPrice;
    private String mTitle;
    private String mPriceCurrencyCode;
    private long mPriceAmountMicros;

    public String getSku() {
        return mSku;
    }

    public String getPrice() {
        return mPrice;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }
}

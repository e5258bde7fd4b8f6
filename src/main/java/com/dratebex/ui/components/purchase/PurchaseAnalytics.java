/*
 * Sends one purchase to two analytics services: an Amplitude revenue record and an Answers
 * purchase event, both keyed by the purchase SKU. Name, price and currency are added only when
 * they are non-null.
 */
package com.dratebex.ui.components.purchase;

import android.support.annotation.Nullable;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Revenue;
import com.android.billingclient.api.Purchase;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;

import java.math.BigDecimal;
import java.util.Currency;

public final class PurchaseAnalytics {
    
    public static void tracePurchase(Purchase purchase, @Nullable String productName,
                              @Nullable Long productPriceAmountMicros, @Nullable String productPriceCurrencyCode) {
        String purchasedProductId = purchase.getSku();
    
        // Revenue for Amplitude
        Revenue revenue = new Revenue();
        // Quantity is fixed at one for each traced purchase.
        revenue.setQuantity(1);
        revenue.setProductId(purchasedProductId);
    
        // Purchase event for Answers
        PurchaseEvent event = new PurchaseEvent();
        event.putItemId(purchasedProductId);
        if (productName != null) {
            event.putItemName(productName);
        }
        if (productPriceAmountMicros != null) {
            // Billing prices come in micros, so dividing by one million gives units: 2990000
            // becomes 2.99. The BigDecimal below is built from this double, so it carries the
            // double's binary value.
            Double price = new Double(productPriceAmountMicros) / 1000000;
            revenue.setPrice(price);
            event.putItemPrice(new BigDecimal(price));
        }
        if (productPriceCurrencyCode != null) {
            // Currency.getInstance throws IllegalArgumentException for a code that is not ISO
            // 4217.
            event.putCurrency(Currency.getInstance(productPriceCurrencyCode));
        }
    
        Amplitude.getInstance().logRevenueV2(revenue);
        Answers.getInstance().logPurchase(event);
    }
}

/*
 * Reports whether the book-scanner upgrade is owned and records new purchases by delegating to the
 * helper-level InAppPurchases store, keyed by SKU id. Ownership holds if either the one-time
 * upgrade SKU or the weekly subscription SKU is marked purchased.
 */
package com.dratebex.ui.app.bookscanner.purchase;

import com.dratebex.infrastructure.Builds;

/**
 * <p>
 * This class is the in-app purchases data abstraction for the app.
 * </p>
 *
 */

public final class InAppPurchases {

    /* Methods */
    public static boolean getIsPurchasedBookScanner() {
        return com.dratebex.helpers.InAppPurchases.getIsPurchased(getBookScannerUpgradeSkuId())
               || com.dratebex.helpers.InAppPurchases.getIsPurchased(getBookScannerWeeklySubscriptionSkuId());
    }

    public static void setIsPurchasedBookScanner() {
        com.dratebex.helpers.InAppPurchases.setIsPurchased(getBookScannerUpgradeSkuId(), true);
    }

    public static void setIsSubscriptionBookScanner() {
        com.dratebex.helpers.InAppPurchases.setIsPurchased(getBookScannerWeeklySubscriptionSkuId(), true);
    }

    /* Helper methods */
    public static String getBookScannerUpgradeSkuId() {
        // Debug and release builds get different SKU ids for the same product, and the getter and
        // both setters share this choice, so a purchase recorded under one build type's id is not
        // seen under the other's.
        return (Builds.isDebug()) ? "android.test" : "upgrade_to_pro";
    }

    public static String getBookScannerWeeklySubscriptionSkuId() {
        return (Builds.isDebug())
               ? "android.test.com.dratebex.bookscanner.subscription.weekly"
               : "com.dratebex.bookscanner.subscription.weekly";
    }

}

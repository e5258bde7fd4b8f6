/*
 * Reads and writes the purchased flag for a single monthly subscription product through the shared
 * helper, using a different product id on debug builds.
 */
package com.dratebex.ui.app.bookorganizer.purchase;

import com.dratebex.infrastructure.Builds;

public final class InAppPurchases {

    private static String PRODUCT_ID = "com.dratebex.bookorganizer.subscription.monthly";

    public static boolean isPurchased() {
        return com.dratebex.helpers.InAppPurchases.getIsPurchased(getProductId());
    }

    public static void setPurchased(boolean value) {
        com.dratebex.helpers.InAppPurchases.setIsPurchased(getProductId(), value);
    }

    public static String getProductId() {
        // Debug builds prefix the id with "android.test.", so isPurchased and setPurchased read
        // and write a flag under a different id than release builds do.
        return Builds.isDebug() ? "android.test." + PRODUCT_ID : PRODUCT_ID;
    }

}

/*
 * Stores purchase flags per product id as booleans in a private SharedPreferences file named by
 * IAP_PREF_KEY. Every write uses commit(), so it finishes before the method returns.
 */
package com.dratebex.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.common.collect.ImmutableMap;
import com.dratebex.app.ApplicationClass;

import java.util.Map;

public final class InAppPurchases {
    private static String IAP_PREF_KEY = "InAppPurchases";


    /**
     * Product ids that were never stored read as false.
     */
    public static boolean getIsPurchased(String productId) {
        SharedPreferences preferences = ApplicationClass.getAppContext()
                .getSharedPreferences(IAP_PREF_KEY, Context.MODE_PRIVATE);

        return preferences.getBoolean(productId, false);
    }

    public static void setIsPurchased(String productId, boolean isPurchased) {
        SharedPreferences preferences = ApplicationClass.getAppContext()
                .getSharedPreferences(IAP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(productId, isPurchased);
        // commit() blocks until the write is done, so an immediately following read sees the new
        // value.
        editor.commit();
    }

    /**
     * Returns an immutable snapshot of every stored entry. Each value is cast to Boolean, so any
     * non-boolean value in this file throws ClassCastException.
     */
    public static Map<String, Boolean> getPurchases() {
        SharedPreferences preferences = ApplicationClass.getAppContext()
                .getSharedPreferences(IAP_PREF_KEY, Context.MODE_PRIVATE);

        ImmutableMap.Builder<String, Boolean> builder = ImmutableMap.builder();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Boolean isPurchased = (Boolean) entry.getValue();
            builder.put(entry.getKey(), isPurchased);
        }
        return builder.build();
    }

    /**
     * Removes every purchase flag in one synchronous write.
     */
    public static void clear() {
        SharedPreferences preferences = ApplicationClass.getAppContext()
                .getSharedPreferences(IAP_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}

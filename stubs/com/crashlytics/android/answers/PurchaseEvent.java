// Stand-in for the Answers purchase event: the attributes put on it.
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.Map;

public class PurchaseEvent {
    private final Map<String, Object> mAttributes = new LinkedHashMap<>();

    public PurchaseEvent putItemId(String itemId) {
        mAttributes.put("itemId", itemId);
        return this;
    }

    public PurchaseEvent putItemName(String itemName) {
        mAttributes.put("itemName", itemName);
        return this;
    }

    public PurchaseEvent putItemPrice(BigDecimal itemPrice) {
        mAttributes.put("itemPrice", itemPrice);
        return this;
    }

    public PurchaseEvent putCurrency(Currency currency) {
        mAttributes.put("currency", currency);
        return this;
    }

    @Override
    public String toString() {
        return mAttributes.toString();
    }
}

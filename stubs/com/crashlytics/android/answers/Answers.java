// Stand-in for the Answers event service: keeps the purchase events it is given and logs them.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final String TAG = "Answers";
    private static Answers instance;

    private final List<PurchaseEvent> mPurchases = new ArrayList<>();

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public synchronized void logPurchase(PurchaseEvent event) {
        mPurchases.add(event);
        Log.d(TAG, "purchase: " + event);
    }
}

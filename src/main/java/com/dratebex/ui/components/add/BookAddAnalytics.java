/*
 * Records a "bookImport" analytics event for each add flow. The event is tagged with the Source
 * (scanner, search or manual), the number of books added and whether the save succeeded.
 */
package com.dratebex.ui.components.add;

import android.util.Log;

import com.dratebex.infrastructure.analytics.LibroAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public final class BookAddAnalytics {
    private static final String TAG = "BookAddAnalytics";

    public enum Source {
        SCANNER("scanner"),
        SEARCH("search"),
        MANUAL("manual");

        private final String action;

        Source(String action) {
            this.action = action;
        }

        /**
         * String conversion of a Source yields its lower-case action label, not the constant name.
         */
        @Override
        public String toString() {
            return action;
        }
    }

    public static void traceBookImport(Source action, int count, boolean success) {
        JSONObject attributes = new JSONObject();
        try {
            attributes.put("source", action);
            attributes.put("count", count);
            attributes.put("success", success);
        } catch (JSONException e){
            Log.d(TAG, "Error tracing transaction, "+e);
        }
        // This runs even after a JSONException, so the event is sent with whatever attributes were
        // put before the failure.
        LibroAnalytics.getInstance().traceEvent("bookImport", attributes);
    }
}

/*
 * Sends one analytics event under the name "collection" for each collection action. trace puts the
 * action under actionType in a JSON object and hands it to the shared analytics instance.
 */
package com.dratebex.ui.components.collection;

import android.util.Log;

import com.dratebex.infrastructure.analytics.LibroAnalytics;

import org.json.JSONException;
import org.json.JSONObject;

public final class CollectionAnalytics {

    private static final String TAG = "CollectionAnalytics";

    /**
     * Each constant carries the lower-case label that toString returns.
     */
    public enum Action {
        CREATED("created"),
        DELETED("deleted"),
        ;

        private final String action;

        Action(String action) {
            this.action = action;
        }

        @Override
        public String toString() {
            return action;
        }

    }

    public static void trace(Action action) {
        JSONObject data = new JSONObject();
        try {
            data.put("actionType", action);
        } catch (JSONException e) {
            Log.d(TAG, "Error tracing transaction, " + e);
        }

        LibroAnalytics.getInstance().traceEvent("collection", data);
    }

}

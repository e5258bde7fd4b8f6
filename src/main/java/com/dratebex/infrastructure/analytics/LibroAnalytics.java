/*
 * Sends app analytics. Every trace method ends in traceEvent(String, JSONObject), which first tags
 * Crashlytics and Amplitude with the current user's email and id. It then records the event name
 * as a Crashlytics key and logs the event with its parameters to Amplitude. A JSONException while
 * building the parameters is only logged, and the event is still sent with whatever was added.
 */
package com.dratebex.infrastructure.analytics;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.amplitude.api.Amplitude;
import com.crashlytics.android.Crashlytics;
import com.dratebex.infrastructure.Builds;
import com.dratebex.infrastructure.Users;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class LibroAnalytics {
    private static String TAG = "LibroAnalytics";
    private static LibroAnalytics instance;

    private LibroAnalytics() {

    }

    public static LibroAnalytics getInstance() {
        if (instance == null) {
            instance = new LibroAnalytics();
        }

        return instance;
    }

    /**
     * A null exception sends an "error" event with empty parameters. The message itself reaches
     * only the debug log, never the event.
     */
    public void traceError(Exception e, String errorMessage) {

        if (Builds.isDebug()) {
            Log.d(TAG, errorMessage + ", " + e);
        }

        JSONObject jsonObject = new JSONObject();
        if (e != null) {
            try {
                jsonObject.put("localizedDescription", e.getLocalizedMessage());
            } catch (JSONException e2) {
                Log.d(TAG, "Error tracing error, " + e);
            }
        }

        traceEvent("error", jsonObject);
    }

    public void traceEvent(String eventName, JSONObject params) {
        // User identity is refreshed on every event, so a sign-in change applies from the next
        // event. When no one is signed in, null values are passed straight through.
        Crashlytics.setUserEmail(Users.getCurrentUserEmail());
        Crashlytics.setUserIdentifier(Users.getCurrentUserId());
        Amplitude.getInstance().setUserId(Users.getCurrentUserId());

        // Crashlytics keeps one value per key, so this marks only that an event with this name
        // occurred, not how many times.
        Crashlytics.setString(eventName, "event");
        Amplitude.getInstance().logEvent(eventName, params);
    }

    public void traceEvent(String eventName, Map<String, String> params) {
        JSONObject jsonObject = new JSONObject(params);
        traceEvent(eventName, jsonObject);
    }

    public void traceTransaction(@NonNull String assetId,
                                 @NonNull String toEntityId,
                                 @NonNull String fromEntityId,
                                 @Nullable String userId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("assetId", assetId);
            jsonObject.put("fromEntityId", fromEntityId);
            jsonObject.put("toEntityId", toEntityId);
            // userId is optional; when it is null, the key is left out instead of being written as
            // null.
            if (userId != null) {
                jsonObject.put("userId", userId);
            }
        } catch (JSONException e) {
            Log.d(TAG, "Error tracing transaction, " + e);
        }

        traceEvent("transaction", jsonObject);
    }

    public void traceActivityCreated(Activity activity) {
        // Uses the fully qualified class name, so renaming or moving an activity class changes the
        // reported name.
        String activityName = activity.getClass().getName();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("activityName", activityName);
        } catch (JSONException e) {
            Log.d(TAG, "Error tracing activity created, " + e);
        }

        traceEvent("activityCreated", jsonObject);
    }
}

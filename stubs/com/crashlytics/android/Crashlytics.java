// Stand-in for the Crashlytics crash-report service: keeps the user and keys it is given and logs them.
package com.crashlytics.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    private static String sUserEmail;
    private static String sUserIdentifier;
    private static final Map<String, String> sStrings = new HashMap<>();

    public static synchronized void setUserEmail(String email) {
        sUserEmail = email;
        Log.d(TAG, "user email: " + email);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        sUserIdentifier = identifier;
        Log.d(TAG, "user identifier: " + identifier);
    }

    public static synchronized void setString(String key, String value) {
        sStrings.put(key, value);
        Log.d(TAG, key + ": " + value);
    }
}

/*
 * Shows a long-duration Snackbar anchored to the activity's root content view, with one overload
 * for a literal string and one for a string resource id.
 */
package com.dratebex.helpers;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;

/**
 * Provider of Snackbar functionality.
 */

public class Snackbars {

    public static void showSnackbar(@NonNull Activity activity, String message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message,
                Snackbar.LENGTH_LONG).show();
    }

    public static void showSnackbar(@NonNull Activity activity, @StringRes int message) {
        Snackbar.make(activity.findViewById(android.R.id.content), message,
                Snackbar.LENGTH_LONG).show();
    }
}

/*
 * Reports an error in two ways: it traces the exception and message to analytics, then shows the
 * same message to the user through Toasts.
 */
package com.dratebex.infrastructure;

import android.content.Context;

import com.dratebex.helpers.Toasts;
import com.dratebex.infrastructure.analytics.LibroAnalytics;

public final class LibroErrors {

    public static void logAndShow(Context context, Exception e, String errorMessage) {
        LibroAnalytics.getInstance().traceError(e, errorMessage);
        Toasts.show(context, errorMessage);
    }

}

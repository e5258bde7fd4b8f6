/*
 * Shows a short-duration Toast with the given text in the given context.
 */
package com.dratebex.helpers;

import android.content.Context;
import android.widget.Toast;

/**
 * Provider of Toasts functionality.
 */

public class Toasts {
    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}

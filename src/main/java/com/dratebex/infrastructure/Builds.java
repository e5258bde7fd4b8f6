/*
 * Reports build facts: a debug switch, the active build flavor, and the installed package's
 * version name and code, both read from the Android package manager. When the package lookup
 * fails, the version methods pass the error to LibroErrors, which traces and shows it, and then
 * return a sentinel instead of throwing.
 */
package com.dratebex.infrastructure;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;

public class Builds {

    public static boolean isDebug() {
        return false;
    }

    public enum Flavor {
        DRATEBEX,
        LIBROLIBRARYVENUS,
        BOOKORGANIZER,
        BOOKORGANIZERFULL,
        BOOKORGANIZERLITE,
        BOOKORGANIZERLITEFULL,
        BOOKSCANNER,
        BOOKSCANNERFULL,
    }

    /**
     * Maps the hard-coded flavor string to an enum constant by exact, case-sensitive comparison,
     * so "bookorganizer" yields BOOKORGANIZER. A string that matches no branch throws
     * IllegalStateException.
     */
    public static Flavor getFlavor() {
        // Flavor this build was made for
        String flavor = "bookorganizer";
        if (flavor.equals("librolibraryvenus")) {
            return Flavor.LIBROLIBRARYVENUS;
        } else if (flavor.equals("dratebex")) {
            return Flavor.DRATEBEX;
        } else if (flavor.equals("bookorganizer")) {
            return Flavor.BOOKORGANIZER;
        } else if (flavor.equals("bookorganizerfull")) {
            return Flavor.BOOKORGANIZERFULL;
        } else if (flavor.equals("bookorganizerlite")) {
            return Flavor.BOOKORGANIZERLITE;
        } else if (flavor.equals("bookorganizerlitefull")) {
            return Flavor.BOOKORGANIZERLITEFULL;
        } else if (flavor.equals("bookscanner")) {
            return Flavor.BOOKSCANNER;
        } else if (flavor.equals("bookscannerfull")) {
            return Flavor.BOOKSCANNERFULL;
        } else {
            throw new IllegalStateException("Unknown flavor: " + flavor);
        }
    }

    @Nullable
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LibroErrors.logAndShow(context, e, "Error getting version name");
            return null;
        }
    }

    /**
     * Returns -1 if the lookup fails, after the error has been traced and shown, so callers must
     * check for it before comparing versions.
     */
    public static int getVersionNumber(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LibroErrors.logAndShow(context, e, "Error getting version number");
            return -1;
        }
    }
}

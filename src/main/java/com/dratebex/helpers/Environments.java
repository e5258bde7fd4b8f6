package com.dratebex.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.Nullable;

/**
 * Retrieval of uncommon app environment properties.
 */
public class Environments {

    private Context mContext;

    public Environments(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns a pseudo-unique ID for the current device.
     */
    @Nullable
    public String getDeviceIdHex() {
        ContentResolver cr = mContext.getContentResolver();
        // Can be null. It may change after a factory reset, and on newer Android versions it
        // differs per app signing key.
        return Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID);
    }
}

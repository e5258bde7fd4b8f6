/*
 * Stores the application context in a static field when the process starts, then starts document
 * synchronization, the remote config fetch and Amplitude analytics. Code anywhere can read that
 * context through getAppContext.
 */
package com.dratebex.app;

import android.app.Application;
import android.content.Context;

import com.amplitude.api.Amplitude;
import com.dratebex.data.firestore.SynchronizedDocuments;
import com.dratebex.dratebex.R;
import com.dratebex.infrastructure.LibroConfig;

/**
 * Keeps the application context and starts the synchronized documents, the remote config and analytics.
 */
public class ApplicationClass extends Application {
    /**
     * Null until onCreate runs.
     */
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the initializers below, so any of them that call getAppContext get a
        // non-null context.
        appContext = getApplicationContext();

        SynchronizedDocuments.initialize();
        LibroConfig.getInstance().fetchConfig();
        Amplitude.getInstance().initialize(this, getString(R.string.amplitude_api_key));
    }

    public static Context getAppContext() {
        return appContext;
    }
}

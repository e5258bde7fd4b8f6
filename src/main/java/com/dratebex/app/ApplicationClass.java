package com.dratebex.app;

import android.app.Application;
import android.content.Context;

import com.dratebex.data.firestore.SyncrhonizedDocuments;
import com.dratebex.infrastructure.LibroConfig;

/**
 * Keeps the application context and starts the synchronized documents and the remote config.
 */
public class ApplicationClass extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        SyncrhonizedDocuments.initialize();
        LibroConfig.getInstance().fetchConfig();
    }

    public static Context getAppContext() {
        return appContext;
    }
}

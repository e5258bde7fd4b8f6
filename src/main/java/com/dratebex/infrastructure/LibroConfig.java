/*
 * Wraps Firebase Remote Config in an eagerly created singleton. The constructor applies the
 * settings and loads in-app defaults from an XML resource, the enable* getters read boolean
 * feature flags by key, and fetchConfig pulls server values and activates them. Until a fetch
 * succeeds and is activated, the getters return the defaults or values activated earlier, so a
 * flag can change between calls once the asynchronous fetch completes.
 */
package com.dratebex.infrastructure;

import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.dratebex.dratebex.R;

public final class LibroConfig {

    /**
     * Built when the class is first loaded, so Firebase must already be usable the first time any
     * member of this class is touched.
     */
    private static LibroConfig instance = new LibroConfig();
    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Set to true once a fetch completes, whether or not that fetch succeeded.
     */
    private Boolean initialized = false;

    private LibroConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        mFirebaseRemoteConfig.setDefaults(R.xml.remote_config_defaults);
    }

    public Boolean enablePrelaunchSignupView() {
        return mFirebaseRemoteConfig.getBoolean("enable_prelaunch_signup_view");
    }

    public boolean enableInviteActivity() {
        return mFirebaseRemoteConfig.getBoolean("enable_invite_activity_android");
    }

    public boolean enableStacks() {
        return mFirebaseRemoteConfig.getBoolean("enable_stacks_android");
    }

    public boolean enableBookScannerSubscription() {
        return mFirebaseRemoteConfig.getBoolean("enable_book_scanner_subscription");
    }

    public void fetchConfig() {
        // Within an hour of the last successful fetch, fetch results come from the local cache
        // instead of the server.
        long cacheExpiration = 3600; // 1 hour in seconds.
        // If in developer mode cacheExpiration is set to 0 so each fetch will retrieve values from
        // the server.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Only a successful fetch is activated; a failed one leaves the current
                        // values in place.
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                        }

                        initialized = true;
                    }
                });
    }

    public static LibroConfig getInstance () {
        return instance;
    }
}

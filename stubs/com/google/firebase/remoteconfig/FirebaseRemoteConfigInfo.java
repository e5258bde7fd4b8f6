// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo.
package com.google.firebase.remoteconfig;

/**
 * Gives only the settings, with no fetch status or fetch time.
 */
public class FirebaseRemoteConfigInfo {

    private final FirebaseRemoteConfigSettings mConfigSettings;

    FirebaseRemoteConfigInfo(FirebaseRemoteConfigSettings configSettings) {
        mConfigSettings = configSettings;
    }

    public FirebaseRemoteConfigSettings getConfigSettings() {
        return mConfigSettings;
    }
}

// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase, not served): no
// configuration is fetched.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfig {
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /**
     * Ignores the settings, where the library's keeps them for later fetches.
     */
    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
    }
}

package com.beldezo.firebase;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public class RemoteConfigUtil {

    public static FirebaseRemoteConfig getRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }
}

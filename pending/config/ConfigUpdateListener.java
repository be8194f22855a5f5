/*
 * Callback contract that receives either a ConfigUpdate with changed keys or a Remote Config
 * error.
 */
package config;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;

public interface ConfigUpdateListener {
    void onError(FirebaseRemoteConfigException firebaseRemoteConfigException);

    void onUpdate(ConfigUpdate configUpdate);
}

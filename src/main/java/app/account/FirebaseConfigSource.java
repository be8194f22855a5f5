package app.account;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

class FirebaseConfigSource implements ConfigSource {
    private final FirebaseRemoteConfig config;

    FirebaseConfigSource(FirebaseRemoteConfig config) {
        this.config = config;
    }

    @Override
    public String getString(String key) {
        return config.getString(key);
    }

    @Override
    public Object getSource() {
        return config;
    }
}

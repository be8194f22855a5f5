package app.account;

import android.net.Uri;

/**
 * Reads each key from the deep link's query parameters; a missing one reads as null.
 */
class DeepLinkConfigSource implements ConfigSource {
    private final Uri data;

    DeepLinkConfigSource(Uri data) {
        this.data = data;
    }

    @Override
    public String getString(String key) {
        return data == null ? null : data.getQueryParameter(key);
    }

    @Override
    public Object getSource() {
        return data;
    }
}

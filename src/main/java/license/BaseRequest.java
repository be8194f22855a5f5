/*
 * Shared base for the license request builders. It keeps the ServerConfig that supplies the base
 * URL and client credentials, and builds the two credential headers that every subclass attaches.
 */
package license;

import com.dalnolor.library.licenses.ServerConfig;

import okhttp3.Headers;
import okhttp3.MediaType;

abstract class BaseRequest {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.get("application/json; charset=utf-8");

    protected ServerConfig config;

    BaseRequest(ServerConfig config) {
        this.config = config;
    }

    Headers buildHeaders() {
        return new Headers.Builder().add("x-kwl-client-id", config.clientId)
                .add("x-kwl-client-secret", config.clientSecret)
                .build();
    }

}

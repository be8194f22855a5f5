package license;

import okhttp3.Headers;
import okhttp3.MediaType;

/**
 * Shared base for license API requests; every subclass sends the client id and secret from config
 * as headers.
 */
abstract class BaseRequest {
    public static final MediaType MEDIA_TYPE_JSON = MediaType.d("application/json; charset=utf-8");

    protected DeviceAdminManager config;

    BaseRequest(DeviceAdminManager config) {
        this.config = config;
    }

    Headers buildHeaders() {
        return new Headers.Builder().a("x-kwl-client-id", config.clientId)
                .a("x-kwl-client-secret", config.clientSecret)
                .build();
    }

}

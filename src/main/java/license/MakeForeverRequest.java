/*
 * Builds the POST that makes a license permanent, at
 * baseUrl/license/{accountId}/{licenseId}/make-forever, with the credential headers. All inputs
 * travel in the path, and the body is empty JSON because OkHttp needs a body for POST.
 * LicenseApi.makeForever sends it.
 */
package license;

import com.dalnolor.library.licenses.ServerConfig;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

class MakeForeverRequest extends BaseRequest {
    public static final MediaType MEDIA_TYPE_JSON3 = MediaType.get("application/json; charset=utf-8");

    String accountId;
    String licenseId;

    MakeForeverRequest(ServerConfig config , String accountId, String licenseId) {
        super(config);
        this.accountId  = accountId;
        this.licenseId  = licenseId;
    }

    Request buildRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(config.baseUrl).newBuilder();
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON3, "");
        urlBuilder.addPathSegment("license").addPathSegment(accountId).addPathSegment(licenseId).addPathSegment("make-forever");

        return new Request.Builder()
                .url(urlBuilder.build())
                .headers(buildHeaders())
                .method("POST", body)
                .build();
    }
}

/*
 * Builds a POST to baseUrl/recurring/{accountId}/{licenseId} whose JSON body is the given payload,
 * with the shared JSON media type and the credential headers; LicenseApi.setRecurring sends it
 * with an ObjectCallback.
 */
package license;

import com.dalnolor.library.licenses.ServerConfig;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

class RecurringRequest extends BaseRequest {
    String accountId;
    String licenseId;
    JSONObject payload;

    RecurringRequest(ServerConfig config , String accountId, String licenseId, JSONObject payload) {
        super(config);
        this.accountId  = accountId;
        this.licenseId  = licenseId;
        this.payload     = payload;
    }

    Request buildRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(config.baseUrl).newBuilder();
        // The payload is serialized when buildRequest runs, so later edits to it are not sent; a
        // null payload throws here.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, payload.toString());
        urlBuilder.addPathSegment("recurring").addPathSegment(accountId).addPathSegment(licenseId);

        return new Request.Builder()
                .url(urlBuilder.build())
                .headers(buildHeaders())
                .post(body)
                .build();
    }
}

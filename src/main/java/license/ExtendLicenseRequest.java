/*
 * Builds the POST that extends a license by a number of months, at
 * baseUrl/license/{accountId}/{licenseId}/extend/{extendMonths}, with the credential headers;
 * LicenseApi.extendLicense creates and sends it.
 */
package license;

import com.dalnolor.library.licenses.ServerConfig;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

class ExtendLicenseRequest extends BaseRequest {
    public static final MediaType MEDIA_TYPE_JSON2 = MediaType.get("application/json; charset=utf-8");

    String accountId;
    String licenseId;
    int extendMonths;

    ExtendLicenseRequest(ServerConfig config , String accountId, String licenseId, int extendMonths) {
        super(config);
        this.accountId  = accountId;
        this.licenseId  = licenseId;
        this.extendMonths      = extendMonths;
    }

    Request buildRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(config.baseUrl).newBuilder();
        // OkHttp requires a body for POST, so an empty JSON one is sent.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON2, "");
        // The month count goes into the path as decimal text; for example, 6 gives .../extend/6.
        urlBuilder.addPathSegment("license").addPathSegment(accountId).addPathSegment(licenseId).addPathSegment("extend").addPathSegment(String.valueOf(extendMonths));

        return new Request.Builder()
                .url(urlBuilder.build())
                .headers(buildHeaders())
                .method("POST", body)
                .build();
    }
}

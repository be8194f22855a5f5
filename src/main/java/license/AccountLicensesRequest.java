/*
 * Builds a GET request for an account's licenses at baseUrl/account/{accountId}/licenses, carrying
 * BaseRequest's credential headers; OkHttp uses GET because no method or body is set.
 */
package license;

import com.dalnolor.library.licenses.ServerConfig;

import okhttp3.HttpUrl;
import okhttp3.Request;

class AccountLicensesRequest extends BaseRequest {
    String accountId;

    AccountLicensesRequest(ServerConfig config, String accountId) {
        super(config);
        this.accountId = accountId;
    }

    Request buildRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.get(config.baseUrl).newBuilder();
        urlBuilder.addPathSegment("account").addPathSegment(accountId).addPathSegment("licenses");

        return new Request.Builder()
                .url(urlBuilder.build())
                .headers(buildHeaders())
                .build();
    }
}

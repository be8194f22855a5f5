package license;

import okhttp3.HttpUrl;
import okhttp3.Request;

class AccountLicensesRequest extends BaseRequest {
    String accountId;

    AccountLicensesRequest(DeviceAdminManager config, String accountId) {
        super(config);
        this.accountId = accountId;
    }

    /**
     * No method or body is set here, so OkHttp sends this request as a GET.
     */
    Request buildRequest() {
        HttpUrl.Builder urlBuilder = HttpUrl.q(ApiEndpoints.BASE_URL).newBuilder();
        urlBuilder.a("account").a(accountId).a("licenses");

        return new Request.Builder()
                .url(urlBuilder.build())
                .headers(buildHeaders())
                .build();
    }
}

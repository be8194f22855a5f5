/*
 * Entry points for the license server. Each method builds one request object, creates a fresh
 * OkHttpClient and enqueues the call so it runs on OkHttp's background thread. It then returns a
 * LicenseCall around that call right away, and results arrive only through the passed callback.
 * Account license lists are parsed by a LicenseFetcher, while the extend, make-forever and
 * recurring calls hand the raw Response to a ResponseCallback or an ObjectCallback.
 */
package license;

import com.dalnolor.library.licenses.ServerConfig;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class LicenseApi {
    /**
     * Marks a license as never expiring through MakeForeverRequest; both success and failure reach
     * the callback.
     */
    public static LicenseCall makeForever(final ServerConfig config, String accountId, String licenseId, LicenseFetcher.ResponseCallback callback) {
        MakeForeverRequest httpPost   = new MakeForeverRequest(config , accountId, licenseId);
        Request request  = httpPost.buildRequest();
        OkHttpClient client        = createClient();

        Call call = client.newCall(request);
        call.enqueue(callback.toOkHttpCallback());

        return new LicenseCall(call);
    }

    public static LicenseCall extendLicense(final ServerConfig config, final String accountId, String licenseId, int extendMonths, LicenseFetcher.ResponseCallback callback) {
        ExtendLicenseRequest httpPost   = new ExtendLicenseRequest(config, accountId, licenseId, extendMonths);
        Request request  = httpPost.buildRequest();
        OkHttpClient client        = createClient();

        Call call = client.newCall(request);
        call.enqueue(callback.toOkHttpCallback());

        return new LicenseCall(call);
    }

    public static LicenseCall fetchAccountLicenses(ServerConfig config, String accountId, LicenseFetcher fetcher) {
        AccountLicensesRequest request      = new AccountLicensesRequest(config , accountId);
        Request requestObj = request.buildRequest();
        OkHttpClient client      = createClient();

        Call call = client.newCall(requestObj);
        call.enqueue(fetcher.createCallback());

        return new LicenseCall(call);
    }


    /**
     * Each call builds its own client with default settings, so calls share no connection pool or
     * dispatcher.
     */
    private static OkHttpClient createClient() {
        return new OkHttpClient.Builder()
                .build();
    }

    public static LicenseCall setRecurring(ServerConfig config, String accountId, String licenseId, JSONObject payload, LicenseFetcher.ObjectCallback callback) {
        RecurringRequest httpPost   = new RecurringRequest(config , accountId, licenseId, payload);
        Request request  = httpPost.buildRequest();
        OkHttpClient client        = createClient();

        Call call = client.newCall(request);
        call.enqueue(callback.toOkHttpCallback());

        return new LicenseCall(call);
    }

}

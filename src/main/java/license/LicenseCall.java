/*
 * Holds the enqueued OkHttp Call that each LicenseApi method returns.
 */
package license;

import okhttp3.Call;

public class LicenseCall {
    Call call;

    LicenseCall(Call call) {
        this.call = call;
    }
}

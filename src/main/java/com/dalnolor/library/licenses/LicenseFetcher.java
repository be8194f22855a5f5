package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

/**
 * The entry class to fetch the licenses from the Server.
 */
public class LicenseFetcher {

  /**
   * Static entry points only.
   */
  private LicenseFetcher() {

  }

  /**
   * Fetch the Licenses using this method. The server url, client id, client secret and the
   * either email or pppd has to come from the caller.
   *
   * @param serverConfig    The configuration information for the http call.
   * @param emailOrPppd     User account id.
   * @param callback User provided callback.
   * @return builds a call object.
   */
  public static LicenseFetcherCall fetchLicenses(
      @NonNull ServerConfig serverConfig,
      @NonNull String emailOrPppd,
      @NonNull LicenseFetcherResponseCallBack callback) {
    Request request = new AllAccountLicensesRequestBuilder(serverConfig, emailOrPppd).build();
    // Each call builds a new OkHttpClient and enqueues at once, so the call is already running
    // when the wrapper is returned.
    OkHttpClient client = new OkHttpClient();
    Call call = client.newCall(request);
    call.enqueue(callback.createCallback());
    return new LicenseFetcherCall(call);
  }

  public static LicenseFetcherCall makeLicenseForever(
      @NonNull ServerConfig serverConfig,
      @NonNull String emailOrPppd,
      @NonNull String licenseId,
      @NonNull LicenseFetcherResponseCallBack.LicenseUpdateResponseCallback callback) {
    // POST with an empty JSON body. This callback type calls onSuccess on the OkHttp thread, and
    // only errors are posted to the main thread.
    Request request =
        new NotifyForeverLicense(serverConfig, emailOrPppd, licenseId).build();
    OkHttpClient client = new OkHttpClient();
    Call call = client.newCall(request);
    call.enqueue(callback.createCallback());
    return new LicenseFetcherCall(call);
  }

  /**
   * Use this method to notify the License server a subscription has been renewed for a license.
   *
   * @param serverConfig    The configuration information for the http call.
   * @param emailOrPppd     User account id.
   * @param callback User provided callback.
   * @return builds a call object.
   */

  public static LicenseFetcherCall notifySubscriptionLicense(
      @NonNull ServerConfig serverConfig,
      @NonNull String emailOrPppd,
      @NonNull String licenseId,
      @NonNull JSONObject payload,
      @NonNull LicenseFetcherResponseCallBack.NotifySubscriptionCallback callback) {
    // licenseId goes into the request path, and payload, serialized with toString, becomes the
    // request body. onSuccess is likewise not posted to the main thread.
    Request request = new NotifySubscriptionLicense(serverConfig, emailOrPppd, licenseId, payload)
        .build();
    OkHttpClient client = new OkHttpClient();
    Call call = client.newCall(request);
    call.enqueue(callback.createCallback());
    return new LicenseFetcherCall(call);
  }
}

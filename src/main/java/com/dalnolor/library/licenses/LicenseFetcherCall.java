package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

import okhttp3.Call;

/**
 * A wrapper class on the OkHttp call object.
 */
public class LicenseFetcherCall {

  /**
   * Package-private, so only code in this package can reach the enqueued call.
   */
  Call call;

  LicenseFetcherCall(@NonNull Call call) {
    this.call = call;
  }
}

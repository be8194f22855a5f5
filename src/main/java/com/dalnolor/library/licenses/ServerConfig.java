/*
 * Immutable set of base URL and client credentials that the license request builders read. All
 * three fields are public and final.
 */
package com.dalnolor.library.licenses;

import androidx.annotation.NonNull;

public class ServerConfig {

  public final String baseUrl;
  public final String clientId;
  public final String clientSecret;

  public ServerConfig(@NonNull String baseUrl,
      @NonNull String clientId,
      @NonNull String clientSecret) {
    this.baseUrl = baseUrl;
    this.clientId = clientId;
    this.clientSecret = clientSecret;
  }
}

package com.dalnolor.library.singlesignon;

import com.dalnolor.library.licenses.ServerConfig;

import java.util.List;

import license.LicenseApi;
import license.LicenseData;
import license.LicenseFetcher;
import logging.ErrorLogger;

/**
 * The account's licences on the licence server. The server's base URL is the setting
 * {@code license.server.url} (with {@code license.client.id} and {@code license.client.secret});
 * without it there is no server to ask and every answer is "no licence".
 */
public class SingleSignOn {

    public interface LicenseCallback {
        /** Called on the main thread with the account's licence for the product, or null when none could be had. */
        void onLicense(LicenseData license);
    }

    static ServerConfig serverConfig() {
        String url = System.getProperty("license.server.url", "");
        if (url.isEmpty()) return null;
        return new ServerConfig(url, System.getProperty("license.client.id", ""),
                System.getProperty("license.client.secret", ""));
    }

    public static void fetchLicense(String accountId, final String productId, final LicenseCallback callback) {
        ServerConfig config = serverConfig();
        if (config == null || accountId == null || accountId.isEmpty()) {
            ErrorLogger.log("No licence server or account to ask", "SingleSignOn");
            callback.onLicense(null);
            return;
        }
        LicenseApi.fetchAccountLicenses(config, accountId, new LicenseFetcher() {
            @Override
            public void onError(Exception error) {
                callback.onLicense(null);
            }

            @Override
            public void onLicensesLoaded(List<LicenseData> licenses) {
                for (LicenseData license : licenses) {
                    if (productId.equalsIgnoreCase(license.getProductId())) {
                        callback.onLicense(license);
                        return;
                    }
                }
                callback.onLicense(null);
            }
        });
    }
}

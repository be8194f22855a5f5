package com.dalnolor.library.singlesignon;

import com.dalnolor.library.licenses.ServerConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

import license.LicenseApi;
import license.LicenseData;
import license.LicenseFetcher;
import logging.ErrorLogger;
import okhttp3.Response;

/**
 * The account's licences on the licence server. The server's base URL is the setting
 * {@code license.server.url} (with {@code license.client.id} and {@code license.client.secret});
 * without it there is no server to ask and every answer is "no licence".
 */
public class SingleSignOn {

    /** Google web client id that Google sign-in asks an id token for (GoogleAuthenticator reads it once, when it is configured). */
    public static String webClientId;

    public interface LicenseCallback {
        /** Called on the main thread with the account's licence for the product, or null when none could be had. */
        void onLicense(LicenseData license);
    }

    public interface RequestCallback {
        /** success with the server's answer, or not with the error (no server, refused, no licence). */
        void onResult(boolean success, String response, Exception error);
    }

    public interface ObjectCallback {
        void onResult(boolean success, String response);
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

    /** Extends the account's licence for the product by the given days (whole months, at least one). */
    public static void verifyLicense(String productId, String accountId, int days, RequestCallback callback) {
        withLicense(accountId, productId, callback, (config, license) -> LicenseApi.extendLicense(config, accountId,
                license.getId(), Math.max(1, days / 30), responseCallback(callback)));
    }

    /** Makes the account's licence for the product a lifetime one. */
    public static void submitLicenseRequest(String accountId, String productId, RequestCallback callback) {
        withLicense(accountId, productId, callback, (config, license) -> LicenseApi.makeForever(config, accountId,
                license.getId(), responseCallback(callback)));
    }

    /** Reports a store subscription (payload with account_id and product_id) as the licence's recurring payment. */
    public static void submitJsonRequest(JSONObject payload, String store, String purchaseToken, RequestCallback callback) {
        String accountId = payload.optString("account_id");
        withLicense(accountId, payload.optString("product_id"), callback, (config, license) -> {
            try {
                JSONObject body = new JSONObject(payload.toString()).put("store", store).put("purchase_token", purchaseToken);
                LicenseApi.setRecurring(config, accountId, license.getId(), body, new LicenseFetcher.ObjectCallback() {
                    @Override
                    public void onFailure(Exception error) {
                        callback.onResult(false, null, error);
                    }

                    @Override
                    public void onResponse(Response response) {
                        callback.onResult(true, bodyOf(response), null);
                    }
                });
            } catch (JSONException e) {
                callback.onResult(false, null, e);
            }
        });
    }

    public static void notifySubscription(JSONObject payload, String store, String purchaseToken, ObjectCallback callback) {
        submitJsonRequest(payload, store, purchaseToken, (success, response, error) -> callback.onResult(success, response));
    }

    /** The account's licence for the product as the server's JSON. */
    public static void fetchLicenseDetails(String accountId, String productId, ObjectCallback callback) {
        withLicense(accountId, productId, (success, response, error) -> callback.onResult(false, null),
                (config, license) -> {
                    try {
                        callback.onResult(true, new JSONObject().put("product_id", license.getProductId())
                                .put("expire_at", license.getExpireAt()).put("is_forever", license.getIsForever())
                                .put("is_subscribed", license.getIsSubscribed()).toString());
                    } catch (JSONException e) {
                        callback.onResult(false, null);
                    }
                });
    }

    private interface LicenseAction {
        void run(ServerConfig config, LicenseData license);
    }

    private static void withLicense(String accountId, String productId, RequestCallback callback, LicenseAction action) {
        ServerConfig config = serverConfig();
        fetchLicense(accountId, productId, license -> {
            if (license == null) callback.onResult(false, null, new IllegalStateException("No licence for " + productId));
            else action.run(config, license);
        });
    }

    private static LicenseFetcher.ResponseCallback responseCallback(RequestCallback callback) {
        return new LicenseFetcher.ResponseCallback() {
            @Override
            public void onFailure(Exception error) {
                callback.onResult(false, null, error);
            }

            @Override
            public void onResponse(Response response) {
                callback.onResult(true, bodyOf(response), null);
            }
        };
    }

    private static String bodyOf(Response response) {
        try {
            return response.body().string();
        } catch (Exception e) {
            return null;
        }
    }
    /** Starts the sign-in screen (SingleSignOnActivity); its result comes back under the given request code. */
    public static class Builder {
        private final String webClientId;
        private String privacyPolicyUrl;
        private String deviceName;
        private int logoResId;
        private String accountId;
        private boolean showGoogleSignOn;

        public Builder(String webClientId) {
            this.webClientId = webClientId;
        }

        /** Callers pass the privacy-policy page here; the sign-in screen's privacy link opens it. */
        public Builder setAppName(String privacyPolicyUrl) {
            this.privacyPolicyUrl = privacyPolicyUrl;
            return this;
        }

        public Builder setDeviceId(String deviceName) {
            this.deviceName = deviceName;
            return this;
        }

        public Builder setPolicyVersion(int logoResId) {
            this.logoResId = logoResId;
            return this;
        }

        public Builder setLogoUrl(String accountId) {
            this.accountId = accountId;
            return this;
        }

        public Builder setShowGoogleSignOn(boolean showGoogleSignOn) {
            this.showGoogleSignOn = showGoogleSignOn;
            return this;
        }

        /** email, when given, is filled into the email form. */
        public void launchFromActivity(android.app.Activity activity, int requestCode, String email) {
            activity.startActivityForResult(intent(activity, email), requestCode);
        }

        public void launchFromFragment(androidx.fragment.app.Fragment fragment, int requestCode, String email) {
            fragment.startActivityForResult(intent(fragment.requireContext(), email), requestCode);
        }

        private android.content.Intent intent(android.content.Context context, String email) {
            SingleSignOn.webClientId = webClientId;
            return new android.content.Intent(context, SingleSignOnActivity.class)
                    .putExtra(SingleSignOnActivity.EXTRA_EMAIL, email)
                    .putExtra(SingleSignOnActivity.EXTRA_PRIVACY_URL, privacyPolicyUrl)
                    .putExtra(SingleSignOnActivity.EXTRA_GOOGLE, showGoogleSignOn);
        }
    }
}

/*
 * Turns license-server responses into callbacks on the Android main thread. A subclass supplies
 * onLicensesLoaded and onError, and createCallback gives OkHttp a Callback that reads the body and
 * accepts either a JSON array of licenses or a single license object. It parses each one with
 * parseLicense and posts the resulting list, or any failure, to the main thread. ResponseCallback
 * and ObjectCallback make the same status check for calls whose body the caller reads, but they
 * hand a successful Response over on OkHttp's thread.
 */
package license;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.ErrorLogger;

public abstract class LicenseFetcher {
    /**
     * The first four keys are required: a missing one throws JSONException out of this method and
     * fails the whole response. The remaining keys are optional: a failure there is logged, and
     * the license is returned with whatever fields were set before it. getString turns numbers and
     * booleans into text, so true becomes "true".
     */
    private LicenseData parseLicense(JSONObject licenseObj) throws JSONException {
        LicenseData license = new LicenseData();
        license.setProductId(licenseObj.getString("product_id"));
        license.setIsForever(licenseObj.getString("is_forever"));
        license.setIsSubscribed(licenseObj.getString("is_subscribed"));
        license.setExpireAt(licenseObj.getString("expire_at"));

        try {
            license.setName(licenseObj.getString("name"));
            license.setId(licenseObj.getString("id"));
            license.setAccountId(licenseObj.getString("account_id"));

            // A missing or JSON-null license_data leaves the voucher fields null and is only
            // logged.
            if (!licenseObj.isNull("license_data")) {
                JSONObject licenseData = licenseObj.getJSONObject("license_data");

                license.setVoucherId(licenseData.getString("voucherId"));
                license.setVoucherName(licenseData.getString("voucherName"));
            } else {
                ErrorLogger.log( "License Data is null", "LicenseFetcherResponseCallBack");
            }

        } catch (Exception e) {
            ErrorLogger.logError("Failed to parse license_data", "LicenseFetcherResponseCallBack", e);
        }

        return license;
    }

    /**
     * Creates a Handler on the main looper each time and posts to it, so the runnable runs later
     * on the main thread even when this is called from the main thread.
     */
    private static final void runOnMainThread(Runnable r) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(r);
    }

    public abstract void onError(Exception error);

    public abstract void onLicensesLoaded(List<LicenseData> licenses);

    /**
     * OkHttp calls these methods on its own thread; each outcome is forwarded to onError or
     * onLicensesLoaded on the main thread.
     */
    Callback createCallback() {
        return new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // onError runs before the failure is logged.
                        onError(e);

                        ErrorLogger.logError("Failed to get license", "LicenseFetcherResponseCallBack", e);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A non-2xx status becomes an IOException, so it takes the same catch path as
                    // a parse failure and reaches onError.
                    if (!response.isSuccessful()) {
                        ErrorLogger.log("Failed to get license. Unexpected code " + response, "LicenseFetcherResponseCallBack");
                        throw new IOException("Unexpected code " + response);
                    }

                    final List<LicenseData> licenses = new ArrayList<>();
                    // string() reads the whole body into memory and closes it, so the body can be
                    // read only this once.
                    String body = response.body().string();
                    ErrorLogger.log("License Response Data" + body, "LicenseFetcherResponseCallBack");
                    JSONArray arr  = null;
                    JSONObject obj = null;

                    //Relying on exceptions to detect if the JSON is an array or not.
                    try {
                        arr = new JSONArray(body);
                    } catch (JSONException e) {
                        // If the body is neither an array nor an object, this constructor throws
                        // and the catch below reports it through onError.
                        obj = new JSONObject(body);
                    }

                    if (arr != null) {
                        // A body holding two license objects yields a list of two in server order,
                        // and an empty array yields an empty list for onLicensesLoaded; an element
                        // that is not an object or lacks a required key fails the whole list.
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject licenseObj = arr.getJSONObject(i);
                            licenses.add(parseLicense(licenseObj));
                        }
                    } else if (obj != null) {
                        licenses.add(parseLicense(obj));
                    }

                    //Run on main thread
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            onLicensesLoaded(licenses);
                        }
                    });
                } catch (final Exception ex) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            onError(ex);

                            ErrorLogger.logError("Failed to get license", "LicenseFetcherResponseCallBack", ex);
                        }
                    });
                }
            }
        };
    }

    /**
     * For calls whose body the caller reads itself. Network failures and non-2xx statuses reach
     * onFailure on the main thread. A successful Response goes to onResponse on OkHttp's thread,
     * unclosed, and if onResponse throws, the exception is posted to onFailure.
     */
    public static abstract class ResponseCallback {
        public abstract void onFailure(Exception error);
        public abstract void onResponse(Response response);

        Callback toOkHttpCallback() {
            return new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ResponseCallback.this.onFailure(e);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("Unexpected code " + response);
                        }

                        // Runs on OkHttp's worker thread, not the main thread, so any UI work in
                        // the subclass has to be posted by the subclass.
                        ResponseCallback.this.onResponse(response);
                    } catch (final Exception ex) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ResponseCallback.this.onFailure(ex);
                            }
                        });
                    }
                }
            };
        }
    }

    /**
     * Same contract as ResponseCallback; LicenseApi uses it for setRecurring.
     */
    public static abstract class ObjectCallback {
        public abstract void onFailure(Exception error);
        public abstract void onResponse(Response response);

        Callback toOkHttpCallback() {
            return new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            ObjectCallback.this.onFailure(e);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    try {
                        if (!response.isSuccessful()) {
                            throw new IOException("Unexpected code " + response);
                        }

                        ObjectCallback.this.onResponse(response);
                    } catch (final Exception ex) {
                        runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ObjectCallback.this.onFailure(ex);
                            }
                        });
                    }
                }
            };
        }
    }
}

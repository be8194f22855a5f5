/*
 * Turns OkHttp callbacks for license requests into main-thread results. The outer class parses a
 * successful body, which is either a JSON array of licenses or a single license object, into
 * License objects and posts onSuccess with the list. Any unsuccessful status, parse error or
 * network failure is posted to onError instead. The two nested callback classes skip parsing: they
 * pass the raw Response to onSuccess on the OkHttp thread and post only errors to the main thread.
 * createCallback builds a new OkHttp Callback on each call.
 */
package com.dalnolor.library.licenses;

import android.os.Handler;
import android.os.Looper;

import logging.ErrorLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class over okhttp callback. THis is to handle the common case of parsing
 * the json response.
 */
public abstract class LicenseFetcherResponseCallBack {

  /**
   * Makes a new Handler on the main Looper for each post. The runnable runs later on the UI
   * thread, after the OkHttp callback has returned.
   */
  private static final void postToMainThread(Runnable runnable) {
    Handler mainHandler = new Handler(Looper.getMainLooper());
    mainHandler.post(runnable);
  }
  /**
   * @param licenses A list of {@link License} objects for that customer.
   */
  public abstract void onSuccess(List<License> licenses);

  /**
   * @param exception can be used for debugging and displaying to customers.
   */
  public abstract void onError(Exception exception);

  Callback createCallback() {
    return new Callback() {
      @Override
      public void onResponse(@NotNull Call call, @NotNull Response response) {
        try {
          // When response.isSuccessful() is false, the thrown IOException lands in the catch below and
          // reaches onError just like a parse failure.
          if (!response.isSuccessful()) {
            // Response's string form, which includes its code and URL, goes into both the log text
            // and the exception message.
            ErrorLogger.log("Failed to get license. Unexpected code " + response, "LicenseFetcherResponseCallBack");
            throw new IOException("Unexpected code " + response);
          }

          final List<License> licenses = new ArrayList<>();
          JSONArray jsonArray = null;
          JSONObject jsonObject = null;
          // The body stream is read fully into one string. strData is the only copy, used for both
          // the log line and the parse.
          String strData = response.body().string();
          ErrorLogger.log("License Response Data" + strData, "LicenseFetcherResponseCallBack");
          // The response is either a list of licenses or a single license object
          try {
            jsonArray = new JSONArray(strData);
          } catch (JSONException e) {
            // If the text is neither an array nor an object, this JSONException reaches the outer
            // catch and becomes onError. For example, '[{..},{..}]' yields two licenses and '{..}'
            // yields one.
            jsonObject = new JSONObject(strData);
          }

          // An empty array '[]' succeeds with an empty list rather than an error.
          if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
              // getJSONObject throws if an element is not an object, which fails the whole
              // response, not just that entry.
              JSONObject license = jsonArray.getJSONObject(i);

              licenses.add(parseLicense(license));
            }
          } else if (jsonObject != null) {
            licenses.add(parseLicense(jsonObject));
          }

          // licenses is final and fully built before it is posted, so the main thread receives a
          // list the background thread no longer changes.
          postToMainThread(new Runnable() {
            @Override
            public void run() {
              onSuccess(licenses);
            }
          });
        } catch (final Exception e) {
          // Covers both the IOException from a bad status and any JSONException, so a partly built
          // list is discarded and only the error is delivered.
          postToMainThread(new Runnable() {
            @Override
            public void run() {
              // onError runs before the failure is logged, so if onError throws, the log call is
              // not reached.
              onError(e);
              ErrorLogger.logError("Failed to get license", "LicenseFetcherResponseCallBack", e);
            }
          });
        }
      }

      @Override
      public void onFailure(@NotNull Call call, final @NotNull IOException e) {
        // Network failures, timeouts and cancellations arrive here with no Response, and take the
        // same main-thread onError path.
        postToMainThread(new Runnable() {
          @Override
          public void run() {
            onError(e);
            ErrorLogger.logError("Failed to get license", "LicenseFetcherResponseCallBack", e);
          }
        });
      }
    };
  }

  /**
   * product_id, is_forever, is_subscribed and expire_at are required: a missing one throws and
   * fails the whole response. The later fields are read in order, and the first missing one stops
   * the rest and is logged while the license is still returned. For example, an object without
   * name leaves id and account_id null as well.
   */
  private License parseLicense(JSONObject jsonObject) throws JSONException {
    License license = new License();
    license.setProductId(jsonObject.getString("product_id"));
    license.setIsForever(jsonObject.getString("is_forever"));
    license.setIsSubscribed(jsonObject.getString("is_subscribed"));
    license.setExpireAt(jsonObject.getString("expire_at"));
    try {
      license.setName(jsonObject.getString("name"));
      license.setId(jsonObject.getString("id"));
      license.setAccountId(jsonObject.getString("account_id"));
      // isNull is true both when license_data is absent and when it is JSON null, so either case
      // skips the voucher fields.
      if (!jsonObject.isNull("license_data")) {
        JSONObject licenseDataJSON = jsonObject.getJSONObject("license_data");
        license.setVoucherId(licenseDataJSON.getString("voucherId"));
        license.setVoucherName(licenseDataJSON.getString("voucherName"));
      } else {
        ErrorLogger.log("License Data is null", "LicenseFetcherResponseCallBack");
      }
    } catch (Exception e) {
      ErrorLogger.logError("Failed to parse license_data", "LicenseFetcherResponseCallBack", e);
    }
    return license;
  }
  /**
   * onSuccess here is called directly on the OkHttp callback thread with the unread Response, so
   * reading and closing its body is left to the implementation. Only errors are posted to the main
   * thread.
   */
  public static abstract class LicenseUpdateResponseCallback  {

    public abstract void onSuccess(Response response);

    public abstract void onError(Exception exception);

    Callback createCallback() {
      return new Callback() {
        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) {
          try {
            if (!response.isSuccessful()) {
              throw new IOException("Unexpected code " + response);
            }
            // If onSuccess throws, the catch below posts onError too, so one response can trigger
            // both callbacks.
            onSuccess(response);
          } catch (final Exception e) {
            postToMainThread(new Runnable() {
              @Override
              public void run() {
                onError(e);
              }
            });
          }
        }

        @Override
        public void onFailure(@NotNull Call call, final @NotNull IOException e) {
          postToMainThread(new Runnable() {
            @Override
            public void run() {
              onError(e);
            }
          });
        }
      };
    }
  }

  /**
   * Behaves like LicenseUpdateResponseCallback but is a separate type, taken by the
   * subscription-renewal notification.
   */
  public static abstract class NotifySubscriptionCallback  {

    public abstract void onSuccess(Response response);

    public abstract void onError(Exception exception);

    Callback createCallback() {
      return new Callback() {
        @Override
        public void onResponse(@NotNull Call call, @NotNull Response response) {
          try {
            if (!response.isSuccessful()) {
              throw new IOException("Unexpected code " + response);
            }
            onSuccess(response);
          } catch (final Exception e) {
            postToMainThread(new Runnable() {
              @Override
              public void run() {
                onError(e);
              }
            });
          }
        }

        @Override
        public void onFailure(@NotNull Call call, final @NotNull IOException e) {
          postToMainThread(new Runnable() {
            @Override
            public void run() {
              onError(e);
            }
          });
        }
      };
    }
  }
}

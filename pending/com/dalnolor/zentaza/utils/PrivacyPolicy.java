/*
 * Shows the privacy policy in a full-screen dialog that loads a web page in a WebView, or a short
 * toast when the network is unavailable. The dialog that is shown comes from createPolicyDialog.
 * That method inflates the web_dialog layout, shows a loading spinner until the page finishes, and
 * reports load errors in a separate alert. The page address carries the app language as a query
 * parameter for Italian and as a URL fragment for every other language.
 */
package com.dalnolor.zentaza.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;

public class PrivacyPolicy {

    /**
     * Always returns true, whether the dialog appeared, the network check failed, or an exception
     * was caught and ignored, so callers cannot use the result to learn whether anything was
     * shown.
     */
    public static boolean showPrivacyPolicy(final AppCompatActivity context) {

        try {
            if (Utility.isNetworkAvailable(context)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.privacyPolicy);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setMessage(loadPolicyText(context));
                // If createPolicyDialog returns null, calling create throws, the catch below
                // absorbs it, and nothing is shown.
                final Dialog policy = createPolicyDialog(context).create();
                // The flags are applied before show so the dialog opens full screen.
                policy.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                policy.show();
            } else {
                Toast.makeText(context, R.string.privacyPolicy_error, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
        }
        return true;
    }


    /**
     * Returns the asset text with a newline after each line, or an empty string if the asset
     * cannot be opened or read; the reader is closed in both cases.
     */
    private static CharSequence loadPolicyText(final AppCompatActivity activity) {
        BufferedReader in = null;
        StringBuilder Policy = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open("PrivacyPolicy")));
            String line;
            Policy = new StringBuilder();
            while ((line = in.readLine()) != null) {
                // readLine strips line terminators, so each line gets '\n' back; for example,
                // "a\r\nb" becomes "a\nb\n".
                Policy.append(line).append('\n');
            }
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
        return Policy;
    }

    /**
     * Errors from close are ignored because by then the text has either been read or already
     * abandoned.
     */
    private static void closeQuietly(final Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (final IOException ignored) {
            }
        }
    }

    /**
     * Returns a builder rather than a dialog, so the caller must call create and show; returns
     * null if any setup step throws. The loading spinner appears as soon as this method runs,
     * before the caller shows the policy dialog.
     */
    public static AlertDialog.Builder createPolicyDialog(final AppCompatActivity activity) {
        try {
            // A separate alert, created up front so the error callback can fill in the failure
            // description and show it.
            final AlertDialog alert = new AlertDialog.Builder(activity).create();
            AlertDialog.Builder ad = new AlertDialog.Builder(activity);
            ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    arg0.cancel();
                }
            });
            ad.setTitle(R.string.privacyPolicy);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.web_dialog, null, false);
            // Dismissed in onPageFinished once the page has loaded.
            final ProgressDialog progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.loading));
            WebView webView = (WebView) layout.findViewById(R.id.webview);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReachedMaxAppCacheSize(final long requiredStorage, final long quota, final WebStorage.QuotaUpdater quotaUpdater) {
                    // Grants twice the size that was asked for whenever the app cache fills up.
                    quotaUpdater.updateQuota(requiredStorage * 2);
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(final WebView v, final String url) {
                    Log.i("PrivacyPolicy", "Finished loading URL: " + url);

                    // The activity checks keep dismissal from touching a finishing activity, and
                    // isShowing guards against dismissing twice, since onPageFinished can fire
                    // once per loaded URL.
                    if (!activity.isFinishing() && !activity.isRestricted() && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }


                }

                @Override
                public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                    // A load error is reported three ways: in the log, as a toast, and in the
                    // prebuilt alert with an OK button that does nothing.
                    Utility.logError("Error: " + description, "PrivacyPolicy");
                    Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                    alert.setTitle(R.string.error);
                    alert.setMessage(description);
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    alert.show();
                }

                @Override
                public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                    // Links open inside this WebView rather than an external browser; returning
                    // true tells the WebView that the app handled the navigation.
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.getSettings().setDomStorageEnabled(true);
            // 4 * 1024 * 1024 = 4,194,304 bytes.
            webView.getSettings().setAppCacheMaxSize(4 * 1024 * 1024);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            Uri uri;
            // For "it" the query string becomes ?lang=it; for any other code, for example "fr",
            // the URL ends in #googtrans(fr).
            if (Utility.getLanguage().equals("it")) {
                uri = Uri.parse("https://privacy.example/privacy-policy/"+"?lang=" + Utility.getLanguage());
            } else {
                uri = Uri.parse("https://privacy.example/privacy-policy/" + "#googtrans(" + Utility.getLanguage() + ")");
            }
            webView.loadUrl(uri.toString());
            ad.setView(layout);
            // OK cancels the dialog, which triggers the cancel listener set above.
            ad.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            return ad;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Declares no members.
     */
    interface OnEulaAgreedTo {
    }
}

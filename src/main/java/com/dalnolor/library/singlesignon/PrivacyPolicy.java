/*
 * Shows a privacy policy web page in a full-screen dialog. showPolicyDialog reads the bundled
 * "PrivacyPolicy" asset text, then builds the displayed dialog from createPolicyDialog, sets its
 * window to full screen and shows it. createPolicyDialog inflates the web layout, shows a loading
 * progress dialog until the page finishes, and loads the URL with the device language appended;
 * load errors raise a toast and a separate error dialog. Exceptions in both methods are caught, so
 * callers receive no failure signal.
 */
package com.dalnolor.library.singlesignon;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalnolor.library.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

/**
 * PrivacyPolicy dialog that shows user the Privacy Policy text.
 */
class PrivacyPolicy {

    /**
     * Shows a full screen dialog that loads the privacy policy page at the given URL.
     */
    static boolean showPolicyDialog(Activity activity, String url) {

        final Activity activityWrapper = activity;
        try {


            final AlertDialog.Builder builder = new AlertDialog.Builder(activityWrapper);

            builder.setTitle(R.string.privacy_policy);
            builder.setPositiveButton(android.R.string.ok, new BtnClk());
            CharSequence content = readPolicyText(activityWrapper);
            builder.setMessage(content);
            // If createPolicyDialog threw internally it returns null, and the resulting exception
            // here is absorbed by the catch below, so no dialog appears.
            AlertDialog dialog = createPolicyDialog(activity, url).create();
            Window win = dialog.getWindow();
            // The full-screen flag is set on the created dialog's window before show() is called.
            win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.show();
            return true;
        } catch (Exception e) {
            // silently ignore
        }

        // Both paths return true, so the result does not distinguish success from failure.
        return true;
    }

    /**
     * Null is ignored and close failures are swallowed, which lets this run in finally even when
     * opening the stream failed.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignore) {
            }
        }
    }

    /**
     * Reads the asset line by line and re-adds a newline after each, so "a\nb" yields "a\nb\n"; a
     * missing or unreadable asset yields an empty string.
     */
    private static CharSequence readPolicyText(Activity activityWrapper) {
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activityWrapper.getAssets().open("PrivacyPolicy")));

            String line;
            StringBuilder bc = new StringBuilder();
            while ((line = in.readLine()) != null) {
                bc.append(line);
                bc.append('\n');
            }
            return bc;
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Returns a builder whose view is the inflated WebView layout; the caller must create and show
     * it. The loading progress dialog is shown here immediately, before the policy dialog appears,
     * and is dismissed in onPageFinished. Returns null if any step throws.
     */
    public static AlertDialog.Builder createPolicyDialog(final Activity activity, String url) {

        try {

            // Separate builder for load errors, captured by the WebViewClient and shown from
            // onReceivedError.
            final AlertDialog.Builder error = new AlertDialog.Builder(activity);

            final AlertDialog.Builder policy = new AlertDialog.Builder(activity);

            policy.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();
                }
            });


            policy.setTitle(R.string.privacy_policy);
            LayoutInflater li = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            RelativeLayout root = (RelativeLayout) li.inflate(R.layout.sso_web_dialog, null, false);
            final ProgressBar progressBar = root.findViewById(R.id.progressBar);
            final ProgressDialog progressDialog = android.app.ProgressDialog.show(activity,
                    "", activity.getResources().getString(R.string.loading));
            WebView webView = root.findViewById(R.id.sso_webview);
            webView.setWebChromeClient(new WebChromeClient() {

                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    // Hides the inline progress bar once progress passes 90 of 100, e.g. at 91.
                    if (progress > 90 && progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }

                }

                @Override
                public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota,
                                                     WebStorage.QuotaUpdater quotaUpdater) {
                    // Grants double the space requested each time the app cache fills, e.g.
                    // needing 1 MB raises the quota by 2 MB.
                    quotaUpdater.updateQuota(spaceNeeded * 2);
                }

            });
            WebViewClient webClient = new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    super.onLoadResource(view, url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.i("PrivacyPolicy", "Finished loading URL: " + url);

                    // isShowing is checked first because onPageFinished can fire more than once,
                    // e.g. across redirects; dismiss is guarded since the window may already be
                    // gone.
                    if (progressDialog.isShowing()) {
                        try {
                            progressDialog.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Log.e("PrivacyPolicy", "Error: " + description);
                    Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
                    error.setTitle(R.string.error);
                    error.setMessage(description);
                    error.setPositiveButton(android.R.string.ok, new BtnClk());
                    error.show();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            };


            webView.setWebViewClient(webClient);
            webView.getSettings().setDomStorageEnabled(true);
            // Caps the app cache at 4 * 1024 * 1024 bytes = 4 MB; onReachedMaxAppCacheSize above
            // can raise that quota.
            webView.getSettings().setAppCacheMaxSize(4 * 1024 * 1024);
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            // The device language is appended as a fragment, e.g. "en" gives url +
            // "#googtrans(en)".
            Uri uri = Uri.parse(url + "#googtrans(" + Locale.getDefault().getLanguage() + ")");
            webView.loadUrl(uri.toString());

            policy.setView(root);
            // Both the OK button and the cancel listener just cancel the dialog.
            policy.setPositiveButton(android.R.string.ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.cancel();

                        }
                    });


            return policy;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when a step above threw.
        return null;

    }

    interface OnEulaAgreedTo {
    }

    /**
     * Empty click handler; an AlertDialog button still dismisses its dialog after the handler
     * returns.
     */
    private static class BtnClk implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {

        }

    }

}

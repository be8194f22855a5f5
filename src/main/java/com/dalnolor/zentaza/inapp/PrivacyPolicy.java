/*
 * Shows a policy page in a full-screen dialog whose body is a WebView loading a given URL with the
 * device language appended. showPrivacyPolicy gets a prepared builder from createWebDialog,
 * creates the dialog and shows it. createWebDialog inflates the sso_web_dialog layout and shows a
 * loading ProgressDialog at once. It also wires WebView callbacks: the inline progress bar hides
 * near completion, the loading dialog is dismissed when a page finishes, and a load error is
 * reported both in a toast and in an error dialog. readAssetText and closeQuietly read a bundled
 * text asset into a string.
 */
package com.dalnolor.zentaza.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dalnolor.zentaza.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

class PrivacyPolicy {


    interface OnEulaAgreedTo {
    }

    /**
     * Returns true once the dialog has been shown. It returns false when createWebDialog yields
     * null, or when any step throws, such as a null window from getWindow.
     */
    static boolean showPrivacyPolicy(final Activity activity, String url, int resId) {
        try {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(resId);
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            builder.setMessage(readAssetText(activity));
            AlertDialog.Builder webBuilder = createWebDialog(activity, url, resId);
            if (webBuilder == null) {
                return false;
            }
            AlertDialog dialog = webBuilder.create();
            // The fullscreen flag is applied to the window before show, so the dialog opens
            // full-screen.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Reads the PrivacyPolicy asset line by line and appends a newline after each line, so a file
     * with lines a and b yields "a\nb\n". On IOException it returns an empty string, and the
     * reader is closed in either case.
     */
    private static CharSequence readAssetText(final Activity activity) {

        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(activity.getAssets().open("PrivacyPolicy")));
            String line;
            StringBuilder buffer = new StringBuilder();
            while ((line = in.readLine()) != null) {
                buffer.append(line).append('\n');
            }
            return buffer;
        } catch (IOException e) {
            // an unreadable asset yields an empty text
        } finally {
            closeQuietly(in);
        }
        return "";
    }

    /**
     * Closes only a non-null stream and swallows IOException, so cleanup in a finally block cannot
     * replace the caller's return value.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }


    /**
     * Builds but does not show the dialog. The returned builder's view already holds a WebView
     * that has started loading, and the loading ProgressDialog is visible before the caller
     * creates the main dialog. Returns null if any setup step throws.
     */
    public static AlertDialog.Builder createWebDialog(final Activity activity, String url, int titleResId) {
        try {
            // One error builder is shared by every load error; each error sets its title, message
            // and button again before showing it.
            final AlertDialog.Builder errorbuilder = new AlertDialog.Builder(activity);
            AlertDialog.Builder formBuilder = new AlertDialog.Builder(activity);
            formBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.cancel();

                }
            });
            formBuilder.setTitle(titleResId);

            LayoutInflater inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final RelativeLayout sso_layout =
                    (RelativeLayout) inflater.inflate(R.layout.sso_web_dialog, null, false);

            final ProgressBar progressBar = sso_layout.findViewById(R.id.progressBar);
            // Shown immediately; only onPageFinished dismisses it.
            final ProgressDialog progressDialog = ProgressDialog.show(activity, "", activity.getResources()
                    .getString(R.string.loading));

            WebView webview = sso_layout.findViewById(R.id.sso_webview);

            webview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    super.onProgressChanged(view, progress);
                    // The inline progress bar is hidden once progress passes 90, without waiting
                    // for 100.
                    if (progress > 90) {
                        if (progressBar != null) {

                            progressBar.setVisibility(View.GONE);
                        }
                    }

                }

                @Override
                public void onReachedMaxAppCacheSize(long requiredStorage, long quota,
                                                     WebStorage.QuotaUpdater quotaUpdater) {
                    // When the app cache quota is reached, twice the required storage is granted,
                    // so a 3 MB requirement gives a 6 MB quota.
                    quotaUpdater.updateQuota(requiredStorage * 2);
                }
            });
            webview.setWebViewClient(new WebViewClient() {
                                         @Override
                                         public void onLoadResource(WebView view, String url) {
                                             super.onLoadResource(view, url);
                                         }

                                         @Override
                                         public void onPageFinished(WebView view, String url) {
                                             Log.i("PrivacyPolicy", "Finished loading URL: " + url);
                                             // onPageFinished can run for several loads, such as
                                             // redirects, so it dismisses only while the dialog is
                                             // still showing; an exception from dismiss is printed
                                             // and ignored.
                                             if (progressDialog.isShowing()) {
                                                 try {
                                                     progressDialog.dismiss();
                                                 } catch (Exception e) {
                                                     e.printStackTrace();
                                                 }
                                             }
                                         }

                                         @Override
                                         public void onReceivedError(WebView view, int errorCode,
                                                                     String description, String failingUrl) {
                                             // Each error shows both a toast and the shared error
                                             // dialog with the same description.
                                             Log.e("PrivacyPolicy", "Error: " + description);
                                             Toast.makeText(activity, description,
                                                     Toast.LENGTH_SHORT).show();
                                             errorbuilder.setTitle(R.string.error);
                                             errorbuilder.setMessage(description);
                                             errorbuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface dialog, int which) {

                                                 }
                                             });
                                             errorbuilder.show();
                                         }

                                         @Override
                                         public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                             // Every navigation is loaded inside this WebView
                                             // rather than passed to another app.
                                             view.loadUrl(url);
                                             return true;
                                         }
                                     }
            );
            webview.getSettings().setDomStorageEnabled(true);
            // App cache limit of 4 MiB, that is 1024 × 1024 × 4 bytes.
            webview.getSettings().setAppCacheMaxSize(1024 * 1024 * 4);
            webview.getSettings().setAllowFileAccess(true);
            webview.getSettings().setAppCacheEnabled(true);
            webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

            String locale = Locale.getDefault().getLanguage();
            // Appends the default locale's language code as a fragment, so a URL ending in
            // "policy" with language fr becomes one ending in "policy/#googtrans(fr)".
            url += "/#googtrans(" + locale + ")";

            Uri uri = Uri.parse(url);
            webview.loadUrl(uri.toString());

            formBuilder.setView(sso_layout);

            // The OK button simply cancels the dialog.
            formBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            return formBuilder;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}

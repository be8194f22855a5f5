/*
 * Shows a web page in a WebView, with JavaScript enabled and the page's sidebar hidden after each
 * load. The page comes from the url field, which an http or https data URI in the launching intent
 * can replace. Without an internet connection it shows a toast and finishes. Each finished load
 * records the page URL and title and derives two URIs from the URL. Those URIs are refreshed again
 * when the activity stops.
 */
package com.dalnolor.zentaza.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.insets.EdgeToEdgeHelper;

import com.dalnolor.zentaza.CommunicationManager;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import ui.BaseActivity;

public class WebViewActivity extends BaseActivity {

    String url = "https://docs.example/user-manual/";
    String title = null;
    Uri currentUri = null;
    Uri appIndexUri = null;
    boolean pageLoaded = false;
    private WebView webView;
    private ProgressBar progressBar = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.web_view);
            EdgeToEdgeHelper.applyWindowInsets(this, R.id.contentRoot);
            progressBar = (ProgressBar) findViewById(R.id.browser_progressBar);

            if (!CommunicationManager.isInternetOn(this.getApplicationContext())) {
                Toast.makeText(this.getApplicationContext(), R.string.privacyPolicy_error, Toast.LENGTH_SHORT).show();
                // finish() does not return early, so the WebView below is still set up and onStart
                // may still load a page.
                finish();
            }
            webView = (WebView) findViewById(R.id.webview);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    if (progressBar != null && progressBar.getVisibility() != View.GONE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Skips javascript: URLs so the injected script is not injected again and is
                    // not recorded as the page URL.
                    if (url.startsWith("javascript:")) {
                        return;
                    }

                    // Hide the page's sidebar
                    String js = "javascript:function killBar(){document.getElementsByClassName('sidebar')[0].style.display='none'}; killBar();";
                    webView.loadUrl(js);
                    // The first load finished after each onStart only marks pageLoaded. Later
                    // loads refresh the URIs from the previously recorded url before it is
                    // overwritten below.
                    if (pageLoaded) {
                        String uri = webView.getUrl();
                        if (uri != WebViewActivity.this.url) {
                            updateUris(WebViewActivity.this.url);
                        } else pageLoaded = true;
                    } else {
                        pageLoaded = true;
                    }
                    WebViewActivity.this.url = url;
                    title = view.getTitle();
                    currentUri = Uri.parse(url);
                    appIndexUri = Uri.parse("android-app://com.dalnolor.zentaza/http/" + currentUri.getHost() + currentUri.getPath());
                }
            });
            webView.getSettings().setJavaScriptEnabled(true);

        } catch (Exception e) {
            Utility.logError("onCreate", "WebViewActivity", e);
        }
    }

    private void updateUris(String url) {
        try {
            currentUri = Uri.parse(url);
            appIndexUri = Uri.parse("android-app://com.dalnolor.zentaza/http/" + currentUri.getHost() + currentUri.getPath());
        } catch (Exception ex) {
            Utility.logError("endAppIndexApi", "WebViewActivity", ex);
        }
    }

    /**
     * A URI with no scheme gives null, which matches neither string, so it is rejected. So are
     * file: and other non-web schemes.
     */
    private static boolean isWebScheme(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset so the first load finished after each start is treated as the initial page.
        pageLoaded = false;
        try {
            Intent intent = getIntent();
            intent.getAction();
            Uri data = intent.getData();

            // Only non-empty http or https data replaces url. Otherwise the default or the last
            // finished page is loaded again.
            if (data != null && data.toString() != null && !data.toString().isEmpty()
                    && isWebScheme(data))
                url = data.toString();

            if (this.url != null) {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            Utility.logError("onStart", "WebViewActivity", e);
        }
    }

    @Override
    public void onStop() {
        try {
            // Captures the page currently shown so currentUri and appIndexUri match it when the
            // activity stops.
            if (webView.getUrl() != null) {

                if (webView.getUrl() != null) {
                    String uri = webView.getUrl();
                    updateUris(uri);
                }
            }
        } catch (Exception e) {
            Utility.logError("onStop", "WebViewActivity", e);
        }


        super.onStop();
    }
}

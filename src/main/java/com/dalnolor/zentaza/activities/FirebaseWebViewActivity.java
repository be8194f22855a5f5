/*
 * Full-screen form of a push notification. The message field of the "params" NotificationParams
 * extra is loaded as a URL into a JavaScript-enabled WebView, with the params title as the screen
 * title and the action text on a call-to-action button. actionClicked runs the same action as the
 * dialog variant: it cancels the notification by id, calls ZentaZaNotifier.handleClick with the
 * scheme and data, and finishes. When the params require a PIN, that action waits behind a PIN
 * dialog. Choosing any options-menu item closes the screen.
 */
package com.dalnolor.zentaza.activities;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import app.insets.EdgeToEdgeHelper;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.firebase.NotificationParams;

import ui.BaseActivity;
import app.base.PinDialogFragment;

import app.notify.ZentaZaNotifier;

public class FirebaseWebViewActivity extends BaseActivity {

    /**
     * These fields are all assigned in onCreate, before any click can reach actionClicked.
     */
    WebView webView;
    ProgressBar progressBar;
    Button ctaButton;
    NotificationParams params;

    public void actionClicked(View view){
        Runnable action = new Runnable() {
            @Override
            public void run() {
                try {
                    // A null or non-numeric id throws and is ignored, so the click is still
                    // handled.
                    int notificationId = Integer.parseInt(params.id);
                    NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    manager.cancel(notificationId);
                } catch (Exception e) {
                    // ignore
                }
                ZentaZaNotifier.getInstance().handleClick(params.scheme, params.data);
                finish();
            }
        };
        // When a PIN is required, the button only opens the PIN dialog. The action runs only if
        // validatePin accepts the entry, with textDirty passed inverted.
        if (params.pinRequired)
            PinDialogFragment.newInstance(new PinDialogFragment.PinDialogCallback() {
                @Override
                public void onPinEntered(PinDialogFragment pinDialogFragment,String enteredPin, boolean textDirty, boolean fromFingerPrint) {
                    pinDialogFragment.clearError();
                    if (Utility.validatePin(enteredPin, FirebaseWebViewActivity.this,!textDirty, true, fromFingerPrint)) {
                        action.run();
                    }
                }
            }, false).show(getSupportFragmentManager(), null);
        else
            action.run();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The params extra must be present; the title is set from it before the layout is
        // inflated.
        params = (NotificationParams) getIntent().getSerializableExtra("params");
        setTitle(params.title);
        setContentView(R.layout.firebase_webview);
        EdgeToEdgeHelper.applyWindowInsets(this, R.id.contentRoot);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progress);
        ctaButton = findViewById(R.id.firebase_btn_cta);

        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The progress bar is visible from each page start until that page finishes loading.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        webView.setWebChromeClient(new WebChromeClient());
        // Here the message field holds the URL to load rather than text to display.
        webView.loadUrl(params.message);
        ctaButton.setText(params.action);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.firebase_webview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item, whatever its id, just closes the screen.
        finish();
        return true;
    }
}

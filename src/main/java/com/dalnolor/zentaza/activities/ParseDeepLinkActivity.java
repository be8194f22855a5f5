/*
 * Entry point for deep-link URIs. An intent with no data finishes at once. A path starting with
 * /home/rate opens the campaign rating dialog, which finishes the activity when done. Otherwise
 * handleDeepLink routes on the path. Premium-explanation links open settings in upgrade mode and
 * log campaign attribution. Stories links open the launcher and then the stories screen. A URI
 * with no path opens in the web view. onCreate then finishes the activity, including for paths
 * that match nothing.
 */
package com.dalnolor.zentaza.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.dalnolor.zentaza.LaunchActivity;
import com.dalnolor.zentaza.RatingDialog;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;

import app.account.RemoteConfigFetcher;

import ui.BaseActivity;

public class ParseDeepLinkActivity extends BaseActivity {

    private void handleDeepLink(Uri deepLink) {
        String uriPath = deepLink.getPath();
        if (uriPath != null) {
            // A path matches if it starts or ends with the segment, so both
            // /home/premium/explanation/x and /a/home/premium/explanation are routed here.
            if ((uriPath.endsWith("/home/premium/explanation") || uriPath.startsWith("/home/premium/explanation"))) {
                RemoteConfigFetcher.onDeepLink(this, deepLink);
                Intent launchIntet = new Intent(getApplicationContext(), SettingsActivity.class);
                launchIntet.setAction("ACTION_UPGRADE");
                startActivity(launchIntet);
                try {
                    // A known referrer is logged by itself; the UTM parameters are read only when
                    // there is none.
                    Uri referrerUri = Utility.getReferrer(this);
                    if (referrerUri != null)
                        Utility.trackEvent("campaign_details", referrerUri.toString());
                    else {
                        Bundle bundle = new Bundle();
                        // String.valueOf turns a missing parameter into the text "null", which is
                        // why campaign is compared with "null" below.
                        bundle.putString("source", String.valueOf(deepLink.getQueryParameter("utm_source")));
                        bundle.putString("medium", String.valueOf(deepLink.getQueryParameter("utm_medium")));
                        String campaign = String.valueOf(deepLink.getQueryParameter("utm_campaign"));
                        if (!campaign.equals("null")) {
                            bundle.putString("campaign", campaign);
                        } else {
                            // Without a campaign, the path stands in, cut to at most 31
                            // characters. For example, /home/premium/explanation/spring (32
                            // characters) becomes /home/premium/explanation/sprin.
                            bundle.putString("campaign", uriPath.substring(0, Math.min(uriPath.length(), 31)));
                        }
                        Utility.logEventBundle("campaign_details", bundle);
                        Utility.trackEvent("search", uriPath.substring(0, Math.min(uriPath.length(), 31)));
                        Utility.trackEvent("deeplinkReferrer", uriPath.substring(0, Math.min(uriPath.length(), 31)));
                    }
                } catch (Exception ex) {

                }
            } else if ((uriPath.endsWith("/home/stories") || uriPath.startsWith("/home/stories"))) {
                // The launcher starts first, so the stories screen opens on top of it and back
                // returns to the launcher.
                startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
                Intent launchIntet = new Intent(getApplicationContext(), KPStoriesActivity.class);
                launchIntet.setData(deepLink);
                startActivity(launchIntet);
                finish();
            }
        } else {
            // launch web view activity
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(deepLink);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent intent = getIntent();
            if (intent == null || intent.getData() == null) {
                finish();
                return;
            }
            Uri deepLink = intent.getData();
            if (deepLink != null && deepLink.getPath() != null && deepLink.getPath().startsWith("/home/rate")) {
                // Returns before the finish at the end of onCreate; the rating dialog's callback
                // finishes the activity instead.
                RatingDialog.create(this).rateFromCampaign(deepLink.getQueryParameter("campaign"), this::finish);
                return;
            }
            handleDeepLink(deepLink);
        } catch (Exception ex) {
            Utility.logError("Failed to open deep link", "ParseDeepLinkActivity", ex);
            // On any failure the app's launch screen opens, and the finish below still runs.
            startActivity(new Intent(this, LaunchActivity.class));
        }
        finish();
    }
}

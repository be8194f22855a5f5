/*
 * Shows a fullscreen list of companion apps and opens the store page of whichever one the user
 * taps. Creating the screen asks the ZentaZa service to stop, and each resume marks the app as
 * resumed in GlobalDataHolder. Both click handlers start from default links and swap in the link
 * for the tapped view, logging a page view. They then replace it with the Amazon or Samsung form
 * when Utility.appMarket names that store, and launch it with ACTION_VIEW. The text handler also
 * whitelists the chosen package in the service.
 */
package com.dalnolor.zentaza;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.insets.EdgeToEdgeHelper;

public class PluginActivity extends AppCompatActivity {

    private Utility utility;

    public void onCreate(Bundle savedInstanceState) {
        // Errors anywhere in setup are logged rather than thrown, so the later steps, including
        // the stop request, are skipped if an earlier one fails.
        try {
            super.onCreate(savedInstanceState);
            Window w = getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.plugins);
            EdgeToEdgeHelper.applyWindowInsets(this, R.id.scroller);
            utility = Utility.getInstance();
            // Asks the service to stop when this screen is created; nothing in this class starts
            // it again.
            ZentaZaService.requestStop();

        } catch (Exception e) {
            Utility.logError("onCreate", "PluginActivity", e);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        Utility.logVerbose("onDestroy", "PluginActivity");
    }

    public void onPause() {
        super.onPause();
        Utility.logVerbose("onPause", "PluginActivity");
    }

    protected void onResume() {
        super.onResume();
        Utility.logVerbose("onResume", "PluginActivity");
        refreshState();

        // Marks the app as resumed in the shared holder; LockEnableActivity clears the same flag
        // in its onPause.
        GlobalDataHolder.setResumed(true);
    }

    private void refreshState() {
    }

    public void imgBtnClickHandler(View v) {
        try {
            // The cast throws for any view that is not an ImageButton; the catch logs it and no
            // store page opens.
            ImageButton imgBtn = (ImageButton) v;
            // Defaults are the rattle links, so a button matching no branch still opens the rattle
            // page, but without a page view.
            String appURI = "market://details?id=com.mobileaddicts.rattle" + "&referrer=utm_source%3Dkp_app%26utm_medium%3Dandroid_app%26utm_term%3Dplugins%26utm_campaign%3plugin";
            String amazonAppURI = "http://www.amazon.com/gp/mas/dl/android?p=com.mobileaddicts.rattle";
            String samsungAppURI = "samsungapps://ProductDetail/com.mobileaddicts.rattle";

            if (imgBtn != null && imgBtn.getId() == R.id.rattleImgBtnAd) {
                appURI = "market://details?id=com.mobileaddicts.rattle" + "&referrer=utm_source%3Dkp_app%26utm_medium%3Dandroid_app%26utm_term%3Dplugins%26utm_campaign%3plugin";
                Utility.trackPageView("/RattleFromPlugins", PluginActivity.this);
            } else if (imgBtn != null && imgBtn.getId() == R.id.lullabyImgBtnAd) {
                appURI = "market://details?id=com.dalnolor.lullaby" + "&referrer=utm_source%3Dkp_app%26utm_medium%3Dandroid_app%26utm_term%3Dplugins%26utm_campaign%3plugin";
                amazonAppURI = "http://www.amazon.com/gp/mas/dl/android?p=com.dalnolor.lullaby";
                samsungAppURI = "samsungapps://ProductDetail/com.dalnolor.lullaby";
                Utility.trackPageView("/LullabyFromPlugins", PluginActivity.this);
            } else if (imgBtn != null && imgBtn.getId() == R.id.lettersImgBtnAd) {
                appURI = "market://details?id=com.dalnolor.letters&referrer=utm_source%3Dkidsplace_app%26utm_medium%3Dandroid_app%26utm_term%3Dsettings%26utm_campaign%3Dsettings";
                amazonAppURI = "http://www.amazon.com/gp/mas/dl/android?p=com.dalnolor.letters";
                samsungAppURI = "samsungapps://ProductDetail/com.dalnolor.letters";
                Utility.trackPageView("/LettersFromPlugins", PluginActivity.this);
            } else if (imgBtn != null && imgBtn.getId() == R.id.babyToyImgBtnAd) {
                appURI = "market://details?id=com.dalnolor.babytoy&referrer=utm_source%3kidsplace_app%26utm_medium%3Dandroid_app%26utm_term%3Dsettings%26utm_campaign%3Dsettings";
                amazonAppURI = "http://www.amazon.com/gp/mas/dl/android?p=com.dalnolor.babytoy";
                samsungAppURI = "samsungapps://ProductDetail/com.dalnolor.babytoy";
                Utility.trackPageView("/BabyToyFromPlugins", PluginActivity.this);
            }

            // The store choice overrides the button choice: on Amazon or Samsung builds the Play
            // market link is discarded. A null appMarket throws here and is only logged.
            if (Utility.appMarket.equals("amazon_market")) {
                appURI = amazonAppURI;

            } else if (Utility.appMarket.equals("samsung_market")) {
                appURI = samsungAppURI;
            }

            // If no app can handle the link, startActivity throws and the error is only logged.
            Intent inviteIntent = new Intent(Intent.ACTION_VIEW);
            inviteIntent.setData(Uri.parse(appURI));
            startActivity(inviteIntent);
        } catch (Exception e) {
            Utility.logError("imgBtnClickHandler", "PluginActivity", e);
        }
    }

    public void plugInClickHandler(View v) {
        try {
            TextView www = (TextView) v;
            // With no matching view, the Play publisher search opens, or the kidsvideoplayer page
            // on the Amazon and Samsung stores.
            String appURI = "market://search?q=pub:dalnolor";
            String samsungAppPrefix = "samsungapps://ProductDetail/";
            String amazonAppPrefix = "http://www.amazon.com/gp/mas/dl/android?p=";
            String samsungAppURI = samsungAppPrefix + "com.dalnolor.kidsvideoplayer";
            String amazonAppURI = amazonAppPrefix + "com.dalnolor.kidsvideoplayer";

            if (www != null) {
                Utility.logVerbose("APP URI::" + www.getId(), "PluginActivity");
                // Each title shares a case with its description, so tapping either opens the same
                // app. In each case the chosen package is whitelisted in the service before the
                // store opens.
                switch (www.getId()) {
                    case R.id.textViewKPV:
                    case R.id.textViewKPVDesc:
                        appURI = "market://details?id=com.dalnolor.kidspictureviewer" + "&referrer=utm_source%3Dkidsplace_app%26utm_medium%3Dandroid_app%26utm_term%3Dplugin%26utm_campaign%3Dplugin";
                        amazonAppURI = amazonAppPrefix + "com.dalnolor.kidspictureviewer";
                        Utility.trackPageView("/KPVInstallFromPlugins", PluginActivity.this);
                        ZentaZaService.addToWhiteList("com.dalnolor.kidspictureviewer");
                        break;
                    case R.id.textViewKPSB:
                    case R.id.textViewKPSBDesc:
                        appURI = "market://details?id=com.dalnolor.kidsafebrowser" + "&referrer=utm_source%3Dkidsplace_app%26utm_medium%3Dandroid_app%26utm_term%3Dplugin%26utm_campaign%3Dplugin";
                        amazonAppURI = amazonAppPrefix + "com.dalnolor.kidsafebrowser";
                        Utility.trackPageView("/KPSBInstallFromPlugins", PluginActivity.this);
                        ZentaZaService.addToWhiteList("com.dalnolor.kidsafebrowser");
                        Utility.logVerbose("APP URI::1" + appURI, "PluginActivity");
                        break;
                    case R.id.textViewKPVN:
                    case R.id.textViewKPVNDesc:
                        appURI = "market://details?id=com.dalnolor.safebrowsingvpn" + "&referrer=utm_source%3Dkidsplace_app%26utm_medium%3Dandroid_app%26utm_term%3Dplugin%26utm_campaign%3Dplugin";
                        amazonAppURI = amazonAppPrefix + "com.dalnolor.safebrowsingvpn";
                        Utility.trackPageView("/KPVNInstallFromPlugins", PluginActivity.this);
                        ZentaZaService.addToWhiteList("com.dalnolor.safebrowsingvpn");
                        break;
                    case R.id.textViewKVP:
                    case R.id.textViewKVPDesc:
                        // This case keeps the kidsvideoplayer Amazon link set at the top of the
                        // method.
                        appURI = "market://details?id=com.dalnolor.kidsvideoplayer" + "&referrer=utm_source%3Dkidsplace_app%26utm_medium%3Dandroid_app%26utm_term%3Dplugin%26utm_campaign%3Dplugin";
                        Utility.trackPageView("/KidsVideoPlayerInstallFromPlugins", PluginActivity.this);
                        ZentaZaService.addToWhiteList("com.dalnolor.kidsvideoplayer");
                        break;

                    default:
                        Utility.logVerbose("APP URI::default" + appURI, "PluginActivity");
                        break;
                }
            }
            // Same store override as in imgBtnClickHandler, applied after the switch so it also
            // covers the default case.
            if (Utility.appMarket.equals("amazon_market")) {
                appURI = amazonAppURI;
            } else if (Utility.appMarket.equals("samsung_market")) {
                appURI = samsungAppURI;
            }
            Utility.logVerbose("APP URI::" + appURI, "PluginActivity");

            Intent inviteIntent = new Intent(Intent.ACTION_VIEW);
            inviteIntent.setData(Uri.parse(appURI));
            startActivity(inviteIntent);

        } catch (Exception e) {
            Utility.logError("btnClickHandler", "PluginActivity", e);
        }

    }
}

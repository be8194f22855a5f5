/*
 * Shows the purchase screen, which offers subscription and lifetime plans and, when the free tab
 * is enabled, a free or trial tab. onCreate reads prices, purchase JSON and the onboarding flag
 * from the launching intent, fills the views and builds the tabs. onResume then calls
 * refreshLicenseStatus on every return, which picks the subtitle, the visible tab and the license
 * buttons from the current license state. Buy buttons pass a SKU on to LicenseStatusActivity.
 * During onboarding, skip, continue and back all lead to PinRecoveryActivity instead of simply
 * closing.
 */
package com.dalnolor.zentaza.inapp;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.google.android.material.tabs.TabLayout;
import com.dalnolor.zentaza.ApplyLicenseTask;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.PinRecoveryActivity;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.ui.AlertDialogFragment;
import com.dalnolor.zentaza.ui.BaseActivity;
import com.dalnolor.zentaza.ui.TrialManager;
import com.dalnolor.zentaza.utils.ExtendDaysHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Tab indexes depend on reverseLayout: when it is set the tabs are free or trial (0), subscription
 * (1) and lifetime (2); otherwise there are only subscription (0) and lifetime (1).
 */
public class PremiumFeatureExplainActivityNew extends BaseActivity {

    /**
     * These price fields are static, so every instance shares them and each onCreate overwrites
     * them with the extras of the newest launching intent.
     */
    protected static String monthlySubPrice;
    protected static String yearlySubPrice;
    protected static String lifetimePrice;
    /**
     * Amounts are used only for the yearly discount percentage, not for display.
     */
    protected static Double monthlyAmount;
    protected static Double yearlyAmount;
    /**
     * Holds the default until startPurchase assigns a SKU; a click from a view other than the two
     * buy buttons sends whatever value is stored here.
     */
    private String sku = "com.dalnolor.zentaza.subscription.yearly.d";
    /**
     * Null means the extra was absent; refreshLicenseStatus uses non-null values to choose the
     * subtitle and the tab.
     */
    private String subscriptionJson = null;
    private String lifetimeJson = null;
    /**
     * Set only from the IS_ONBOARDING_FLOW extra; it changes the tab labels, the skip, continue
     * and back targets, the preference written in onStart and the subtitle logic.
     */
    private boolean onboardingFlow = false;
    private TextView yearlyDiscountText;
    private TextView titleText;
    private ImageView labelImage;
    private TextView subscriptionPrice;
    private TextView lifetimePriceView;
    private TextView conversionText;
    private TextView descText;
    private TextView yearlyNote;
    private TextView monthlyNote;
    LinearLayout pinButtonBar;
    TabLayout tabLayout;
    private int textColor;
    private int toolbarColor;
    private FrameLayout subscriptionFrame, lifetimeFrame, freeTabFrame;
    private Button applyLicenseButton, skipButton, continueButton;
    private Button activateTrialButton;
    private LinearLayout applyLicenseLayout;
    private LinearLayout activateTrialLayout;
    private TextView subtitleText;
    private Switch planSwitch;
    /**
     * Copied from Utility.isFreeTabEnabled; it decides whether a third tab exists and therefore
     * how tab positions map to frames.
     */
    private boolean reverseLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The layout is set before BaseActivity.onCreate runs, and every findViewById below
        // depends on it being in place.
        setContentView(R.layout.premium_feature_explain_final);
        super.onCreate(savedInstanceState);

        textColor = ContextCompat.getColor(this, R.color.kpsb_textColor);
        toolbarColor = ContextCompat.getColor(this, R.color.kpsb_toolbar_color);

        yearlyNote = (TextView) findViewById(R.id.tv_yr_sub_note);
        monthlyNote = (TextView) findViewById(R.id.tv_mo_sub_note);
        tabLayout = (TabLayout) findViewById(R.id.tabLayout_purchase);
        planSwitch = (Switch) findViewById(R.id.plan_switch);
        LinearLayout switchLaout = (LinearLayout) findViewById(R.id.linearSwitch);
        labelImage = (ImageView) findViewById(R.id.img_lable);
        subscriptionPrice = (TextView) findViewById(R.id.tv_price_subscription);
        lifetimePriceView = (TextView) findViewById(R.id.tv_price_lifetime);
        conversionText = (TextView) findViewById(R.id.tvConversionSub);
        descText = (TextView) findViewById(R.id.tvDescSub);
        subtitleText = (TextView) findViewById(R.id.license_screen_subtitle);
        subscriptionFrame = (FrameLayout) findViewById(R.id.Subscription);
        lifetimeFrame = (FrameLayout) findViewById(R.id.Lifetime);
        freeTabFrame = (FrameLayout) findViewById(R.id.FreeTab);
        applyLicenseButton = (Button) findViewById(R.id.btn_applyLicenseToServer);
        skipButton = (Button) findViewById(R.id.skipButton);
        continueButton = (Button) findViewById(R.id.btn_continue);
        activateTrialButton = (Button) findViewById(R.id.btnActivateTrial);
        pinButtonBar = findViewById(R.id.manage_pin_vg_btn_bar);
        yearlyDiscountText = (TextView) findViewById(R.id.tv_1yr_sub_disc);
        titleText = (TextView) findViewById(R.id.license_screen_title);
        applyLicenseLayout = (LinearLayout) findViewById(R.id.applyLicense);
        activateTrialLayout = (LinearLayout) findViewById(R.id.linearActivateTrial);


        // A missing extra leaves the string price null, and the matching view then keeps its
        // layout text.
        lifetimePrice = getIntent().getStringExtra("EXTRA_PRICE");
        monthlySubPrice = getIntent().getStringExtra("EXTRA_PRICE_MO_A_SUB");
        yearlySubPrice = getIntent().getStringExtra("EXTRA_PRICE_Y_A_SUB");
        // Defaults apply only when the extra is missing; with 0.99 and 4.99 the yearly discount
        // works out to 58%.
        monthlyAmount = getIntent().getDoubleExtra("EXTRA_PRICE_MO_A_SUB_AMOUNT", 0.99);
        yearlyAmount = getIntent().getDoubleExtra("EXTRA_PRICE_Y_A_SUB_AMOUNT", 4.99);
        reverseLayout = Utility.isFreeTabEnabled(this);
        try {
            Bundle bundle = getIntent().getExtras();
            // The flag counts only when the extras bundle exists and holds the key as true; any
            // other case keeps the normal purchase flow.
            onboardingFlow = (bundle != null && bundle.containsKey("IS_ONBOARDING_FLOW") && bundle.getBoolean("IS_ONBOARDING_FLOW", false));
            if (onboardingFlow) {
                // Onboarding users never see the apply-license row, and the trial row appears only
                // while a trial is still available.
                applyLicenseLayout.setVisibility(View.GONE);
                if (Utility.isTrialAvailable(this))
                    activateTrialLayout.setVisibility(View.VISIBLE);
                else
                    activateTrialLayout.setVisibility(View.GONE);
            }
            if (bundle != null && bundle.getString("BUNDLE_SUB_JSON") != null)
                subscriptionJson = bundle.getString("BUNDLE_SUB_JSON");
            if (bundle != null && bundle.getString("BUNDLE_LIFETIME_JSON") != null)
                lifetimeJson = bundle.getString("BUNDLE_LIFETIME_JSON");

            if (yearlySubPrice != null) {
                subscriptionPrice.setText(yearlySubPrice);
            }
            if (lifetimePrice != null) {
                lifetimePriceView.setText(lifetimePrice);
            }
            // Both buy buttons pass the switch state, but startPurchase reads it only for the
            // subscription button.
            findViewById(R.id.btn_buy_sub).setOnClickListener(view -> startPurchase(view, planSwitch.isChecked()));
            findViewById(R.id.btn_buy_lifetime).setOnClickListener(view -> startPurchase(view, planSwitch.isChecked()));
            // Sets the initial yearly presentation, the same one the switch listener applies when
            // checked, so the screen starts on the yearly plan whenever a yearly price was
            // supplied.
            if (yearlySubPrice != null) {
                subscriptionPrice.setText(yearlySubPrice);
                descText.setText(R.string.yearly);
                yearlyDiscountText.setVisibility(View.VISIBLE);
                labelImage.setVisibility(View.VISIBLE);
                conversionText.setText(getString(R.string.charge_per_year, yearlySubPrice));
                monthlyNote.setTextColor(textColor);
                yearlyNote.setTextColor(toolbarColor);
                try {
                    // Worked example with the defaults: originalYear = 12 × 0.99 = 11.88; 4.99 ×
                    // 100 / 11.88 ≈ 42.0, which rounds to 42, so offset = 100 − 42 = 58 and the
                    // label shows "58%".
                    double originalYear = 12 * monthlyAmount;
                    int offset = 100 - (int) Math.round(((yearlyAmount * 100) / originalYear));
                    yearlyDiscountText.setText(getString(R.string.premium_feature_yr_off_txt, offset + "%"));
                } catch (Exception ex) {
                    Utility.logError("Failed to get discount", "PurchaseScreenActivity", ex);
                }


            }
            planSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Checked means yearly. Every view is reset here because the monthly branch
                    // below hid or recoloured them.
                    if (isChecked) {
                        if (yearlySubPrice != null) {
                            subscriptionPrice.setText(yearlySubPrice);
                        }
                        descText.setText(R.string.yearly);
                        yearlyDiscountText.setVisibility(View.VISIBLE);
                        labelImage.setVisibility(View.VISIBLE);
                        conversionText.setText(getString(R.string.charge_per_year, yearlySubPrice));
                        monthlyNote.setTextColor(textColor);
                        yearlyNote.setTextColor(toolbarColor);
                        Utility.trackEvent("PurchaseScreen_checked_annually", PremiumFeatureExplainActivityNew.this);
                    } else {
                        try {
                            // Without a monthly price the unchecked state changes nothing, so the
                            // views keep showing the yearly plan.
                            if (monthlySubPrice != null) {
                                subscriptionPrice.setText(getString(R.string.disc_per_month, monthlySubPrice));
                                descText.setText(R.string.monthly);
                                yearlyDiscountText.setVisibility(View.GONE);
                                labelImage.setVisibility(View.GONE);
                                conversionText.setText(getString(R.string.charge_per_month, monthlySubPrice));
                                yearlyNote.setTextColor(textColor);
                                monthlyNote.setTextColor(toolbarColor);
                                Utility.trackEvent("PurchaseScreen_checked_monthly", PremiumFeatureExplainActivityNew.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            if (onboardingFlow) {
                // The flag goes to Utility once per onboarding launch, and the PIN button bar is
                // shown only in that flow.
                Utility.setOnboardingPurchaseFlag(this, true);
                pinButtonBar.setVisibility(LinearLayout.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Utility.logError("error getting sku", "PurchaseScreenActivity");
        }
        // Create free trial tab
        if (reverseLayout) {
            // Onboarding labels the first tab Free and the normal flow labels it trial; both sit
            // at position 0.
            if (onboardingFlow) {
                TabLayout.Tab freeTab = tabLayout.newTab();
                freeTab.q(R.string.Free);
                tabLayout.c(freeTab);
            } else {
                TabLayout.Tab trialTab = tabLayout.newTab();
                trialTab.q(R.string.trial);
                tabLayout.c(trialTab);
            }
        }

        // Create Subscription tab
        TabLayout.Tab subscriptionTab = tabLayout.newTab();
        subscriptionTab.q(R.string.Subscription);
        tabLayout.c(subscriptionTab);

        // Create Lifetime tab
        TabLayout.Tab lifetimeTab = tabLayout.newTab();
        lifetimeTab.q(R.string.Lifetime);
        tabLayout.c(lifetimeTab);

        // Add selection listener
        tabLayout.b(new TabLayout.e_2() {
            @Override
            public void c(TabLayout.Tab tab) {
                Utility.trackEvent("Purchase_Tab_Change", PremiumFeatureExplainActivityNew.this);
                int position = tab.f();
                // The index goes straight to showTabContent, so it must match the order tabs were
                // added above, with the free or trial tab first only when reverseLayout is set.
                showTabContent(position);
            }

            @Override
            public void a(TabLayout.Tab tab) {
            }

            @Override
            public void b(TabLayout.Tab tab) {
            }
        });

        // A configured title replaces the default purchaseLicense string unless it is empty.
        if (!Utility.getPurchaseScreenTitle(getApplicationContext()).equalsIgnoreCase(""))
            titleText.setText(Utility.getPurchaseScreenTitle(getApplicationContext()));
        else
            titleText.setText(getResources().getString(R.string.purchaseLicense));

        skipButton.setOnClickListener(this::onSkipClicked);

        continueButton.setOnClickListener(this::onContinueClicked);


    }

    /**
     * Skip and continue behave the same; continue only adds an analytics event.
     */
    private void onSkipClicked(View view) {
        if (onboardingFlow) {
            openPinRecovery();
        } else {
            PremiumFeatureExplainActivityNew.this.finish();
        }
    }

    private void onContinueClicked(View view) {
        Utility.trackEvent("Purchase_continue_clicked", PremiumFeatureExplainActivityNew.this);
        if (onboardingFlow) {
            openPinRecovery();
        } else {
            PremiumFeatureExplainActivityNew.this.finish();
        }
    }

    /**
     * Finishing right after the start keeps this screen off the back stack, so back from PIN
     * recovery does not return here.
     */
    private void openPinRecovery() {
        startActivity(new Intent(getApplicationContext(), PinRecoveryActivity.class));
        finish();
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The seen flag is written on every start of an onboarding launch, and apply() saves it
        // asynchronously.
        if (onboardingFlow) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean("PREFERENCE_PURCHASE_INFO_SEEN", true);
            editor.apply();
        }
    }

    /**
     * The chosen SKU goes to LicenseStatusActivity under BUNDLE_SKU_KEY. The SKU is stored in the
     * field, so later calls from unknown views reuse it.
     */
    public void startPurchase(View v, boolean isYearly) {
        try {
            ZentaZaService.onPurchaseStarted();
            Intent intent = new Intent(this, LicenseStatusActivity.class);
            Bundle bundle = new Bundle();
            // Lifetime ignores isYearly. For the subscription button, checked selects the yearly
            // SKU and the break skips the monthly assignment; unchecked falls through to the
            // monthly SKU.
            switch (v.getId()) {
                case R.id.btn_buy_lifetime:
                    sku = Utility.getLifetimeSku(getApplicationContext());
                    Utility.trackEvent("ClickedSKU" + sku, this);
                    break;
                case R.id.btn_buy_sub:
                    if (isYearly) {
                        sku = Utility.getYearlySku(getApplicationContext());
                        Utility.trackEvent("PurchaseScreen_yr_clicked", this);
                        break;
                    }
                    sku = Utility.getMonthlySku(getApplicationContext());
                    Utility.trackEvent("PurchaseScreen_mo_clicked", this);
                    break;
                default:
                    break;
            }
            bundle.putString("BUNDLE_SKU_KEY", sku);
            intent.putExtras(bundle);
            startActivity(intent);
            Utility.trackEvent("/purchaseItemClicked", this);
        } catch (Exception e) {
        }
    }


    /**
     * Position must be an existing tab: 0 to 2 with reverseLayout, 0 to 1 without it, or getTabAt
     * returns null. The content is switched before the tab itself is acted on.
     */
    public void selectTab(int position) {
        showTabContent(position);
        tabLayout.getTabAt(position).k();

    }

    /**
     * Each case sets all three frames, so the last call alone decides what is visible. For
     * example, position 1 without reverseLayout shows lifetime and gives the second tab the
     * right-selected drawable.
     */
    public void showTabContent(int position) {
        switch (position) {

            case 0:
                if (reverseLayout) {
                    freeTabFrame.setVisibility(View.VISIBLE);
                    subscriptionFrame.setVisibility(View.GONE);
                    lifetimeFrame.setVisibility(View.GONE);
                } else {
                    freeTabFrame.setVisibility(View.GONE);
                    subscriptionFrame.setVisibility(View.VISIBLE);
                    lifetimeFrame.setVisibility(View.GONE);
                }
                setTabBackgrounds(R.drawable.left_tab_selected, R.drawable.center_tab_unselected, R.drawable.right_tab_unselected);
                break;

            case 1:
                if (reverseLayout) {
                    freeTabFrame.setVisibility(View.GONE);
                    subscriptionFrame.setVisibility(View.VISIBLE);
                    lifetimeFrame.setVisibility(View.GONE);
                    setTabBackgrounds(R.drawable.left_tab_unselected, R.drawable.center_tab_selected, R.drawable.right_tab_unselected);
                } else {
                    freeTabFrame.setVisibility(View.GONE);
                    subscriptionFrame.setVisibility(View.GONE);
                    lifetimeFrame.setVisibility(View.VISIBLE);
                    setTabBackgrounds(R.drawable.left_tab_unselected, R.drawable.center_tab_unselected, R.drawable.right_tab_selected);
                }
                break;

            // Lifetime tab
            case 2:
                // Case 2 only occurs with reverseLayout, because without it no third tab exists.
                freeTabFrame.setVisibility(View.GONE);
                subscriptionFrame.setVisibility(View.GONE);
                lifetimeFrame.setVisibility(View.VISIBLE);
                setTabBackgrounds(R.drawable.left_tab_unselected, R.drawable.center_tab_unselected, R.drawable.right_tab_selected);
        }
    }

    //Helper function to set the drawables on each tab button
    private void setTabBackgrounds(int drawable1, int drawable2, int drawable3) {
        // The first child of the TabLayout is treated as the strip that holds one view per tab, in
        // the order the tabs were added.
        ViewGroup tabStrip = (ViewGroup) tabLayout.getChildAt(0);
        View tabFree = null;
        View tabSubscription = null;
        View tabLifetime = null;
        // Without reverseLayout there are only two tab views, so drawable2 (the centre drawable)
        // is ignored and the second tab takes drawable3, the right-edge shape.
        if (reverseLayout) {
            tabFree = tabStrip.getChildAt(0);
            tabSubscription = tabStrip.getChildAt(1);
            tabLifetime = tabStrip.getChildAt(2);
        } else {
            tabSubscription = tabStrip.getChildAt(0);
            tabLifetime = tabStrip.getChildAt(1);
        }
        if (reverseLayout) {
            if (tabFree != null) {
                // Padding is zeroed after each background so the drawable fills the whole tab
                // view.
                ViewCompat.setBackground(tabFree, AppCompatResources.getDrawable(tabFree.getContext(), drawable1));
                ViewCompat.setPaddingRelative(tabFree, 0, 0, 0, 0);
            }

            if (tabSubscription != null) {
                ViewCompat.setBackground(tabSubscription, AppCompatResources.getDrawable(tabSubscription.getContext(), drawable2));
                ViewCompat.setPaddingRelative(tabSubscription, 0, 0, 0, 0);
            }

            if (tabLifetime != null) {
                ViewCompat.setBackground(tabLifetime, AppCompatResources.getDrawable(tabLifetime.getContext(), drawable3));
                ViewCompat.setPaddingRelative(tabLifetime, 0, 0, 0, 0);
            }
        } else {
            if (tabSubscription != null) {
                ViewCompat.setBackground(tabSubscription, AppCompatResources.getDrawable(tabSubscription.getContext(), drawable1));
                ViewCompat.setPaddingRelative(tabSubscription, 0, 0, 0, 0);
            }

            if (tabLifetime != null) {
                ViewCompat.setBackground(tabLifetime, AppCompatResources.getDrawable(tabLifetime.getContext(), drawable3));
                ViewCompat.setPaddingRelative(tabLifetime, 0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // During onboarding, back moves forward to PIN recovery instead of closing the screen.
        if (onboardingFlow) {
            openPinRecovery();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Updates the subtitle, the selected tab and the license buttons from the current license state.
     */
    private void refreshLicenseStatus() {

        // This default selection is often replaced by later selectTab calls in this method; the
        // final call decides the visible tab.
        if (reverseLayout) {
            selectTab(0);
        } else {
            selectTab(1);
        }

        if (onboardingFlow) {
            // Onboarding always lands on position 1, which is subscription with reverseLayout and
            // lifetime without it.
            selectTab(1);
            String trial_exp_date_text = null;
            trial_exp_date_text = TrialManager.getInstance().getStatusText(this);
            // A nonzero activation time means a trial was already started, so the button is
            // disabled to prevent a second activation.
            if (TrialManager.getInstance().getActivationTime() > 0) {
                activateTrialButton.setEnabled(false);
            }
            subtitleText.setText(trial_exp_date_text);

        } else {
            // The apply-license row starts hidden on every refresh, and only the checks below can
            // show it again.
            applyLicenseLayout.setVisibility(View.GONE);
            // A non-negative day count takes the license-date branch; a negative one falls to the
            // trial and purchase checks further down.
            if (Utility.getLicenseDaysLeft(getApplicationContext()) >= 0) {
                String daysLeft = "" + Utility.getLicenseDaysLeft(getApplicationContext());
                Calendar c = Calendar.getInstance();
                // Example: 30 days left adds 30 days to today, and the result is formatted as a
                // full locale date for the end-date subtitle.
                c.add(Calendar.DAY_OF_YEAR, Integer.parseInt(daysLeft));

                String endDate = SimpleDateFormat.getDateInstance(SimpleDateFormat.FULL).format(c.getTime());
                // The subtitle checks run in order: a valid subscription JSON, then an invalid one
                // (which shows the end date), then an active license, then a purchased license,
                // and otherwise the subscription tab is selected.
                if (subscriptionJson != null && Utility.isSubscriptionValid(subscriptionJson)) {
                    String title = getString(R.string.subscription) + getString(R.string.active);
                    subtitleText.setText(title);
                    // A valid subscription that is not yet active as a license offers the
                    // apply-license button.
                    if (!Utility.isLicenseActive(getApplicationContext())) {
                        applyLicenseLayout.setVisibility(View.VISIBLE);
                        applyLicenseButton.setOnClickListener(PremiumFeatureExplainActivityNew.this::applyLicenseToServer);
                    }
                } else if (subscriptionJson != null && !Utility.isSubscriptionValid(subscriptionJson)) {
                    String title = getResources().getString(R.string.license_end_date) + endDate;
                    subtitleText.setText(title);
                } else if (Utility.isLicenseActive(getApplicationContext())) {
                    String title = getResources().getString(R.string.subscription) + getResources().getString(R.string.active);
                    subtitleText.setText(title);
                } else if (Utility.isLicensePurchased(getApplicationContext())) {
                    String title = getResources().getString(R.string.purchaseTitle);
                    subtitleText.setText(title);
                    if (reverseLayout) {
                        selectTab(2);
                    } else {
                        selectTab(1);
                    }
                } else {
                    selectTab(0);
                }
                // This runs after the chain above, so the purchase JSON overrides its tab choice:
                // subscription JSON selects the subscription tab, and lifetime JSON selects the
                // lifetime tab and resets the subtitle.
                if (subscriptionJson != null) {
                    if (reverseLayout) {
                        selectTab(1);
                    } else {
                        selectTab(0);
                    }
                } else if (lifetimeJson != null) {
                    String title = getResources().getString(R.string.purchaseTitle);
                    subtitleText.setText(title);
                    if (reverseLayout) {
                        selectTab(2);
                    } else {
                        selectTab(1);
                    }
                }
            } else {
                String trial_exp_date_text = null;
                // Here no days remain, so the subtitle shows an active license, a purchase, or
                // else the trial status, with the tab chosen to match.
                if (Utility.isLicenseActive(getApplicationContext())) {
                    trial_exp_date_text = getResources().getString(R.string.subscription) + getResources().getString(R.string.active);
                    subtitleText.setText(trial_exp_date_text);
                } else if (Utility.isLicensePurchased(getApplicationContext())) {
                    trial_exp_date_text = getResources().getString(R.string.purchaseTitle);
                    if (reverseLayout) {
                        selectTab(2);
                    } else {
                        selectTab(1);
                    }
                } else {
                    trial_exp_date_text = TrialManager.getInstance().getStatusText(this);
                    if (TrialManager.getInstance().getActivationTime() > 0) {
                        activateTrialButton.setEnabled(false);
                    }
                    if (reverseLayout) {
                        selectTab(1);
                    } else {
                        selectTab(0);
                    }
                }
                // Null here is impossible, because every branch above assigns the text before it
                // is shown.
                subtitleText.setText(trial_exp_date_text);
            }
            // This check can show the apply-license row even when the branches above left it
            // hidden.
            if (Utility.isLicenseActive(getApplicationContext()) && Utility.canApplyLicense(getApplicationContext())) {
                applyLicenseLayout.setVisibility(View.VISIBLE);
                applyLicenseButton.setOnClickListener(PremiumFeatureExplainActivityNew.this::applyLicenseToServer);
            }

            View btyNowView = findViewById(R.id.layout_buy_sub);
            // A valid subscription hides the buy-now section so the user cannot subscribe again.
            if (subscriptionJson != null && Utility.isSubscriptionValid(subscriptionJson)) {
                btyNowView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Without an active voucher name nothing is sent and a toast explains the error; the toast is
     * skipped if the activity is finishing.
     */
    public void applyLicenseToServer(View view) {
        try {
            String license = Utility.getActiveVoucherName(this);
            if (license != null) {
                ApplyLicenseTask licenseTask = new ApplyLicenseTask(getApplicationContext(), license);
                // The task is started with three null parameters, so everything it needs comes
                // from the context and license given to its constructor.
                licenseTask.execute(null, null, null);
            } else {
                if (!this.isFinishing())
                    Toast.makeText(getApplicationContext(), R.string.license_error_message, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Utility.logError("Apply to server resulted in exception", "PurchaseScreenActivity", e);
        }

    }

    /**
     * Closes the screen without any other step.
     */
    public void btnClickHandler(View v) {

        finish();

    }

    /**
     * Runs 2 seconds after activateTrial. freeTrial is called again first; if activateTrial has
     * recorded a nonzero activation time, that call takes the status branch instead of starting a
     * second trial.
     */
    private void onTrialActivated(View v, ProgressDialog progressDialog) {
        freeTrial(v);
        // The dialog is dismissed only if it is still showing, since it may already be gone by the
        // time the delayed call runs.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        activateTrialButton.setEnabled(false);

        // The result of extending the days is only logged, either way; it does not change the UI.
        ExtendDaysHelper.extendDays(PremiumFeatureExplainActivityNew.this, readExendDays -> {
            if (readExendDays) {
                Utility.logVerbose("ExtendDaysSuccess", "PurchaseScreenActivity");
            } else {
                Utility.logVerbose("ExtendDaysFailure", "PurchaseScreenActivity");

            }
        });
    }

    public void freeTrial(View v) {
        Utility.trackEvent("Purchase_trial_clicked", PremiumFeatureExplainActivityNew.this);
        try {
            long trialPeriod = TrialManager.getInstance().getActivationTime();
            // Zero activation time means no trial was started yet, and only then is a new trial
            // attempted.
            if (trialPeriod == 0) {
                // Activation needs the external storage write permission. Without it, a request is
                // made with code 9954, which onRequestPermissionsResult checks for.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (!this.isFinishing()) {
                        // The progress dialog and the activation are skipped while the activity is
                        // finishing, so no dialog is attached to a closing window.
                        ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.home_title), getString(R.string.premium_trial_license));
                        TrialManager.getInstance().activateTrial();
                        // The view and the dialog are captured here so the delayed callback can
                        // close the same dialog.
                        new Handler().postDelayed(() -> onTrialActivated(v, progressDialog), 2 * 1000);
                    }
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 9954);
                }
            } else {
                // An already-started trial gets its status text in a dialog instead of being
                // activated again.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.k(TrialManager.getInstance().getStatusText(this));
                builder.r(android.R.string.ok, null);
                AlertDialogFragment.newInstance(builder.a()).k2(getSupportFragmentManager(), null);
            }
        } catch (Exception e) {
            Utility.logError("freeTrial Error: ", "PurchaseScreenActivity", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The permission is checked again rather than read from grantResults. If granted, the
        // trial flow restarts with a null view, which freeTrial only passes along.
        if (requestCode == 9954) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                freeTrial(null);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.j(R.string.trial_perm_error);
                builder.l(android.R.string.cancel, null);
                // The confirm button opens this app's details screen in system settings so the
                // user can grant the permission by hand.
                builder.r(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", PremiumFeatureExplainActivityNew.this.getPackageName(), null));
                        try {
                            // If no activity handles the settings intent, the exception is
                            // swallowed and nothing happens.
                            PremiumFeatureExplainActivityNew.this.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                        }
                    }
                });

                AlertDialogFragment.newInstance(builder.a()).k2(getSupportFragmentManager(), "");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // License state is rebuilt on every resume, so returning from the purchase or trial flows
        // shows the current status.
        refreshLicenseStatus();
        Utility.trackEvent("LicenseStatusPage", this);
    }

    /**
     * Records the click and then hands the policy link and its string resource to LinkOpener; any
     * failure is only logged.
     */
    public void showCancellationPolicy(View view) {
        try {
            Utility.trackEvent("KP Cancellation Policy button clicked", PremiumFeatureExplainActivityNew.this);
            final String cancellation_policy_link = "https://vendor.example/subscription-cancellation-policy/";
            LinkOpener.openLink(this, cancellation_policy_link, R.string.cancellation_policy);

        } catch (Exception e) {
            Utility.logError("Cancellation error: ", "PurchaseScreenActivity", e);
        }
    }
}

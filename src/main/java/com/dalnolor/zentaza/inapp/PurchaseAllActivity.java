/*
 * Shows a purchase screen with a swipeable pager of three plan cards (suite, card 1 and a free
 * card) above a monthly/yearly/lifetime tab row, and starts the license-status activity for the
 * chosen plan. onCreate reads prices, Fdd prices, owned-plan JSON strings and flow flags from the
 * intent. After that, the card index (storeIndex) and the tab index (billingPeriod) pick SKUs and
 * prices out of parallel arrays. Each card change runs applyPlanColors, which recolors the screen,
 * strikes out features through updateTabStyles and finally sets the button, label and tab-lock
 * state in updateButtonState. onResume re-derives license state and repositions pager and tabs,
 * while a countdown to 23:59 and a trial flow with a delayed license extension run alongside.
 */
package com.dalnolor.zentaza.inapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import app.insets.EdgeToEdgeHelper;
import app.insets.LicenseServerClient;

import com.google.android.material.tabs.TabLayout;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.account.RemoteConfigFetcher;

import app.base.DialogWrapperFragment;
import app.base.KidsLauncherActionBarActivity;
import app.base.TrialManager;


/**
 * Activity that is also the click listener for every tappable view wired in onCreate. The pager
 * listener, the tab listener and onResume all read and write the same fields, so storeIndex and
 * billingPeriod must stay in step with what the pager and the tab row actually show.
 */
public class PurchaseAllActivity extends KidsLauncherActionBarActivity implements View.OnClickListener {
    private TabLayout purchaseTabs;
    private ViewPager cardPager;
    private LinearLayout topBackground;
    private AppCompatButton buyButton;
    private TextView freeFeaturesButton;
    private TextView premiumFeaturesButton;
    private TextView safeBrowserButton;
    private TextView remoteControlButton;
    private TextView freeFeaturesTag;
    private TextView premiumFeaturesTag;
    private TextView safeBrowserTag;
    private TextView remoteControlTag;
    private LinearLayout premiumFeaturesList;
    private LinearLayout safeBrowserPluginLayout;
    private LinearLayout remoteControlPluginLayout;
    private TextView freeTrialText;
    private TextView getTrialButton;
    private LinearLayout freeList;
    private LinearLayout premiumList;
    private LinearLayout safeBrowserList;
    private LinearLayout remoteControlList;
    private AppCompatImageView premiumIcon1;
    private AppCompatImageView premiumIcon2;
    private AppCompatImageView premiumIcon3;
    private AppCompatImageView premiumIcon4;
    private AppCompatImageView safeBrowserIcon1;
    private AppCompatImageView safeBrowserIcon2;
    private AppCompatImageView safeBrowserIcon3;
    private AppCompatImageView safeBrowserIcon4;
    private AppCompatImageView remoteControlIcon1;
    private AppCompatImageView remoteControlIcon3;
    private AppCompatImageView remoteControlIcon4;
    private TextView premiumTitle1;
    private TextView premiumDesc1;
    private TextView premiumTitle2;
    private TextView premiumDesc2;
    private TextView premiumTitle3;
    private TextView premiumDesc3;
    private TextView premiumTitle4;
    private TextView premiumDesc4;
    private TextView safeBrowserTitle1;
    private TextView safeBrowserDesc1;
    private TextView safeBrowserTitle2;
    private TextView safeBrowserDesc2;
    private TextView safeBrowserTitle3;
    private TextView safeBrowserDesc3;
    private TextView safeBrowserTitle4;
    private TextView safeBrowserDesc4;
    private TextView remoteControlTitle1;
    private TextView remoteControlDesc1;
    private TextView remoteControlTitle3;
    private TextView remoteControlDesc3;
    private TextView remoteControlTitle4;
    private TextView remoteControlDesc4;
    private TextView currentlyActiveText;
    private TextView privacyPolicyLink;
    private AppCompatImageView backArrow;
    /**
     * SKU handed to the purchase activity. launchPurchase overwrites it only for cards 0 and 1; on
     * any other card index the previous value is sent, which at first is this literal.
     */
    private String selectedSku = "zentaza.subscription.yearly.f";
    /**
     * Owned-plan JSON strings from the intent, where null means the plan was not passed. The card
     * choice and the button logic read a non-null value as "plan owned". updateLicenseStatus nulls
     * all four when a license with a product id exists.
     */
    private String subJson = null;
    private String lifetimeJson = null;
    private String suiteSubJson = null;
    private String suiteLifetimeJson = null;
    /**
     * Onboarding mode turns the free card's button into a Continue that finishes the screen, and
     * it suppresses every trial offer.
     */
    private boolean onboardingFlow = false;
    /**
     * When true, updateLicenseStatus always opens the suite card, even when a license is present.
     */
    private boolean upgradeFlow = false;

    /**
     * Display price strings per period for card 1. They are null when the extra is missing, and
     * getSelectedPrice and updateExpiresVisibility then treat them as "no price".
     */
    private String kidsplayLifetimePrice;
    private String kidsplayMonthlyPrice;
    private String kidsplayYearlyPrice;
    /**
     * Fdd variants of the card 1 prices. A non-empty value shows the countdown, and pickLowerPrice
     * weighs it against the regular price.
     */
    private String kidsplayLifetimePriceFdd;
    private String kidsplayMonthlyPriceFdd;
    private String kidsplayYearlyPriceFdd;
    private Double lifetimeAmount;
    private Double monthlyAmount;
    private Double yearlyAmount;
    private int billingPeriod = 0; // 0 -> monthly , 1-> yearly, 2 -> lifetime
    private int storeIndex = 1; // 0 -> suite card, 1 -> Zentaza card, 2 -> free card

    private String suiteLifetimePrice;
    private String suiteMonthlyPrice;
    private String suiteYearlyPrice;
    private String suiteLifetimePriceFdd;
    private String suiteMonthlyPriceFdd;
    private String suiteYearlyPriceFdd;
    private double suiteLifetimeAmount;
    private double suiteMonthlyAmount;
    private double suiteYearlyAmount;
    /**
     * Product id of a known purchase. It comes from the intent and is replaced by the license's
     * product id in updateLicenseStatus.
     */
    private String purchasedSku = null;
    /**
     * True only after updateLicenseStatus found a license with a product id. Combined with the
     * SkuMatcher checks on purchasedSku, it decides which card counts as owned.
     */
    private boolean hasValidPurchase = false;
    private boolean isUpgradeAllowed;
    /**
     * Started in onCreate and cancelled in onDestroy, so ticks stop writing to views once the
     * activity is gone.
     */
    private CountDownTimer countdownTimer;
    private TextView expiresCountdown;

    /**
     * Card models in pager order: 0 suite, 1 card 1, 2 free, which matches storeIndex. The page
     * and tab listeners edit the entry at storeIndex in place.
     */
    private List<PurchaseOption> purchaseCards;
    private PurchaseCardPagerAdapter cardAdapter;
    private CardScaleListener cardPagerHelper;
    private SparseBooleanArray expandedSections = new SparseBooleanArray();


    /**
     * Starts the license-status activity for the SKU that matches the current card and billing
     * period. If a card 1 plan is already known (intent JSON, or a licensed SKU that SkuMatcher
     * accepts) and the user is on card 1, it only scrolls to card 0 and returns. Otherwise a
     * Utility getter is chosen by three keys: the Fdd flag, billingPeriod and storeIndex. For
     * example, Fdd on, period 1 and card 0 picks getSuiteYearlySkuFdd. Any exception is logged and
     * the screen stays as it is.
     */
    private void launchPurchase() {
        if ((subJson != null || lifetimeJson != null ||
                (hasValidPurchase && SkuMatcher.isSubscriptionOrPremium(purchasedSku)))
                && storeIndex == 1) {
            Utility.logVerbose("onPurchaseItemClick:: Zentaza plan is active, slide to Examplesoft card for upgrade", "PurchaseAllActivity");
            try {
                if(cardPager != null) cardPager.setCurrentItem(0);
            } catch(Exception e){
                Utility.logError("onPurchaseItemClick Error:", "PurchaseAllActivity", e);
            }
            return;
        }
        try {
            ZentaZaService.addToWhiteList("com.android.vending");
            Intent purchaseIntent = new Intent(this, LicenseStatusActivity.class);
            Bundle bundle = new Bundle();
            // The Fdd flag picks the SKU family, then period and card narrow it down. Card 2
            // matches no branch, so selectedSku keeps its earlier value.
            if (InAppStartUpActivity.includeFddSkus) {
                if (billingPeriod == 2) {
                    if (storeIndex == 0) {
                        selectedSku = Utility.getSuiteLifetimeSkuFdd(getApplicationContext());
                        Utility.logEvent("ClickedSKU_lifetime_fdd" + selectedSku);
                    } else if (storeIndex == 1) {
                        selectedSku = Utility.getZentazaLifetimeInAppSkuFdd(getApplicationContext());
                        Utility.logEvent("ClickedSKU_kw_fdd" + selectedSku);
                    }
                } else if (billingPeriod == 1) {
                    if (storeIndex == 0) {
                        selectedSku = Utility.getSuiteYearlySkuFdd(getApplicationContext());
                        Utility.logEvent("PurchaseAllScreen_yr_kw_fdd");
                    } else if (storeIndex == 1) {
                        selectedSku = Utility.getFirstDayDiscountSku(getApplicationContext());
                        Utility.logEvent("PurchaseAllScreen_yr_kp_fdd");
                    }
                } else {
                    if (storeIndex == 0) {
                        selectedSku = Utility.getSuiteMonthlySkuFdd(getApplicationContext());
                        Utility.logEvent("PurchaseAllScreen_mo_kw_fdd");
                    } else if (storeIndex == 1) {
                        selectedSku = Utility.getMonthlySubscriptionSkuFdd(getApplicationContext());
                        Utility.logEvent("PurchaseAllScreen_mo_kp_fdd");
                    }
                }
            } else {
                if (billingPeriod == 2) {
                    if (storeIndex == 0) {
                        selectedSku = Utility.getLifetimeSubSku(getApplicationContext());
                        Utility.logEvent("ClickedSKU_lifetime" + selectedSku);
                    } else if (storeIndex == 1) {
                        selectedSku = Utility.getZentazaLifetimeInAppSku(getApplicationContext());
                        Utility.logEvent("ClickedSKU_kw" + selectedSku);
                    }
                } else if (billingPeriod == 1) {
                    if (storeIndex == 0) {
                        selectedSku = Utility.getYearlySubSku(getApplicationContext());
                        Utility.logEvent("PurchaseAllScreen_yr_kw");
                    } else if (storeIndex == 1) {
                        selectedSku = Utility.getYearlySubscriptionSku(getApplicationContext());
                        Utility.logEvent("PurchaseAllScreen_yr_kp");
                    }
                } else {
                    if (storeIndex == 0) {
                        selectedSku = Utility.getMonthlySubSku(getApplicationContext());
                        Utility.logEvent("PurchaseAllScreen_mo_kw");
                    } else if (storeIndex == 1) {
                        selectedSku = Utility.getMonthlySubscriptionSku(getApplicationContext());
                        Utility.logEvent("PurchaseAllScreen_mo_kp");
                    }
                }
            }
            // The SKU travels under BUNDLE_SKU_KEY. Request code 7197 ties the result to
            // onActivityResult, which closes this screen on RESULT_OK.
            bundle.putString("BUNDLE_SKU_KEY", selectedSku);
            purchaseIntent.putExtras(bundle);
            startActivityForResult(purchaseIntent, 7197);
        } catch (Exception e) {
            Utility.logError("onPurchaseItemClick Error:", "PurchaseAllActivity", e);
        }
    }

    /**
     * Builds the three card models in storeIndex order and installs the adapter and page
     * transformer. Each price array is ordered monthly, yearly, lifetime, the same order as the
     * tabs, so a tab position doubles as the array index. Each model also gets Fdd prices, period
     * captions, icons and the current billingPeriod. The free card gets "0.00" prices, empty Fdd
     * prices and 0 for its three cup drawable ids.
     */
    private void setupCards() {
        purchaseCards = new ArrayList<>();

        String[] suitePrices = new String[]{suiteMonthlyPrice, suiteYearlyPrice, suiteLifetimePrice};
        String[] kpPrices = new String[]{kidsplayMonthlyPrice, kidsplayYearlyPrice, kidsplayLifetimePrice};
        String[] suiteFddPrices = new String[]{suiteMonthlyPriceFdd, suiteYearlyPriceFdd, suiteLifetimePriceFdd};
        String[] kpFddPrices = new String[]{kidsplayMonthlyPriceFdd, kidsplayYearlyPriceFdd, kidsplayLifetimePriceFdd};

        String[] zeroPrices = new String[]{"0.00", "0.00", "0.00"};
        // Empty Fdd strings for the free card mirror the all-empty row that getSelectedPrice and
        // updateExpiresVisibility use for card 2.
        String[] emptyPrices = new String[]{"", "", ""};

        String[] suitePeriod = new String[]{
                getResources().getString(R.string.charged_every_month),
                getResources().getString(R.string.charged_every_year),
                getResources().getString(R.string.yours_forever)
        };
        purchaseCards.add(new PurchaseOption(
                getResources().getString(R.string.dalnolor), suitePrices, suiteFddPrices,
                suitePeriod,
                getResources().getString(R.string.for_only_3_cups),
                R.drawable.ic_cake_8,
                R.drawable.coffee_cup_filled, R.drawable.coffee_cup_filled, R.drawable.coffee_cup_filled,
                getResources().getString(R.string.you_get_complete_control),
                billingPeriod,
                getResources().getString(R.string.charged_every_year)));

        String[] kpPeriod = new String[]{
                getResources().getString(R.string.charged_every_month),
                getResources().getString(R.string.charged_every_year),
                getResources().getString(R.string.yours_forever)
        };
        purchaseCards.add(new PurchaseOption(
                getResources().getString(R.string.zentaza), kpPrices, kpFddPrices,
                kpPeriod,
                getResources().getString(R.string.for_less_than_cup),
                R.drawable.ic_cake_3,
                R.drawable.coffee_cup_filled, R.drawable.coffee_cup_empty, R.drawable.coffee_cup_empty,
                getResources().getString(R.string.individualize_the_usage),
                billingPeriod,
                getResources().getString(R.string.charged_every_year)
        ));

        String[] freePeriods = new String[]{
                getResources().getString(R.string.completely_free),
                getResources().getString(R.string.completely_free),
                getResources().getString(R.string.completely_free)
        };
        // Free default card without prices
        purchaseCards.add(new PurchaseOption(
                getResources().getString(R.string.default_card), zeroPrices, emptyPrices, freePeriods,
                getResources().getString(R.string.totally_free),
            R.drawable.ic_cake,
            0, 0, 0,
            getResources().getString(R.string.totally_free_trial_notice, String.valueOf(Utility.getDefaultTrialDays(this))),
            billingPeriod,
                ""));

        // The adapter holds the same list object the listeners edit, so set followed by
        // notifyDataSetChanged redraws the edited card.
        cardAdapter = new PurchaseCardPagerAdapter(purchaseCards, getApplicationContext());


        // Padding and page margin set how much of the neighbouring cards is visible
        float density = getResources().getDisplayMetrics().density;
        // Worked example at density 2.0: the margin is 20 px and each side padding is 40 + 20 = 60
        // px.
        int pageMarginPx = (int) (10 * density);
        int sidePaddingPx = (int) (20 * density) + pageMarginPx;
        cardPager.setPageMargin(pageMarginPx);
        cardPager.setPadding(sidePaddingPx, 0, sidePaddingPx, 0);

        // The helper gets the pager, the adapter and the card count (3). It is then set as the
        // pager's page transformer, which ViewPager calls while pages scroll.
        cardPagerHelper = new CardScaleListener(cardPager, cardAdapter, purchaseCards.size());

        cardPager.setAdapter(cardAdapter);
        cardPagerHelper.setExpanded(true);
        cardPager.setPageTransformer(false, cardPagerHelper);
    }

    /**
     * While trial time remains, the caption is replaced by the trial manager's message and the
     * trial button is hidden. With no time left nothing changes, so the layout's default caption
     * and any visibility set elsewhere stay.
     */
    private void updateTrialStatus() {
        long remainingTime = TrialManager.getInstance().getRemainingTrialMillis();
        if (remainingTime > 0) {
            freeTrialText.setText(TrialManager.getInstance().getTrialMessage(this));
            getTrialButton.setVisibility(View.GONE);
        }
    }

    /**
     * Grays out an icon: saturation 0 removes all color, and an alpha of 128 out of 255 draws it
     * at about half opacity. setImageNormal undoes both, with a null filter and alpha 255.
     */
    private void setImageDisabled(ImageView imageView) {
        try {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);
            imageView.setColorFilter(new ColorMatrixColorFilter(matrix));
            imageView.setImageAlpha(128);
        } catch (Exception ex) {
            Utility.logError("setImageDisabled", "PurchaseAllActivity", ex);
        }
    }

    private void setImageNormal(ImageView imageView) {
        try {
            imageView.setColorFilter(null);
            imageView.setImageAlpha(255);
        } catch (Exception ex) {
            Utility.logError("setImageNormal", "PurchaseAllActivity", ex);
        }
    }

    /**
     * Shows the countdown only when the current card and tab have a non-empty Fdd price; a null
     * extra counts as empty. Rows follow card order and columns follow tab order, so card 1 with
     * tab 2 reads kidsplayLifetimePriceFdd. Card 2's row is all empty, so the free card always
     * hides the countdown.
     */
    private void updateExpiresVisibility() {
        String[][] fddPrices = new String[][]{
                {suiteMonthlyPriceFdd, suiteYearlyPriceFdd, suiteLifetimePriceFdd},
                {kidsplayMonthlyPriceFdd, kidsplayYearlyPriceFdd, kidsplayLifetimePriceFdd},
                {"", "", ""}
        };

        int cardIndex = cardPager.getCurrentItem();
        int periodIndex = purchaseTabs.getSelectedTabPosition();
        String fddPrice = fddPrices[cardIndex][periodIndex];

        if (!TextUtils.isEmpty(fddPrice)) {
            expiresCountdown.setVisibility(View.VISIBLE);
        } else {
            expiresCountdown.setVisibility(View.GONE);
        }
    }

    /**
     * Rewrites the buy button label as "label -  price", with the price in bold small HTML. Only
     * the text before the first " - " is kept, so repeated calls replace the old price instead of
     * stacking: "Buy -  $4.99" is cut back to "Buy" and becomes "Buy -  $2.99". With an empty
     * price, as on the free card, the label is left untouched.
     */
    private void updateCurrentPrice() {
        try {
            String price = getSelectedPrice();
            if (!TextUtils.isEmpty(price)) {
                String priceText = buyButton.getText().toString();
                int index = priceText.indexOf(" - ");

                if (index != -1) {
                    priceText = priceText.substring(0, index);
                }
                priceText = priceText.trim();
                priceText += " -  <b><small>" + price + "</small></b>";
                buyButton.setText(Html.fromHtml(priceText));
            }
        } catch (Exception ex) {
            Utility.logError("Unable to set current price", "PurchaseAllActivity", ex);
        }
    }

    /**
     * Re-derives owned state and the starting card on every resume. Card precedence: the upgrade
     * flow picks card 0, then card 1 JSON picks card 1, then suite JSON picks card 0, and
     * otherwise card 1. A license with a product id overrides the intent data: all four JSON
     * fields are cleared, purchasedSku takes the license's product id and, outside the upgrade
     * flow, card 1 is forced.
     */
    private void updateLicenseStatus() {

        if (upgradeFlow) {
            storeIndex = 0;
        } else if (lifetimeJson != null) {
            storeIndex = 1;
        } else if (subJson != null) {
            storeIndex = 1;
        } else if (suiteLifetimeJson != null) {
            storeIndex = 0;
        } else if (suiteSubJson != null) {
            storeIndex = 0;
        } else {
            storeIndex = 1;
        }
        // Going back to 0 means the posted selectTab below opens the monthly tab, unless
        // updateButtonState later pins an owned period.
        billingPeriod = 0;// Reset the billing period
        if (Utility.isLicensed(this) && Utility.getProductId(this) != null) {
            suiteLifetimeJson = null;
            suiteSubJson = null;
            subJson = null;
            lifetimeJson = null;
            if (!upgradeFlow){
                storeIndex = 1;
                billingPeriod = 0;
            }
            purchasedSku = Utility.getProductId(this);
            hasValidPurchase = true;
        } else {
            hasValidPurchase = false;
        }
        try {
            // Posted to the pager so it runs once the view is attached and the current main-thread
            // work is done. Moving to a card other than the one shown fires onPageSelected, which
            // applies the card styling.
            cardPager.post(new Runnable() {
                @Override
                public void run() {
                    cardPager.setCurrentItem(storeIndex);
                    purchaseTabs.selectTab(purchaseTabs.getTabAt(billingPeriod));
                    if (storeIndex == 0) {
                        // Selecting the page already shown does not fire onPageSelected
                        applyPlanColors(storeIndex);
                    }
                }
            });
        } catch (Exception e) {
            Utility.logError("updateLicenseStatus Error: ", "PurchaseAllActivity", e);
        }
    }

    /**
     * The trial button is offered only when all six conditions hold: not onboarding, not premium,
     * not on the lifetime tab, trial not yet used, free trials enabled and no active voucher.
     */
    private boolean shouldShowTrialButton() {
     if (onboardingFlow) return false;
        return !Utility.isPremiumUser(this) && purchaseTabs.getSelectedTabPosition() != 2
                && !Utility.isTrialUsed(this) && Utility.showFreeTrial(this)
                && TextUtils.isEmpty(Utility.getActiveVoucherName(this));
    }
    /**
     * Receives the card index from applyPlanColors and strikes out the features that card lacks.
     * Card 0 strikes nothing, card 1 strikes the two plugin sections and grays their icons, and
     * any other value strikes every paid section. Every view copies premiumFeaturesButton's flags,
     * and each branch sets that button first, so its state is the base for the rest. Text colors
     * are set only for card 1 and the free card; card 0 keeps the purple applyPlanColors just set.
     */
    private void updateTabStyles(int tabPosition) {
        if (tabPosition == 0) {
            // Clearing the bit on the button first means every later read of its flags has no
            // strike-through.
            premiumFeaturesButton.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumFeaturesTag.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumTitle1.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumTitle2.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumTitle3.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumTitle4.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumDesc1.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumDesc2.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumDesc3.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumDesc4.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumFeaturesTag.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

            // The paid lists collapse and their tags reappear on every card change, so an expanded
            // section never carries over to another card.
            freeList.setVisibility(View.GONE);
            freeFeaturesTag.setVisibility(View.VISIBLE);
            premiumList.setVisibility(View.GONE);
            premiumFeaturesTag.setVisibility(View.VISIBLE);

            setImageNormal(premiumIcon1);
            setImageNormal(premiumIcon2);
            setImageNormal(premiumIcon3);
            setImageNormal(premiumIcon4);

            safeBrowserButton.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            safeBrowserTag.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            safeBrowserTitle1.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            safeBrowserTitle2.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            safeBrowserTitle3.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            safeBrowserTitle4.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            safeBrowserDesc1.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            safeBrowserDesc2.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            safeBrowserDesc3.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            safeBrowserDesc4.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

            safeBrowserList.setVisibility(View.GONE);
            safeBrowserTag.setVisibility(View.VISIBLE);

            setImageNormal(safeBrowserIcon1);
            setImageNormal(safeBrowserIcon2);
            setImageNormal(safeBrowserIcon3);
            setImageNormal(safeBrowserIcon4);

            remoteControlButton.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            remoteControlTag.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            remoteControlTitle1.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            remoteControlTitle3.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            remoteControlTitle4.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            remoteControlDesc1.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            remoteControlDesc3.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            remoteControlDesc4.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));

            remoteControlList.setVisibility(View.GONE);
            remoteControlTag.setVisibility(View.VISIBLE);

            setImageNormal(remoteControlIcon1);
            setImageNormal(remoteControlIcon3);
            setImageNormal(remoteControlIcon4);
        } else if (tabPosition == 1) {
            premiumFeaturesButton.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumFeaturesTag.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumTitle1.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumTitle2.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumTitle3.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumTitle4.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumDesc1.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumDesc2.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumDesc3.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            premiumDesc4.setPaintFlags(premiumFeaturesButton.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            freeFeaturesButton.setTextColor(getResources().getColor(R.color.blue));
            premiumFeaturesButton.setTextColor(getResources().getColor(R.color.blue));
            premiumList.setVisibility(View.GONE);
            premiumFeaturesTag.setVisibility(View.VISIBLE);
            freeList.setVisibility(View.GONE);
            freeFeaturesTag.setVisibility(View.VISIBLE);

            setImageNormal(premiumIcon1);
            setImageNormal(premiumIcon2);
            setImageNormal(premiumIcon3);
            setImageNormal(premiumIcon4);

            // The button's flags were just cleared, so OR-ing the bit strikes only these plugin
            // views and leaves the premium rows plain.
            safeBrowserButton.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserTag.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserTitle1.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserTitle2.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserTitle3.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserTitle4.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserDesc1.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserDesc2.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserDesc3.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserDesc4.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserButton.setTextColor(getResources().getColor(R.color.gray));

            safeBrowserList.setVisibility(View.GONE);
            safeBrowserTag.setVisibility(View.VISIBLE);

            setImageDisabled(safeBrowserIcon1);
            setImageDisabled(safeBrowserIcon2);
            setImageDisabled(safeBrowserIcon3);
            setImageDisabled(safeBrowserIcon4);

            remoteControlButton.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlTag.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlTitle1.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlTitle3.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlTitle4.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlDesc1.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlDesc3.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlDesc4.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            remoteControlButton.setTextColor(getResources().getColor(R.color.gray));

            remoteControlList.setVisibility(View.GONE);
            remoteControlTag.setVisibility(View.VISIBLE);

            setImageDisabled(remoteControlIcon1);
            setImageDisabled(remoteControlIcon3);
            setImageDisabled(remoteControlIcon4);
        } else {
            // The button is struck first, so every later view inherits the strike through its
            // flags as well as through the explicit OR.
            premiumFeaturesButton.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            premiumFeaturesTag.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            premiumTitle1.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            premiumTitle2.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            premiumTitle3.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            premiumTitle4.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            premiumDesc1.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            premiumDesc2.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            premiumDesc3.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            premiumDesc4.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserButton.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserTag.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserTitle1.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserTitle2.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserTitle3.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserTitle4.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserDesc1.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserDesc2.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserDesc3.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            safeBrowserDesc4.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlButton.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlTag.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlTitle1.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlTitle3.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlTitle4.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlDesc1.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlDesc3.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            remoteControlDesc4.setPaintFlags(premiumFeaturesButton.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

            // On the free card only the free-features header keeps an accent color; all paid
            // headers turn gray.
            freeFeaturesButton.setTextColor(getResources().getColor(R.color.yellow));
            premiumFeaturesButton.setTextColor(getResources().getColor(R.color.gray));

            premiumList.setVisibility(View.GONE);
            premiumFeaturesTag.setVisibility(View.VISIBLE);
            freeFeaturesTag.setVisibility(View.VISIBLE);

            setImageDisabled(premiumIcon1);
            setImageDisabled(premiumIcon2);
            setImageDisabled(premiumIcon3);
            setImageDisabled(premiumIcon4);

            safeBrowserButton.setTextColor(getResources().getColor(R.color.gray));

            safeBrowserList.setVisibility(View.GONE);
            safeBrowserTag.setVisibility(View.VISIBLE);

            setImageDisabled(safeBrowserIcon1);
            setImageDisabled(safeBrowserIcon2);
            setImageDisabled(safeBrowserIcon3);
            setImageDisabled(safeBrowserIcon4);

            remoteControlButton.setTextColor(getResources().getColor(R.color.gray));

            remoteControlList.setVisibility(View.GONE);
            remoteControlTag.setVisibility(View.VISIBLE);

            setImageDisabled(remoteControlIcon1);
            setImageDisabled(remoteControlIcon3);
            setImageDisabled(remoteControlIcon4);
        }
    }

    /**
     * Restyles the screen for card 0, card 1 or any other index (the free card). The rounded
     * background is wrapped, tinted with the card color and set on the buy button, and a per-card
     * header image is chosen. updateTabStyles and updateButtonState run last, so their tab-lock,
     * visibility and label choices override the ones made in these branches.
     */
    private void applyPlanColors(int position) {
        Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(this, R.drawable.rounded_rect_purchase));
        if (position == 0) {
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.purple));
            buyButton.setBackgroundDrawable(drawable);
            topBackground.setBackgroundResource(R.drawable.top_bg_dalnolor);
            freeFeaturesButton.setTextColor(getResources().getColor(R.color.purple));
            premiumFeaturesButton.setTextColor(getResources().getColor(R.color.purple));
            safeBrowserButton.setTextColor(getResources().getColor(R.color.purple));
            remoteControlButton.setTextColor(getResources().getColor(R.color.purple));
            freeTrialText.setTextColor(getResources().getColor(R.color.purple));
            privacyPolicyLink.setTextColor(getResources().getColor(R.color.purple));
            getTrialButton.setVisibility(shouldShowTrialButton() ? View.VISIBLE: View.GONE);
            setTabsEnabled(false);
        } else if (position == 1) {
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.blue));
            buyButton.setBackgroundDrawable(drawable);
            topBackground.setBackgroundResource(R.drawable.top_bg_zentaza);
            freeTrialText.setTextColor(getResources().getColor(R.color.blue));
            privacyPolicyLink.setTextColor(getResources().getColor(R.color.blue));
            setTabsEnabled(false);
        } else { // Free default card
            DrawableCompat.setTint(drawable, getResources().getColor(R.color.yellow));
            buyButton.setBackgroundDrawable(drawable);
            topBackground.setBackgroundResource(R.drawable.top_bg_default);
            // In onboarding the free card keeps its button, and onClick turns a tap on it into a
            // plain finish.
            if (onboardingFlow) {
                buyButton.setVisibility(View.VISIBLE);
            } else {
                buyButton.setVisibility(View.GONE);
            }
            privacyPolicyLink.setTextColor(getResources().getColor(R.color.yellow));// Free card
            setTabsEnabled(true);
        }
            // Evaluated for every card after the per-card branch; updateButtonState may still hide
            // the button afterwards.
            getTrialButton.setVisibility(shouldShowTrialButton() ? View.VISIBLE: View.GONE);
        updateTabStyles(position);
        updateButtonState(position, billingPeriod);
    }

    /**
     * Returns the regular price only when it parses as strictly lower than the Fdd price;
     * otherwise it returns the Fdd price. Both strings are first stripped to digits, '.', ',',
     * apostrophe and parentheses. For example, "$4.99" against "$2.99" gives 4.99 < 2.99, which is
     * false, so "$2.99" is returned. An empty or null regular price, or a parse failure such as a
     * leftover comma, also returns the Fdd price.
     */
    private String pickLowerPrice(String res, String fdd) {
        try {
            if (!TextUtils.isEmpty(res)) {
                String resT = res.replaceAll("[^(\\d)\\.\\,\\'(\\d)]", "");
                String fddT = fdd.replaceAll("[^(\\d)\\.\\,\\'(\\d)]", "");
                double resD = Double.parseDouble(resT);
                double fddD = Double.parseDouble(fddT);
                if (resD < fddD) {
                    return res;
                }
            }
        } catch (Exception ignore) {
        }
        return fdd;
    }

    /**
     * Sets the buy button, the trial controls, the "currently active" label and the tab lock for a
     * card. The label is reset to the plain purchase text first, which is why updateCurrentPrice
     * must run after this to append a price.
     */
    private void updateButtonState(int position, int billingPeriod) {
        buyButton.setText(getResources().getString(R.string.purchase_btn));
        // On the suite card
        if (position == 0) {
            // The suite counts as owned when a licensed SKU matches the suite matcher or either
            // suite JSON was passed. The tabs are locked and moved to the owned period. selectTab
            // can fire onTabSelected synchronously, and that may show the trial button, so the
            // GONE calls below must stay after it.
            if ((hasValidPurchase && SkuMatcher.isSuite(purchasedSku)) || suiteLifetimeJson != null || suiteSubJson != null) {
                Utility.logVerbose("Currently active package is Examplesoft", "PurchaseAllActivity");
                setTabsEnabled(true);
                // Lifetime is checked with a null guard first, then the yearly and monthly
                // matchers. If none matches, the label keeps its previous text but is still made
                // visible.
                if (purchasedSku != null && SkuMatcher.isSuiteProduct(purchasedSku)) {
                    currentlyActiveText.setText(getResources().getString(R.string.currently_active_lifetime));
                    purchaseTabs.selectTab(purchaseTabs.getTabAt(2));
                } else if (SkuMatcher.isSuiteYearly(purchasedSku)) {
                    currentlyActiveText.setText(getResources().getString(R.string.currently_active_yearly));
                    purchaseTabs.selectTab(purchaseTabs.getTabAt(1));
                } else if (SkuMatcher.isSuiteMonthly(purchasedSku)) {
                    currentlyActiveText.setText(getResources().getString(R.string.currently_active_monthly));
                    purchaseTabs.selectTab(purchaseTabs.getTabAt(0));
                }
                currentlyActiveText.setVisibility(View.VISIBLE);
                freeTrialText.setVisibility(View.GONE);
                getTrialButton.setVisibility(View.GONE);
                //On same package, hide the button
                if(SkuMatcher.isSuite(purchasedSku)) buyButton.setVisibility(View.GONE);
                else buyButton.setVisibility(View.VISIBLE);
                return;
            }
            // No suite plan: the tabs are unlocked, the trial offer and caption follow the trial
            // rules, and the label is hidden.
            setTabsEnabled(false);
            getTrialButton.setVisibility(shouldShowTrialButton() ? View.VISIBLE: View.GONE);
            freeTrialText.setVisibility(Utility.showFreeTrial(this) ? View.VISIBLE : View.GONE);
            currentlyActiveText.setVisibility(View.GONE);
            buyButton.setVisibility(View.VISIBLE);

        }
        // On ZentaZa card
        else if (position == 1) {
            // Card 1 owned: the same pattern as the suite branch, with the card 1 matchers. The
            // button reads as the upgrade text, but it is shown only when the SKU matches neither
            // the card 1 matcher nor the suite matcher.
            if ((hasValidPurchase && SkuMatcher.isSubscriptionOrPremium(purchasedSku)) || lifetimeJson != null || subJson != null) {
                Utility.logVerbose("Currently active package is Zentaza", "PurchaseAllActivity");
                setTabsEnabled(true);
                if (purchasedSku != null && SkuMatcher.isPremiumProduct(purchasedSku)) {
                    currentlyActiveText.setText(getResources().getString(R.string.currently_active_lifetime));
                    purchaseTabs.selectTab(purchaseTabs.getTabAt(2));
                } else if (SkuMatcher.isYearlySubscription(purchasedSku)) {
                    currentlyActiveText.setText(getResources().getString(R.string.currently_active_yearly));
                    purchaseTabs.selectTab(purchaseTabs.getTabAt(1));
                } else if (SkuMatcher.isMonthlySubscription(purchasedSku)) {
                    currentlyActiveText.setText(getResources().getString(R.string.currently_active_monthly));
                    purchaseTabs.selectTab(purchaseTabs.getTabAt(0));
                }
                currentlyActiveText.setVisibility(View.VISIBLE);
                freeTrialText.setVisibility(View.GONE);
                getTrialButton.setVisibility(View.GONE);
                if (!SkuMatcher.isSubscriptionOrPremium(purchasedSku) && !SkuMatcher.isSuite(purchasedSku))
                    buyButton.setVisibility(View.VISIBLE);
                else
                    buyButton.setVisibility(View.GONE);

                buyButton.setText(getResources().getString(R.string.upgrade_now));
            } else {
                setTabsEnabled(false);
                currentlyActiveText.setVisibility(View.GONE);
                // Card 1 not owned but the suite owned: card 1 has nothing to sell, so the button
                // and both trial controls are hidden.
                if ((hasValidPurchase && SkuMatcher.isSuite(purchasedSku)) || suiteLifetimeJson != null || suiteSubJson != null) {
                    // hide buttons and price
                    buyButton.setVisibility(View.GONE);
                    freeTrialText.setVisibility(View.GONE);
                    getTrialButton.setVisibility(View.GONE);

                } else {
                    buyButton.setVisibility(View.VISIBLE);
                    buyButton.setText(getResources().getString(R.string.purchase_btn));
                    freeTrialText.setVisibility(Utility.showFreeTrial(this) ? View.VISIBLE : View.GONE);
                    getTrialButton.setVisibility(shouldShowTrialButton() ? View.VISIBLE: View.GONE);
                }
            }
        } // Free default card
        else{
            // The free card locks the tabs. In onboarding its button reads Continue, and onClick
            // closes the screen with it.
            setTabsEnabled(true);
            if(onboardingFlow){
                buyButton.setVisibility(View.VISIBLE);
                buyButton.setText(getResources().getString(R.string.btnContinue));
            }
            else buyButton.setVisibility(View.GONE);
            freeTrialText.setVisibility(View.GONE);
            getTrialButton.setVisibility(View.GONE);
            // The default-plan label needs all four JSON strings to be present and each reported
            // inactive, plus no license. If any JSON is null, the label stays hidden.
            if (suiteSubJson != null && !Utility.isPlanActive(suiteSubJson)
                    && suiteLifetimeJson != null && !Utility.isPlanActive(suiteLifetimeJson)
                    && subJson != null && !Utility.isPlanActive(subJson)
                    && lifetimeJson != null && !Utility.isPlanActive(lifetimeJson)
                    && !hasValidPurchase) {
                // this means there is no active plan -> default card here
                Utility.logVerbose("There is no active plan, current active is Default package", "PurchaseAllActivity");
                currentlyActiveText.setText(getResources().getString(R.string.currently_active));
                currentlyActiveText.setVisibility(View.VISIBLE);
            }
            else {
                currentlyActiveText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Locks or unlocks the billing tabs. True dims the tab row to half opacity and gives every tab
     * view a touch listener that returns true; that consumes each touch, so taps no longer select
     * tabs. False draws the row fully opaque and lets touches through. Programmatic selectTab
     * still works while locked, which is how owned plans pin the tab. The tab views are read as
     * children of the TabLayout's first child, cast to LinearLayout.
     */
    private void setTabsEnabled(final boolean enabled) {


        try{
            purchaseTabs.setAlpha((float)(enabled ? 0.5 : 1));

        } catch (Exception ex) { }
        LinearLayout tabStrip = ((LinearLayout)purchaseTabs.getChildAt(0));
        for(int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return enabled;
                }
            });
        }
    }

    /**
     * Returns the price for the current card and tab. That is the regular price when there is no
     * Fdd price, and pickLowerPrice's choice otherwise. For example, card 0 with tab 1 reads
     * suiteYearlyPrice and suiteYearlyPriceFdd, and the free card always yields "".
     */
    private String getSelectedPrice() {
        String[][] prices = new String[][]{
                {suiteMonthlyPrice, suiteYearlyPrice, suiteLifetimePrice},
                {kidsplayMonthlyPrice, kidsplayYearlyPrice, kidsplayLifetimePrice},
                {"", "", ""} // Free default card
        };

        String[][] fddPrices = new String[][]{
                {suiteMonthlyPriceFdd, suiteYearlyPriceFdd, suiteLifetimePriceFdd},
                {kidsplayMonthlyPriceFdd, kidsplayYearlyPriceFdd, kidsplayLifetimePriceFdd},
                {"", "", ""} // Free default card
        };

        String res = prices[cardPager.getCurrentItem()][purchaseTabs.getSelectedTabPosition()];
        String fdd = fddPrices[cardPager.getCurrentItem()][purchaseTabs.getSelectedTabPosition()];

        if (!TextUtils.isEmpty(fdd)) {
            return pickLowerPrice(res, fdd);
        } else {
            return res;
        }
    }

    /**
     * Finishes only when the activity is not already finishing and the context is not restricted,
     * so a callback that arrives late does not call finish a second time.
     */
    private void finishIfAllowed() {
        if (!isFinishing() && !isRestricted()) {
            finish();
        }
    }

    /**
     * Completion handler for the license extension. It logs success or failure, then refreshes the
     * license either way and closes the screen once the refresh calls back.
     */
    private void onExtendDaysResult(final Exception exception) {
        if (exception == null) {
            Utility.logVerbose("ExtendDaysSuccess", "PurchaseAllActivity");
        } else {
            Utility.logError("ExtendDaysFailure", "PurchaseAllActivity", exception);
        }
        LicenseRefresher.refreshLicense(getApplicationContext(), () -> finishIfAllowed());
    }

    /**
     * Runs 2000 ms after startTrial shows its progress dialog. It dismisses the dialog, refreshes
     * the trial caption and disables the buy button. Only when GlobalDataHolder.launcherVisible is
     * false does it start the local trial and ask the license server for an extension, whose
     * result goes to onExtendDaysResult.
     */
    private void onTrialLicenseReady(final ProgressDialog progressDialog) {
        progressDialog.dismiss();
        updateTrialStatus();
        buyButton.setEnabled(false);

        if (!GlobalDataHolder.launcherVisible) {
            TrialManager.getInstance().startTrial();
            LicenseServerClient.extendLicense(this, "kw",
                    exception -> onExtendDaysResult(exception));
        }
    }

    /**
     * Trial button handler. With exactly 0 ms of trial left, it shows a progress dialog and hands
     * off to onTrialLicenseReady after 2000 ms on the current thread's looper. Any other remaining
     * value only shows the trial message in an OK dialog.
     */
    private void startTrial() {
        if (isFinishing()) {
            return;
        }
        Utility.logEvent("PurchaseAllScreentrial");

        if (TrialManager.getInstance().getRemainingTrialMillis() == 0) {
            final ProgressDialog progressDialog = ProgressDialog.show(
                    this,
                    getString(R.string.home_title),
                    getString(R.string.premium_trial_license));

            new Handler().postDelayed(
                    () -> onTrialLicenseReady(progressDialog),
                    2000);
        } else {

            DialogWrapperFragment.withDialog(new AlertDialog.Builder(this)
                    .setMessage(TrialManager.getInstance().getTrialMessage(this))
                    .setPositiveButton(android.R.string.ok, null)
                    .create())
                    .show(getSupportFragmentManager(), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 7197 is launchPurchase's request code. A successful purchase closes this screen, while a
        // cancel or failure leaves it open so another plan can be chosen.
        if (requestCode == 7197 && resultCode == RESULT_OK) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (onboardingFlow) {
            super.onBackPressed();
        } else{
            // Outside onboarding, RemoteConfigFetcher.onAppStart runs before leaving. Its
            // exceptions are ignored so that back always works.
            try { RemoteConfigFetcher.onAppStart(getApplication()); } catch (Exception ignore){}
            super.onBackPressed();
        }

    }

    /**
     * Single click handler for the views registered in onCreate, dispatched by view id. Each of
     * the four feature headers toggles its list and its tag in opposite visibility, so exactly one
     * of each pair is shown.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Outside onboarding the free card hides this button, so launchPurchase is reached
            // from cards 0 and 1.
            case R.id.btnBuyNow:
                // In onboarding flow on the free card the button just closes the screen.
                if (onboardingFlow && storeIndex == 2) {
                    finish();
                } else {
                    launchPurchase();
                }
                break;
            case R.id.getTrial:
                // Ignored in onboarding; shouldShowTrialButton also keeps the button hidden there.
                if (!onboardingFlow) {
                    startTrial();
                }
                break;
            case R.id.imgBackArrow:
                onBackPressed();
                break;
            case R.id.tvFreeFeatures:
                if (freeList.getVisibility() == View.VISIBLE) {
                    freeList.setVisibility(View.GONE);
                    freeFeaturesTag.setVisibility(View.VISIBLE);
                } else {
                    freeList.setVisibility(View.VISIBLE);
                    freeFeaturesTag.setVisibility(View.GONE);
                }
                break;
            case R.id.tvPremiumFeatures:
                if (premiumList.getVisibility() == View.VISIBLE) {
                    premiumList.setVisibility(View.GONE);
                    premiumFeaturesTag.setVisibility(View.VISIBLE);
                } else {
                    premiumList.setVisibility(View.VISIBLE);
                    premiumFeaturesTag.setVisibility(View.GONE);
                }
                break;
            case R.id.tvSbPlugin:
                if (safeBrowserList.getVisibility() == View.VISIBLE) {
                    safeBrowserList.setVisibility(View.GONE);
                    safeBrowserTag.setVisibility(View.VISIBLE);
                } else {
                    safeBrowserList.setVisibility(View.VISIBLE);
                    safeBrowserTag.setVisibility(View.GONE);
                }
                break;
            case R.id.tvRemoteControlPlugin:
                if (remoteControlList.getVisibility() == View.VISIBLE) {
                    remoteControlList.setVisibility(View.GONE);
                    remoteControlTag.setVisibility(View.VISIBLE);
                } else {
                    remoteControlList.setVisibility(View.VISIBLE);
                    remoteControlTag.setVisibility(View.GONE);
                }
                break;
            case R.id.tvPrivacyPolicy:
                // Opens the cancellation policy page through the translation launcher. A failure
                // is only logged and the screen stays.
                try {
                    GoogleTranslateLauncher.openTranslatedPageInActivity(this,"https://vendor.example/subscription-cancellation-policy/", R.string.cancellation_policy);
                } catch (Exception ex){
                    Utility.logError("Cancellation policy error: ", "PurchaseAllActivity",ex);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Lays the screen out edge to edge, binds the views, starts the countdown, reads prices and
     * owned-plan data from the intent, builds the cards and then registers the page and tab
     * listeners. Because the listeners come after setupCards, installing the adapter fires no page
     * callback; card styling is applied later, from onResume through updateLicenseStatus.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_purchase_all);

        // The header view takes the window insets, while the layout-fullscreen flags and the
        // transparent status bar let it draw behind the status bar.
        EdgeToEdgeHelper.applyWindowInsets(this, R.id.linearTopBG);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, android.R.color.transparent));

        purchaseTabs = findViewById(R.id.tabLayout_purchase);
        cardPager = findViewById(R.id.purchase_card_pager);

        topBackground = findViewById(R.id.linearTopBG);
        buyButton = findViewById(R.id.btnBuyNow);
        freeFeaturesButton = findViewById(R.id.tvFreeFeatures);
        freeFeaturesTag = findViewById(R.id.tvFreeFeaturesTag);
        premiumFeaturesButton = findViewById(R.id.tvPremiumFeatures);
        premiumFeaturesTag = findViewById(R.id.tvPremiumFeaturesTag);
        safeBrowserButton = findViewById(R.id.tvSbPlugin);
        safeBrowserTag = findViewById(R.id.tvSbPluginTag);
        remoteControlButton = findViewById(R.id.tvRemoteControlPlugin);
        remoteControlTag = findViewById(R.id.tvRemoteControlPluginTag);
        premiumFeaturesList = findViewById(R.id.linearPremiumFeatures);
        safeBrowserPluginLayout = findViewById(R.id.linearSbPlugin);
        remoteControlPluginLayout = findViewById(R.id.linearRemoteControlPlugin);
        freeTrialText = findViewById(R.id.tvFreeTrial);
        getTrialButton = findViewById(R.id.getTrial);
        freeList = findViewById(R.id.layoutFreeList);
        premiumList = findViewById(R.id.layoutPremiumList);
        safeBrowserList = findViewById(R.id.layoutSafeBrowserList);
        remoteControlList = findViewById(R.id.layoutRemoteList);

        premiumIcon1 = findViewById(R.id.premiumListIv1);
        premiumIcon2 = findViewById(R.id.premiumListIv2);
        premiumIcon3 = findViewById(R.id.premiumListIv3);
        premiumIcon4 = findViewById(R.id.premiumListIv4);

        safeBrowserIcon1 = findViewById(R.id.sbListIv1);
        safeBrowserIcon2 = findViewById(R.id.sbListIv2);
        safeBrowserIcon3 = findViewById(R.id.sbListIv3);
        safeBrowserIcon4 = findViewById(R.id.sbListIv4);

        remoteControlIcon1 = findViewById(R.id.remoteListIv1);
        remoteControlIcon3 = findViewById(R.id.remoteListIv3);
        remoteControlIcon4 = findViewById(R.id.remoteListIv4);

        premiumTitle1 = findViewById(R.id.premiumListTv1);
        premiumDesc1 = findViewById(R.id.premiumListTvDesc1);
        premiumTitle2 = findViewById(R.id.premiumListTv2);
        premiumDesc2 = findViewById(R.id.premiumListTvDesc2);
        premiumTitle3 = findViewById(R.id.premiumListTv3);
        premiumDesc3 = findViewById(R.id.premiumListTvDesc3);
        premiumTitle4 = findViewById(R.id.premiumListTv4);
        premiumDesc4 = findViewById(R.id.premiumListTvDesc4);

        safeBrowserTitle1 = findViewById(R.id.sbListTv1);
        safeBrowserDesc1 = findViewById(R.id.sbListTvDesc1);
        safeBrowserTitle2 = findViewById(R.id.sbListTv2);
        safeBrowserDesc2 = findViewById(R.id.sbListTvDesc2);
        safeBrowserTitle3 = findViewById(R.id.sbListTv3);
        safeBrowserDesc3 = findViewById(R.id.sbListTvDesc3);
        safeBrowserTitle4 = findViewById(R.id.sbListTv4);
        safeBrowserDesc4 = findViewById(R.id.sbListTvDesc4);

        remoteControlTitle1 = findViewById(R.id.remoteListTv1);
        remoteControlDesc1 = findViewById(R.id.remoteListTvDesc1);
        remoteControlTitle3 = findViewById(R.id.remoteListTv3);
        remoteControlDesc3 = findViewById(R.id.remoteListTvDesc3);
        remoteControlTitle4 = findViewById(R.id.remoteListTv4);
        remoteControlDesc4 = findViewById(R.id.remoteListTvDesc4);
        currentlyActiveText = findViewById(R.id.tvCurrentlyActive);
        privacyPolicyLink = findViewById(R.id.tvPrivacyPolicy);

        backArrow = findViewById(R.id.imgBackArrow);
        backArrow = findViewById(R.id.imgBackArrow);
        expiresCountdown = findViewById(R.id.expires_countdown);

        // Count down to 23:59 today
        Calendar mid = Calendar.getInstance();
        // Only hour and minute are set, so seconds and milliseconds keep their current values. At
        // 22:00:30.500 the target is 23:59:30.500 and ms is 7,140,000. After 23:59 the difference
        // is zero or negative, and CountDownTimer then finishes at once and clears the text.
        mid.set(Calendar.HOUR_OF_DAY, 23);
        mid.set(Calendar.MINUTE, 59);
        long ms = mid.getTimeInMillis() - System.currentTimeMillis();

        // Ticks about once per second until the target time, each tick rewriting the countdown
        // text.
        countdownTimer = new CountDownTimer(ms, 1000) {
            @Override
            public void onTick(long l) {
                try {
                    // Splits the remaining ms into hours, minutes and seconds: 7,140,000 ms gives
                    // s = 7140, mi = 119 and hr = 1, shown as "01:59:00". The % 24 on hours only
                    // matters for spans of a day or more.
                    int s = (int) (l / 1000);
                    int mi = s / 60;
                    int hr = mi / 60;
                    String r = String.format("%s:%s:%s",
                            String.format("%02d", hr % 24),
                            String.format("%02d", mi % 60),
                            String.format("%02d", s % 60));

                    expiresCountdown.setText(getString(R.string.purchase_timer_tick, r));
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFinish() {
                try {
                    expiresCountdown.setText("");
                } catch (Exception ex) { }
            }
        }.start();

        freeFeaturesButton.setOnClickListener(this);
        premiumFeaturesButton.setOnClickListener(this);
        safeBrowserButton.setOnClickListener(this);
        remoteControlButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        getTrialButton.setOnClickListener(this);
        backArrow.setOnClickListener(this);
        privacyPolicyLink.setOnClickListener(this);

        // A zero indicator height hides the selection underline, so only the tab text marks the
        // choice.
        purchaseTabs.setSelectedTabIndicatorHeight(0);

        final TabLayout tabs = purchaseTabs;
        // Tabs are added in monthly, yearly, lifetime order, so a tab position equals
        // billingPeriod and the column index of every price array.
        tabs.addTab(tabs.newTab().setText(R.string.purchase_header_mo));
        tabs.addTab(tabs.newTab().setText(R.string.purchase_header_yr));
        tabs.addTab(tabs.newTab().setText(R.string.Lifetime));

        // Get extras
        kidsplayLifetimePrice = getIntent().getStringExtra("EXTRA_PRICE");
        // Display strings may be null when an extra is missing. getSelectedPrice and
        // updateExpiresVisibility treat null as "no price", and pickLowerPrice falls back to the
        // Fdd value.
        kidsplayMonthlyPrice = getIntent().getStringExtra("EXTRA_PRICE_MO_A_SUB");
        kidsplayYearlyPrice = getIntent().getStringExtra("EXTRA_PRICE_Y_A_SUB");
        kidsplayLifetimePriceFdd = getIntent().getStringExtra("EXTRA_PRICE_fdd");
        kidsplayMonthlyPriceFdd = getIntent().getStringExtra("EXTRA_PRICE_MO_A_SUB_fdd");
        kidsplayYearlyPriceFdd = getIntent().getStringExtra("EXTRA_PRICE_Y_A_SUB_fdd");

        lifetimeAmount = getIntent().getDoubleExtra("EXTRA_PRICE_AMOUNT", 5.0);
        monthlyAmount = getIntent().getDoubleExtra("EXTRA_PRICE_MO_A_SUB_AMOUNT", 0.99);
        yearlyAmount = getIntent().getDoubleExtra("EXTRA_PRICE_Y_A_SUB_AMOUNT", 4.99);

        suiteLifetimePrice = getIntent().getStringExtra("KW_EXTRA_PRICE");
        suiteMonthlyPrice = getIntent().getStringExtra("KW_EXTRA_PRICE_MO");
        suiteYearlyPrice = getIntent().getStringExtra("KW_EXTRA_PRICE_YR");
        suiteLifetimePriceFdd = getIntent().getStringExtra("KW_EXTRA_PRICE_fdd");
        suiteMonthlyPriceFdd = getIntent().getStringExtra("KW_EXTRA_PRICE_MO_fdd");
        suiteYearlyPriceFdd = getIntent().getStringExtra("KW_EXTRA_PRICE_YR_fdd");
        suiteLifetimeAmount = getIntent().getDoubleExtra("KW_EXTRA_PRICE_AMOUNT", 5.0);
        suiteMonthlyAmount = getIntent().getDoubleExtra("KW_EXTRA_PRICE_MO_AMOUNT", 0.99);
        suiteYearlyAmount = getIntent().getDoubleExtra("KW_EXTRA_PRICE_YR_AMOUNT", 4.99);


        remoteControlButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
        safeBrowserButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
        premiumFeaturesButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);
        freeFeaturesButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_down_arrow, 0);

        // Owned-plan data and flow flags. The upgrade flag falls back to Utility.isUpgrade when
        // the intent does not set it, and updateLicenseStatus may later clear the JSON fields.
        lifetimeJson = getIntent().getStringExtra("BUNDLE_LIFETIME_JSON");
        suiteLifetimeJson = getIntent().getStringExtra("KW_BUNDLE_LIFETIME_JSON");
        subJson = getIntent().getStringExtra("BUNDLE_SUB_JSON");
        suiteSubJson = getIntent().getStringExtra("KW_BUNDLE_SUB_JSON");
        purchasedSku = getIntent().getStringExtra("EXTRA_PURCHASED_SKU");
        onboardingFlow = getIntent().getBooleanExtra("IS_ONBOARDING_FLOW", false);
        upgradeFlow = getIntent().getBooleanExtra("IS_FOR_UPGRADE", Utility.isUpgrade(this));

        isUpgradeAllowed = Utility.showFreeTrial(this);
        // Formats the default trial day count into the button label; if that throws, a generic try
        // label is used instead.
        try {
            getTrialButton.setText(getString(R.string._7_days_free_trial, String.valueOf(Utility.getDefaultTrialDays(this))));
        } catch (Exception e) {
            getTrialButton.setText(getString(R.string.premium_feature_explain_try));
        }

        updateTrialStatus();
        setupCards();
        // A limit of 3 keeps every page alive, because there are only three cards.
        cardPager.setOffscreenPageLimit(3);
        cardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            // On a card change the styling is applied for the new index before storeIndex is
            // updated. The new card's model then gets the current billingPeriod, and the price
            // suffix and countdown are refreshed. updateCurrentPrice must follow applyPlanColors,
            // because updateButtonState resets the button label.
            @Override
            public void onPageSelected(int i) {
                Utility.logEvent("PCS_" + i);
                applyPlanColors(i);
                storeIndex = i;
                // The size guard keeps get from throwing when the list is empty; the list comes
                // from setupCards, which adds three cards.
                if (purchaseCards.size() > 0) {
                    PurchaseOption option = purchaseCards.get(storeIndex);
                    option.setPeriod(billingPeriod);
                    purchaseCards.set(storeIndex, option);
                    cardAdapter.notifyDataSetChanged(); // Notify the adapter about the data change
                }
                updateCurrentPrice();
                updateExpiresVisibility();
            }
        });

        purchaseTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The tab position becomes billingPeriod and is pushed into the current card's
                // model. The trial button is then re-evaluated, because it is never offered on the
                // lifetime tab.
                billingPeriod = tab.getPosition();
                if (purchaseCards.size() > 0) {
                    PurchaseOption option = purchaseCards.get(storeIndex);
                    option.setPeriod(tab.getPosition());
                    purchaseCards.set(storeIndex, option);
                    cardAdapter.notifyDataSetChanged(); // Notify the adapter about the data change
                }
                updateCurrentPrice();
                updateExpiresVisibility();
                getTrialButton.setVisibility(shouldShowTrialButton() ? View.VISIBLE: View.GONE);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // Sets the countdown for the pager's current card and the first tab, which TabLayout
        // selects when it is added. onResume may reposition both and update it again.
        updateExpiresVisibility();
        Utility.logEvent("PurchaseAllActivity");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Cancelling stops ticks from writing to destroyed views. Any exception here is
            // ignored so that teardown continues.
            countdownTimer.cancel();
        } catch (Exception ex) { }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including a return from the purchase activity without success, so
        // the card, tab and owned state reflect the latest license.
        updateLicenseStatus();
    }
}

/*
 * Shows the premium-upgrade screen. It has a purchase header (lifetime buy button, a
 * monthly/yearly subscription button with a switch, a trial button, and a countdown banner) above
 * a list of premium feature cards. onCreate reads titles and prices from intent extras and fills
 * the header from them. It then builds the list from the shared static feature catalogue, with the
 * feature whose title matches the "EXTRA_TITLE" extra moved to the top. Taps on a buy button or
 * any options-menu item go to purchaseItemClicked, which passes the chosen SKU to
 * LicenseStatusActivity and closes this screen. The trial button starts a trial through
 * TrialManager.
 */
package com.dalnolor.zentaza.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import app.base.DialogWrapperFragment;
import app.base.KidsLauncherActionBarActivity;
import app.base.TrialManager;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.inapp.LicenseStatusActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The feature catalogue is static and built once per process, so every instance of this screen
 * shares it and sees any removals made by getPremiumFeatures.
 */
public class PremiumFeatureExplainActivity extends KidsLauncherActionBarActivity {
    /**
     * Top-level cards in display order: lock-now, advanced settings, manage users, then UI
     * settings. Nested options live in each card's subItems.
     */
    public static final List<FeatureItem> allFeatures = new ArrayList<FeatureItem>();
    /**
     * Direct handles to catalogue entries so getPremiumFeatures can remove them from allFeatures
     * by identity.
     */
    public static PremiumFeatureExplainActivity.FeatureItem lockNowItem, settingsItem, manageUsersItem, uiSettingsItem, wallpaperItem;
    /**
     * Five menu title string ids, in the order they are listed in the static block below.
     */
    public static final int[] menuTitleIds;

    static {
        // Icon 0 on sub-items means no compound drawable is set when a sub-item is shown.
        allFeatures.add(lockNowItem = new FeatureItem(R.string.menu_lock_now, R.string.kpstDesc, R.drawable.ic_action_alarms));
        // Title and description use the same string here, so the card body repeats its heading.
        settingsItem = new FeatureItem(R.string.settings_advance, R.string.settings_advance, R.drawable.ic_kp_settings);
        settingsItem.subItems.add(new FeatureItem(R.string.settings_run_in_background_title, R.string.settings_run_in_background_summary, 0));
        settingsItem.subItems.add(new FeatureItem(R.string.always_auto_start_title, R.string.always_auto_start_summary, 0));
        settingsItem.subItems.add(new FeatureItem(R.string.feature_app_internet_control, R.string.feature_app_internet_control_desc, 0));
        settingsItem.subItems.add(new FeatureItem(R.string.brute_force_pin_title, R.string.brute_force_pin_summary, 0));
        settingsItem.subItems.add(new FeatureItem(R.string.blockKPUninstallTitle, R.string.blockKPUninstallSummary, 0));
        settingsItem.subItems.add(new FeatureItem(R.string.customAppTitle, R.string.customAppTitleSummary, 0));
        settingsItem.subItems.add(new FeatureItem(R.string.keep_alive_kp_service_title, R.string.keep_alive_kp_service_summary, 0));
        settingsItem.subItems.add(new FeatureItem(R.string.run_in_background_lock_message, R.string.run_in_background_lock_message_summary, 0));
        allFeatures.add(settingsItem);
        allFeatures.add(manageUsersItem = new FeatureItem(R.string.menu_manage_user, R.string.manage_users_desc, R.drawable.ic_action_group));
        uiSettingsItem = new FeatureItem(R.string.user_interface_settings, R.string.user_interface_settings, R.drawable.ic_ui_settings);
        // A description of 0 makes ExpandClickListener treat the row as not expandable, so tapping
        // it only ever shows the title.
        uiSettingsItem.subItems.add(new FeatureItem(R.string.settings_start_screen, 0, 0));
        uiSettingsItem.subItems.add(new FeatureItem(R.string.app_title_text_color_title, 0, 0));
        uiSettingsItem.subItems.add(new FeatureItem(R.string.settings_app_size_title, R.string.settings_app_size, 0));
        uiSettingsItem.subItems.add(new FeatureItem(R.string.settings_app_font_size_title, R.string.settings_app_font_size, 0));
        uiSettingsItem.subItems.add(new FeatureItem(R.string.app_start_categories, 0, 0));
        uiSettingsItem.subItems.add(new FeatureItem(R.string.settings_margin_title, R.string.settings_margin, 0));
        uiSettingsItem.subItems.add(new FeatureItem(R.string.settings_app_icon_stretch_title, R.string.settings_app_icon_stretch, 0));
        allFeatures.add(uiSettingsItem);
        menuTitleIds = new int[]{R.string.settings_advance, R.string.user_interface_settings, R.string.menu_lock_now, R.string.menu_manage_user, R.string.menu_wallpaper};
    }

    // SKU used when no specific purchase button was clicked
    private String selectedSku = "com.dalnolor.zentaza.premium.f";
    private ListView featureList;
    private View headerView;
    private String title, price, monthlyPrice, yearlyPrice;
    private Double priceAmount, monthlyAmount, yearlyAmount;
    private Button buyButton, monthlyBuyButton, tryButton;
    private SwitchCompat subscriptionSwitch;
    private View subscriptionView;
    private TextView yearlyDiscountText, discountBanner;
    /**
     * Created only when the discount flag is on; onDestroy cancels it so ticks stop updating the
     * banner after the screen is gone.
     */
    private CountDownTimer countDownTimer;
    /**
     * At most one "in-app not supported" dialog is kept; it is dismissed before a new one is shown
     * and again in onPause.
     */
    private Dialog inAppDialog;

    /**
     * The trial button is visible only when no trial time is left and Utility reports a trial as
     * available. It is called again after a trial starts, to hide the button.
     */
    private void updateTryButton() {
        if (TrialManager.getInstance().getRemainingTrialMillis() <= 0 && Utility.isTrialAvailable(this)) {
            tryButton.setVisibility(View.VISIBLE);
        } else {
            tryButton.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps everything in a formatted price except digits, dots and commas, then appends a space.
     * For example, "$4.99" gives "$ ". A null price makes replaceAll throw, the exception is
     * caught, and an empty string is returned.
     */
    private String stripNumbers(String price) {
        String currencySymbol = "";
        try {
            currencySymbol = price.replaceAll("[0-9.,]", "") + " ";
        } catch (Exception e) {
        }
        return currencySymbol;
    }

    /**
     * Mutates the shared static list rather than a copy. In a non-free build the UI-settings,
     * wallpaper and manage-users entries are removed, and they stay removed for the rest of the
     * process. Errors are logged and the list is still returned.
     */
    public static List<FeatureItem> getPremiumFeatures(Context context) {
        try {
            if (!Utility.isFreeVersion(context)) {
                allFeatures.remove(uiSettingsItem);
                allFeatures.remove(wallpaperItem);
                allFeatures.remove(manageUsersItem);
            }
        } catch (Exception e) {
            Utility.logError("getKPPremiumFeatures", "PremiumFeatureExplainActivity", e);
        }
        return allFeatures;
    }

    private void startDiscountCountdown() {
        // The banner counts down to the coming midnight.
        if (Utility.isFddEnabled(this)) {
            // The hour, minute and second fields are reset to get today's midnight, then one day
            // is added.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            long futureTime = cal.getTimeInMillis();
            long now = System.currentTimeMillis();
            long diff = futureTime - now;
            // Ticks once per second until midnight. onFinish does nothing, so the last text stays
            // on the banner.
            countDownTimer = new CountDownTimer(diff, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Formats the remaining milliseconds as hours:minutes:seconds. For example,
                    // 3,723,000 ms gives 3723000/3600000=1, 3723000/60000%60=2 and
                    // 3723000/1000%60=3, so the text is "01:02:03".
                    discountBanner.setText(
                        getString(R.string.premium_discount_banner, "90%", String.format("%02d:%02d:%02d", millisUntilFinished / (60 * 60 * 1000), millisUntilFinished / (60 * 1000) % 60, millisUntilFinished / 1000 % 60)));
                }

                public void onFinish() {
                }
            }.start();
        } else {
            discountBanner.setVisibility(View.GONE);
        }
    }

    private void showInAppNotSupportedDialog() {
        Utility.trackPageView("/showInAppNotAvailableDialog", this);
        // Replaces any dialog that is still open, so repeated taps do not stack several copies.
        if (inAppDialog != null && inAppDialog.isShowing()) {
            inAppDialog.dismiss();
            inAppDialog = null;
        }
        inAppDialog = new AlertDialog.Builder(this)
            .setMessage(R.string.in_app_not_supported)
            .setPositiveButton(
                R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                    }
                })
            .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every setup step runs in one try block; an exception stops the rest of the setup and is
        // swallowed.
        try {
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.premium_feature_explain);

            Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(myToolbar);
            headerView = findViewById(R.id.purchase_header);
            // The title selects which feature card goes first; the price strings are shown as-is
            // on the buttons.
            title = getIntent().getStringExtra("EXTRA_TITLE");
            price = getIntent().getStringExtra("EXTRA_PRICE");
            // subscription
            monthlyPrice = getIntent().getStringExtra("EXTRA_PRICE_MO_A_SUB");
            yearlyPrice = getIntent().getStringExtra("EXTRA_PRICE_Y_A_SUB");
            // Numeric amounts fall back to 5.00, 0.99 and 4.99 when the extras are absent; they
            // are used only for the discount arithmetic.
            priceAmount = getIntent().getDoubleExtra("EXTRA_PRICE_AMOUNT", 5.00);
            monthlyAmount = getIntent().getDoubleExtra("EXTRA_PRICE_MO_A_SUB_AMOUNT", 0.99);
            yearlyAmount = getIntent().getDoubleExtra("EXTRA_PRICE_Y_A_SUB_AMOUNT", 4.99);

            featureList = (ListView) findViewById(android.R.id.list);
            buyButton = (Button) headerView.findViewById(R.id.premium_feature_explain_buy_btn);
            monthlyBuyButton = (Button) headerView.findViewById(R.id.premium_feature_explain_mo_buy_btn);
            tryButton = (Button) headerView.findViewById(R.id.premium_feature_explain_try);
            subscriptionSwitch = (SwitchCompat) headerView.findViewById(R.id.premium_feature_sub_switch);
            subscriptionView = headerView.findViewById(R.id.premium_feature_subscription_view);
            yearlyDiscountText = (TextView) headerView.findViewById(R.id.premium_feature_yr_discount_txt);
            discountBanner = (TextView) headerView.findViewById(R.id.discount_banner);

            ((ViewGroup) headerView.getParent()).removeView(headerView);
            // The header was just detached from its layout parent, because a view may have only
            // one parent. As a ListView header it needs AbsListView layout params, so the header
            // scrolls with the list.
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            featureList.addHeaderView(headerView);

            updateTryButton();
            startDiscountCountdown();

            // Purchase-related views are all shown or all hidden, depending on whether in-app
            // billing is available.
            int[] purchase_ViewIds = {R.id.marker, R.id.mo_root, R.id.premium_feature_explain_mo_buy_btn, R.id.marker2, R.id.premium_feature_yr_discount_txt};

            boolean inAppAvailable = Utility.isInAppBillingAvailable(this);
            int value = inAppAvailable ? View.VISIBLE : View.GONE;

            for (int id : purchase_ViewIds) {
                View view = findViewById(id);
                view.setVisibility(value);
            }
            // Without a price extra the buy button keeps its layout text.
            if (price != null) {
                buyButton.setText(getResources().getString(R.string.purchase_btn) + "\n" + price);
            }
            if (inAppAvailable) {
                // The subscription view and switch are wired only when billing is available and
                // Utility says subscriptions should be shown.
                if (Utility.isSubscriptionShown(this)) {
                    subscriptionView.setVisibility(View.VISIBLE);
                    subscriptionSwitch.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Checked means yearly: the button shows the yearly price with a
                                // per-year suffix and the discount text is shown. Unchecked means
                                // monthly and hides the discount text.
                                if (isChecked) {
                                    if (yearlyPrice != null) {
                                        monthlyBuyButton.setText(getResources().getString(R.string.purchase_btn) + "\n" + yearlyPrice + getResources().getString(R.string.per_year));
                                    } else {
                                        monthlyBuyButton.setText(getResources().getString(R.string.purchase_btn));
                                    }
                                    yearlyDiscountText.setVisibility(View.VISIBLE);
                                } else {
                                    yearlyDiscountText.setVisibility(View.GONE);
                                    if (monthlyPrice != null) {
                                        monthlyBuyButton.setText(getResources().getString(R.string.purchase_btn) + "\n" + monthlyPrice + getResources().getString(R.string.per_month));
                                    } else {
                                        monthlyBuyButton.setText(getResources().getString(R.string.purchase_btn));
                                    }
                                }
                            }
                        });

                    try {
                        // The discount is the share saved by paying yearly instead of twelve
                        // months. With the defaults, 4.99*100/(0.99*12) = 42.003, which rounds to
                        // 42, so the discount is 100-42 = 58%.
                        int discount = 100 - (int) Math.round((yearlyAmount * 100 / (monthlyAmount * 12)));
                        yearlyDiscountText.setText(getString(R.string.premium_feature_yr_off_txt, discount + "%"));
                        TextView yearlyPriceText = (TextView) findViewById(R.id.yearly);
                        // Shows the yearly price as a per-month amount. The currency symbol comes
                        // from stripNumbers(yearlyPrice) and the number is yearlyAmount/12 to two
                        // decimals, so 4.99/12 gives "0.42".
                        yearlyPriceText.setText(Html.fromHtml(getString(R.string.year_disc, stripNumbers(yearlyPrice) + String.format("%.2f", (yearlyAmount / 12)))));

                        yearlyDiscountText.setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        Utility.logError("Failed to get dicount", "PremiumFeatureExplainActivity", e);
                    }
                }
                // This runs after the subscription branch in either case, so the screen opens in
                // the monthly state the switch listener shows when unchecked.
                yearlyDiscountText.setVisibility(View.GONE);
                if (monthlyPrice != null) {
                    monthlyBuyButton.setText(getResources().getString(R.string.purchase_btn) + "\n" + monthlyPrice + getResources().getString(R.string.per_month));
                }
            }

            // getPremiumFeatures runs first so any removals are applied before allFeatures is
            // copied into the adapter's list.
            ArrayList<FeatureItem> items = new ArrayList<FeatureItem>(getPremiumFeatures(getApplicationContext()).size());

            int selectedIndex = 0;
            // Indices match between items and allFeatures, because items is filled in the same
            // order.
            for (int i = 0; i < allFeatures.size(); i++) {
                FeatureItem fi = allFeatures.get(i);
                items.add(fi);
                // A null or unmatched title leaves selectedIndex at 0, so the first catalogue
                // entry stays on top.
                if (getString(fi.titleRes).equals(title)) {
                    selectedIndex = i;
                }
            }
            // A second header is taken out of the purchase header and added below it, so it
            // appears as its own list row.
            View headerView = this.headerView.findViewById(R.id.main_txt_toolbar_subtitle);
            ((ViewGroup) headerView.getParent()).removeView(headerView);
            headerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
            featureList.addHeaderView(headerView);
            featureList.setAdapter(new FeatureAdapter(items, selectedIndex));

            // Buy buttons are hidden for paid users, but the feature list is still shown.
            if (Utility.isPaidUser(this, false)) {
                buyButton.setVisibility(View.GONE);
                monthlyBuyButton.setVisibility(View.GONE);
            }
            if (inAppAvailable) {
                Utility.trackEvent("SubscriptionInAppShown", monthlyPrice);
            }
            Utility.trackPageView("/PremiumFeatureExplainActivity", this);

        } catch (Exception ex) {
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Every options-menu item leads to the purchase flow with no button view, so the default or
     * last chosen SKU is used.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        purchaseItemClicked(null);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Utility.logVerbose("onPause", "PremiumFeatureExplainActivity");
        try {
            // Dismissing on pause keeps the dialog from outliving the activity window.
            if (inAppDialog != null && inAppDialog.isShowing()) {
                inAppDialog.dismiss();
                inAppDialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * With billing available, this forwards the SKU to LicenseStatusActivity under
     * "BUNDLE_SKU_KEY" and finishes this screen. Otherwise it shows the not-supported dialog and
     * stays.
     */
    public void purchaseItemClicked(View view) {
        if ((Utility.isInAppBillingAvailable(getApplicationContext()))) {
            Intent intent = new Intent(this, LicenseStatusActivity.class);
            Bundle bundle = new Bundle();
            // The lifetime button replaces the default SKU with the one from Utility. The
            // subscription button chooses yearly or monthly from the switch. Any other view, or
            // null, keeps the current selectedSku.
            if (view != null && view.getId() == R.id.premium_feature_explain_buy_btn) {
                selectedSku = Utility.getZentazaLifetimeInAppSkuFdd(getApplicationContext());
                Utility.trackPageView("ClickedSKU" + selectedSku, this);
            } else if (view != null && view.getId() == R.id.premium_feature_explain_mo_buy_btn) {
                if (subscriptionSwitch.isChecked()) {
                    selectedSku = Utility.getYearlySubscriptionSku(getApplicationContext());
                } else {
                    selectedSku = Utility.getMonthlySubscriptionSku(getApplicationContext());
                }
                Utility.trackPageView("ClickedSKU" + selectedSku, this);
            }
            bundle.putString("BUNDLE_SKU_KEY", selectedSku);
            intent.putExtras(bundle);
            startActivity(intent);
            Utility.trackPageView("/purchaseItemClicked", this);
            // The screen closes right after starting the license screen, so going back does not
            // return here.
            finish();
        } else {
            Utility.logVerbose("IN-APP Billing Non Available", "PremiumFeatureExplainActivity");
            showInAppNotSupportedDialog();
        }
    }

    /**
     * With zero trial time left, this starts a trial, shows a progress dialog for two seconds,
     * then calls itself again. That second call shows the trial message once the remaining time is
     * no longer zero. When time remains, it only shows the message.
     */
    public void tryClicked(final View view) {
        if (TrialManager.getInstance().getRemainingTrialMillis() == 0) {
            final ProgressDialog progressDialog = ProgressDialog.show(this, getString(R.string.home_title), getString(R.string.premium_trial_license));
            TrialManager.getInstance().startTrial();
            // The delayed re-entry also hides the progress dialog and refreshes the trial button.
            new Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        tryClicked(view);
                        progressDialog.dismiss();
                        updateTryButton();
                    }
                },
                2000);
        } else {
            // The dialog is wrapped in a fragment and shown through the fragment manager.
            DialogWrapperFragment.withDialog(
                    (new AlertDialog.Builder(this).setMessage(TrialManager.getInstance().getTrialMessage(this)).setPositiveButton(android.R.string.ok, null).create()))
                .show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Toggles a sub-item row between title only and title plus small description text. Each tap
     * installs a fresh listener carrying the opposite state instead of changing this one.
     */
    class ExpandClickListener implements View.OnClickListener {
        FeatureItem item;
        /**
         * 0 means collapsed and 1 means expanded; each instance keeps its value after it is
         * installed.
         */
        int expanded = 0;

        ExpandClickListener(FeatureItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            TextView textView = ((TextView) v);
            // Rows without a description always take the collapse branch, so they keep showing
            // just the title.
            if (expanded == 0 && item.descriptionRes != 0) {
                ExpandClickListener clickListener = new ExpandClickListener(item);
                clickListener.expanded = 1;
                v.setOnClickListener(clickListener);
                textView.setText(Html.fromHtml(getString(item.titleRes) + "<br><small>" + getString(item.descriptionRes)));
            } else {
                ExpandClickListener clickListener = new ExpandClickListener(item);
                clickListener.expanded = 0;
                v.setOnClickListener(clickListener);
                textView.setText(item.titleRes);
            }
        }
    }

    /**
     * Lays out the rows as: position 0 is the selected feature card, position 1 is a bold list
     * heading, and positions 2 and up are the remaining features, each at items index pos-1.
     */
    private class FeatureAdapter extends BaseAdapter {
        ArrayList<FeatureItem> items;
        int headerPosition;

        /**
         * Moves the selected feature to index 0 of the given list, which it owns. For example,
         * index 2 in [A,B,C,D] gives [C,A,B,D].
         */
        FeatureAdapter(ArrayList<FeatureItem> items, int position) {
            this.items = items;
            headerPosition = Math.max(position, 0);
            FeatureItem selectedFeature = items.get(position);
            items.remove(selectedFeature);
            items.add(0, selectedFeature);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        /**
         * No row is selectable as a list item; only the sub-item text views inside cards respond
         * to taps.
         */
        @Override
        public boolean isEnabled(int position) {
            return false;
        }

        @Override
        public int getCount() {
            // One extra position for the heading row inserted at position 1.
            return items.size() + 1;
        }

        @Override
        public Object getItem(int index) {
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            FeatureItem fi;
            View v;
            // Rows are inflated fresh on every call; convertView is not reused, so no earlier
            // sub-item views remain in a row.
            if (pos == 0) {
                fi = items.get(pos);
                v = getLayoutInflater().inflate(R.layout.premium_explaint_it, parent, false);
            } else if (pos == 1) {
                v = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
                ((TextView) v.findViewById(android.R.id.text1)).setText(R.string.premium_explain_list_header);
                ((TextView) v.findViewById(android.R.id.text1)).setTypeface(Typeface.DEFAULT_BOLD);
                ((TextView) v.findViewById(android.R.id.text1)).setTextSize(0, PremiumFeatureExplainActivity.this.getResources().getDimension(R.dimen.premium_featuree_explain_item_title_text));
                return v;
            } else {
                // Shifts past the heading. For example, position 2 shows items[1] and the last
                // position, items.size(), shows the last item.
                fi = items.get(pos - 1);
                v = getLayoutInflater().inflate(R.layout.premium_explaint_it, parent, false);
            }
            TextView tv = (TextView) v.findViewById(android.R.id.text1);
            ViewGroup root = (ViewGroup) v.findViewById(R.id.premium_feature_it_root);
            // The bold title and description are joined with two line breaks and rendered as HTML.
            // The icon goes to the left of the text.
            tv.setText(Html.fromHtml("<BIG><B>" + getString(fi.titleRes) + "</B></BIG><BR><BR>" + getString(fi.descriptionRes)));
            tv.setCompoundDrawablesWithIntrinsicBounds(fi.iconRes, 0, 0, 0);
            float density = getResources().getDisplayMetrics().density;
            View removeView = null;
            // Each sub-item becomes a tappable text row followed by a one-density-pixel separator
            // inside the card root.
            for (FeatureItem sfi : fi.subItems) {
                tv = (TextView) getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
                tv.setText(sfi.titleRes);
                tv.setClickable(true);
                // Not focusable, so the tap goes straight to the row's own click listener.
                tv.setFocusable(false);
                tv.setFocusableInTouchMode(false);
                // Vertical padding is 8 density pixels, converted with the screen density.
                int paddingSm = (int) (density * 8);
                tv.setPadding(tv.getPaddingLeft(), paddingSm, tv.getPaddingRight(), paddingSm);
                tv.setOnClickListener(new ExpandClickListener(sfi));
                root.addView(tv);
                // The last separator created is remembered so it can be taken off after the loop.
                View sep = removeView = new View(PremiumFeatureExplainActivity.this);
                removeView.setBackgroundColor(0x10000000);
                removeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (density)));
                root.addView(sep);
            }
            // Removing the final separator leaves dividers only between sub-items, with none after
            // the last one.
            if (removeView != null) {
                root.removeView(removeView);
            }
            return v;
        }
    }

    /**
     * One feature entry, with string resource ids for title and description, a drawable id for the
     * icon, and nested entries. A description or icon of 0 means none.
     */
    public static class FeatureItem {
        int titleRes, descriptionRes, iconRes;
        List<FeatureItem> subItems;

        public FeatureItem(int titleRes, int descriptionRes, int iconRes) {
            super();
            this.titleRes = titleRes;
            this.descriptionRes = descriptionRes;
            this.iconRes = iconRes;
            this.subItems = new ArrayList<FeatureItem>();
        }
    }
}

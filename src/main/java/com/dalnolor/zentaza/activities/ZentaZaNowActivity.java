/*
 * Drives the exit screen shown on leaving kids mode: a scrolling column of fragment cards under a
 * toolbar, plus buttons for kids mode, settings, help, the device launcher, invitations and exit.
 * onCreate picks a card set based on premium status, and each card goes through addCard, which
 * gives its frame a new container id and commits the fragment into it. A card can later take
 * itself off through removeCard. Scroll and layout listeners keep the toolbar subtitle, content
 * padding and protection strip matched to the scroll position. Every exit path runs through
 * exitApp, which raises the global exiting flag, re-arms the home lock when it is on and finishes
 * the task's activities.
 */
package com.dalnolor.zentaza.activities;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.base.KidsLauncherActionBarActivity;
import app.base.NavigatorFragment;
import app.base.TrialManager;
import app.insets.RatingContract;
import app.migrate.TimesDatabaseHelper;
import app.util2.AppUtils;

import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpRcIntegration;
import com.dalnolor.zentaza.LaunchActivity;
import com.dalnolor.zentaza.LockManager;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.RateAppDialog;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.VariableRegistry;
import com.dalnolor.zentaza.WatchAdBottomSheet;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.model.Ad;
import com.dalnolor.zentaza.scheduler.db.ScheduleSql;
import com.dalnolor.zentaza.scheduler.usage_details.UsageDetailsActivity;
import com.dalnolor.zentaza.view.InstallDialogFragment;
import com.dalnolor.zentaza.view.RateThumbsView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Kids Place Now Activity
 */
public class ZentaZaNowActivity extends KidsLauncherActionBarActivity {

    /**
     * Holds one inflated frame per added card; addCard derives container ids from its child count
     * and removeCard looks for direct children of it.
     */
    private ViewGroup cardsRoot;
    /**
     * Refreshed from onNewIntent, but only when non-null.
     */
    private RecentAppsFragment recentAppsFragment;
    private ScrollView scrollView;
    private View toolbarHeader;
    private TextView subtitleView;
    private View toolbarProtection;
    /**
     * When true, onDestroy runs forceExitHome after the superclass teardown.
     */
    private boolean forceExit = false;

    /**
     * Inflates a card frame without attaching it and gives its inner container an id one past the
     * current child count, so the first card gets 1 and the second gets 2. It then commits the
     * fragment into that container and appends the frame; any exception is logged and swallowed.
     */
    private void addCard(Fragment card) {
        try {
            LayoutInflater inflater = getLayoutInflater();
            View item = inflater.inflate(com.dalnolor.zentaza.R.layout.kp_now_card_item, cardsRoot, false);
            View container = item.findViewById(com.dalnolor.zentaza.R.id.kp_now_container);
            // The id has to be set before the replace, because the fragment manager locates the
            // container by this id.
            int fragId = cardsRoot.getChildCount() + 1;
            container.setId(fragId);
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(fragId, card)
                    .commit();
            // commit() schedules the transaction rather than running it at once, so appending the
            // frame afterwards still puts the container in the hierarchy before the fragment
            // manager looks it up.
            cardsRoot.addView(item);
        }catch(Exception ex) {
            Utility.logEvent("ZentaZaNowActivity addCard error");

            Utility.logError("addCard error: ", "ZentaZaNowActivity", ex);
        }
    }

    /**
     * Card set for non-premium users, and the call order is the on-screen order: feedback cards,
     * premium features, recent apps, then recommendations only when the ad-supported flag is set.
     */
    private void addFullCards() {
        addFeedbackCards();

        addCard(new PremiumFeaturesFragment());
        addCard(new RecentAppsFragment());
        if (Utility.getAdSupportedVersion(this)) {
            addCard(new AppRecommendationsFragment());
        }
    }

    /**
     * Card set for premium users: just the feedback cards and recent apps.
     */
    private void addRestrictedCards() {
        addFeedbackCards();
        addCard(new RecentAppsFragment());
    }

    /**
     * Adds up to two rating cards: the default feedback card when a rate event is eligible, and a
     * card for the kpsb package when that card is due.
     */
    private void addFeedbackCards() {
        if(Utility.isRateEventEligible(getApplicationContext())) {
            addCard(new FeedbackCardFragment());
            Utility.logEvent("/ThumbsFeedbackCardShown");
        }

        if(Utility.shouldShowKpsbFeedbackCard(getApplicationContext())){
            Utility.logEvent("/KPSBThumbsFeedbackCardShown");
            addCard(FeedbackCardFragment.newInstance(getString(R.string.kpsb),"com.dalnolor.kidsafebrowser",
                    R.drawable.kpsb_icon,(view, rating) -> {
                        // Only a rating of 3 writes to the rating content provider, setting
                        // rating_required to false with no selection; any other rating does
                        // nothing here.
                        if (rating == 3) {
                            ContentValues values = new ContentValues();
                            values.put("rating_required", false);
                            getContentResolver().update(RatingContract.CONTENT_URI, values, null, null);
                        }
                    }));
            Utility.logEvent("/ThumbsFeedbackKPSBCardShown");
        }
    }

    /**
     * Binds the views and picks the device-action or normal button row by home-lock state. It then
     * wires the scroll and layout listeners, adds the card set and logs the open events. An
     * exception after super.onCreate is logged and leaves the screen only partly built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Utility.logVerbose("ZentaZaNowActivity::onCreate", "ZentaZaNowActivity");
            setContentView(R.layout.kp_now);
            cardsRoot = findViewById(R.id.kp_now_cards_root);
            scrollView = findViewById(R.id.kp_now_scrollview);
            toolbarHeader = findViewById(R.id.now_toolbar_header);
            toolbarProtection = findViewById(R.id.kp_now_toolbar_protection);
            subtitleView = findViewById(R.id.kp_now_txt_toolbar_subtitle);

            // With the home button locked on a supported platform, the device button is shown and
            // the group meant for the unlocked case is hidden; otherwise the reverse.
            if (Utility.isPlatformSupported(this) && Utility.isHomeButtonLocked(this)) {
                findViewById(R.id.kp_now_btn_device_action).setVisibility(View.VISIBLE);
                findViewById(R.id.kp_now_hidden_when_home_lock_action).setVisibility(View.GONE);
            } else {
                findViewById(R.id.kp_now_btn_device_action).setVisibility(View.GONE);
                findViewById(R.id.kp_now_hidden_when_home_lock_action).setVisibility(View.VISIBLE);
            }

            // The kids-mode extra swaps the settings button for a launch-kids-mode button;
            // onResume reads the same extra to skip the rate prompt.
            if (getIntent() != null && getIntent().getBooleanExtra("extra_show_kids_mode_button", false)) {
                findViewById(R.id.launch_kids_mode).setVisibility(View.VISIBLE);
                findViewById(R.id.kp_now_btn_settings_parent).setVisibility(View.GONE);
            }

            // The unbraced if governs only the following try statement, so this runs only on API
            // 35 and later. The root view is padded by the system-bar insets, CONSUMED stops those
            // insets from being dispatched further down, and light status bars give dark status
            // icons. A failure is logged without ending onCreate.
            if(Build.VERSION.SDK_INT
                    >= 35)
            try {
                View rootView = findViewById(R.id.contentRoot);
                ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, windowInsets) -> {
                    Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                    rootView.setPadding(insets.left, insets.top, insets.right, insets.bottom);
                    return WindowInsetsCompat.CONSUMED;
                });
                WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
                insetsController.setAppearanceLightStatusBars(true);
            }catch(Exception ex){
                Utility.logError("Failed to apply insets",
                        "ZentaZaNowActivity",ex);
            }
            // Show the scroll-to-top hint once the content is scrolled past the header.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    // The scroll fraction is scrollY over the header's bottom edge, clamped to
                    // 0..1. With header top 0 and height 200, a scrollY of 50 gives 0.25, above
                    // the 0.20 threshold, so the scroll-to-top hint shows; 40 gives exactly 0.20
                    // and clears it.
                    float headerHeight = getToolbarHeader().getTop() + getToolbarHeader().getHeight();
                    float percentage = Math.max(0, Math.min(getScrollView().getScrollY() / headerHeight, 1f));
                    if (percentage > 0.20) {
                        getSubtitleView().setText(R.string.kp_now_scroll_to_top);
                    } else {
                        getSubtitleView().setText("");
                    }
                }
            });

            // Pad the content below the subtitle and size the toolbar protection to match.
            subtitleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removing the listener on the first call makes this run once, after the first
                    // layout has given the subtitle a real bottom edge.
                    getSubtitleView().getViewTreeObserver().removeOnGlobalLayoutListener(this);

                    // Top padding is the subtitle's bottom plus a dimension, so a bottom of 120 px
                    // with a 16 px dimension gives 136 px. The protection view gets the same
                    // height, so it covers exactly the padded strip above the cards.
                    int paddingTop = (int) (getSubtitleView().getBottom() + getResources().getDimension(R.dimen.kp_now_title_padding));
                    getScrollView().setPadding(getScrollView().getPaddingLeft(), paddingTop, getScrollView().getPaddingRight(), getScrollView().getPaddingBottom());

                    ViewGroup.LayoutParams layoutParams = getToolbarProtection().getLayoutParams();
                    layoutParams.height = paddingTop;
                    getToolbarProtection().setLayoutParams(layoutParams);
                }
            });

            // Tapping the toolbar group scrolls back to the top, which is the action the subtitle
            // hint announces.
            findViewById(R.id.now_toolbar_vg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getScrollView().smoothScrollTo(0, 0);
                }
            });

            // Premium users get the shorter restricted set; everyone else gets the full set,
            // including the premium features card.
            if (Utility.isPremiumUser(this)) {
                addRestrictedCards();
            } else {
                addFullCards();
            }

            // The exit-screen event is posted to the UI thread, while the open event is logged on
            // a background executor thread.
            runOnUiThread(this::logExitScreenEvent);
            AsyncTask.execute(this::logOpenEvent);

        } catch (Exception e) {
            Utility.logError("onCreate", "ZentaZaNowActivity", e);
        }
    }

    private ScrollView getScrollView() {
        return scrollView;
    }

    private TextView getSubtitleView() {
        return subtitleView;
    }

    private View getToolbarProtection() {
        return toolbarProtection;
    }

    private View getToolbarHeader() {
        return toolbarHeader;
    }

    /**
     * Simulates a home press unless the lock activity is enabled, then moves the task to the back.
     * Finally it either kills the app's processes or, when the process is to be kept, only clears
     * the variable registry. That last step runs even if the first block throws.
     */
    private void forceExitHome() {
        try {
            ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
            Utility.logVerbose("onDestory::isLockActivityEnabled: " + LockManager.isLockActivityEnabled(getApplicationContext()), "ZentaZaNowActivity");
            // Simulate a home press when the lock activity is not enabled
            if (!LockManager.isLockActivityEnabled(getApplicationContext())) {
                Utility.logVerbose("onDestory:simulatingHomePress", "ZentaZaNowActivity");
                LockManager.simulateHomeButtonPress(getApplicationContext());
            }
            moveTaskToBack(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!Utility.keepProcessOnExit(this)) {
            Utility.killAllProcesses(this);
        }else{
            VariableRegistry.INSTANCE.clearAll();
        }
    }

    /**
     * The exiting flag is set before anything finishes. If the home button is locked, the lock is
     * re-activated. finishAffinity then finishes this activity and those below it in the task with
     * the same affinity, and shared variables are cleared last.
     */
    private void exitApp() {
        GlobalDataHolder.setExiting(true);
        if (LockManager.isHomeButtonLocked(this)) {
            LockManager.activateLock(this);
        }
        finishAffinity();
        VariableRegistry.INSTANCE.clearAll();
    }

    /**
     * Back exits the app through exitApp instead of returning to a previous screen.
     */
    @Override
    public void onBackPressed() {
        Utility.logEvent("/ExitFromBackButton");
        exitApp();
    }

    @Override
    public void onDestroy() {

        // Superclass teardown runs first; the forced exit follows only when forceExit is set.
        super.onDestroy();

        Utility.logVerbose("onDestory:Finishing ::" + forceExit, "ZentaZaNowActivity");
        if (forceExit) {
            Utility.logVerbose("onDestory:forceExit ::", "ZentaZaNowActivity");
            forceExitHome();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Re-queries the recent-apps card when the activity is brought forward again; any error is
        // swallowed.
        super.onNewIntent(intent);
        try {
            if (recentAppsFragment != null) {
                RecentAppsFragment.refreshFragment(recentAppsFragment);
            }
            Utility.logVerbose("ZentaZaNowActivity::onNewIntent", "ZentaZaNowActivity");
        } catch (Exception e) {
            //NOP
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Utility.logVerbose("ZentaZaNowActivity::onPause", "ZentaZaNowActivity");
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The rate prompt is skipped when the activity's intent carries the kids-mode-button
            // extra, the same flag that swaps the buttons in onCreate; errors are swallowed.
            if(!getIntent().getBooleanExtra("extra_show_kids_mode_button", false)) {
                showRatePrompt();
            }
            Utility.logVerbose("ZentaZaNowActivity::onResume", "ZentaZaNowActivity");
        } catch (Exception e) {
            //NOP
        }
    }

    private void logExitScreenEvent() {
        Utility.logEvent("/KPNowActivityExitScreen");
    }

    private void logOpenEvent() {
        Utility.logEvent("ZentaZaNowActivity_open");
    }

    /**
     * Shows the install dialog as a rate prompt only when RateAppDialog says it is due. The
     * dialog's rate listener does nothing, it is shown with an empty tag, and failures are
     * ignored.
     */
    private void showRatePrompt() {
        try{
            if(RateAppDialog.shouldShowRating(this)){
                InstallDialogFragment installDialogFragment = InstallDialogFragment.newInstance((rateView, rating) -> {
                });
                installDialogFragment.show(getSupportFragmentManager(),"");
                Utility.logEvent("AskForRatePromptKPNow");
            }
        }catch(Exception ex){
            //nop
        }


    }

    /**
     * Walks up from the fragment's root view to the frame that addCard attached directly under
     * cardsRoot and removes that frame. It then removes the fragment itself; if the view has no
     * such ancestor, the walk ends at null.
     */
    private void removeCard(Fragment fragment) {
        View card = fragment.getView();
        while (card != null && card.getParent() != cardsRoot) {
            card = card.getParent() instanceof View ? (View) card.getParent() : null;
        }
        cardsRoot.removeView(card);
        getSupportFragmentManager()
                .beginTransaction()
                .remove(fragment)
                .commit();
    }

    /**
     * Opens usage details for the last user's profile with clearing disabled; failures are logged,
     * not thrown.
     */
    private void openUsageDetails() {
        try {
            Intent intent = new Intent(getApplicationContext(), UsageDetailsActivity.class);
            intent.putExtra("allow_clear", false);
            intent.putExtra("bundle_profile_id", AppUtils.getProfileIdForUser(Utility.getLastUserId(getApplicationContext())));
            startActivity(intent);
            Utility.logEvent("/showTimerUsageActivityFromExitScreen");
        } catch (Exception ex) {
            Utility.logError("showTimerUsageActivity", "ZentaZaNowActivity", ex);
        }
    }

    /**
     * Action button handler for exit screen.
     * @param v The button view for the action
     */
    public void actionButtonHandler(View v) {
        // Dispatches on the clicked view's id; ids not listed fall through and do nothing.
        int id = v.getId();
        switch (id) {
            // Both kids-mode buttons share this branch. Premium users get LaunchActivity in a new
            // task with the exiting flag cleared; everyone else sees the watch-ad sheet instead.
            case R.id.launch_kids_mode:
            case R.id.kid_mode:
                try {
                    if (Utility.isPremiumUser(this)) {
                        GlobalDataHolder.setExiting(false);
                        Utility.logVerbose("ZentaZaNowActivity::kids mode", "ZentaZaNowActivity");
                        Intent intent = new Intent(getApplicationContext(), LaunchActivity.class);
                        intent.putExtras(new Bundle());
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        Utility.logEvent("/StarZentaZaFromExitScreen");
                    } else {
                        WatchAdBottomSheet watchAdBottomSheet = new WatchAdBottomSheet();
                        watchAdBottomSheet.show(getSupportFragmentManager(), "WatchAd");
                    }
                }catch (Exception e) {
                    // Ignored: kids mode could not be started.
                }
                break;

            // Help opens the in-app web view on the user manual address as a VIEW action, with the
            // exiting flag cleared first.
            case R.id.kp_help:
                try {
                    GlobalDataHolder.setExiting(false);
                    Intent myIntent = new Intent(getApplicationContext(),WebViewActivity.class);

                    myIntent.setData(Uri.parse("https://manual.example/user-manual/"));
                    myIntent.setAction(Intent.ACTION_VIEW);
                    startActivity(myIntent);
                    Utility.logEvent("/HelpFromExitScreen");
                } catch (Exception ex) {
                    Utility.logError("StratRattleSettingsTask:onPostExecute:", "ZentaZaNowActivity",ex);
                }
                break;
            // Settings goes through LaunchActivity with mode SETTINGS, again with the exiting flag
            // cleared.
            case R.id.kp_now_btn_settings:
                try {
                    GlobalDataHolder.setExiting(false);
                    Utility.logVerbose("ZentaZaNowActivity::settings", "ZentaZaNowActivity");
                    Intent intent = new Intent(getApplicationContext(), LaunchActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mode", "SETTINGS");
                    intent.putExtras(bundle);
                    startActivity(intent);
                    Utility.logEvent("/StarZentaZaSettingsFromExitScreen");
                } catch (Exception ex) {
                    Utility.logError("StratRattleSettingsTask:onPostExecute:", "ZentaZaNowActivity",ex);
                }
                break;

            // Gathers every home activity except this app and holds back entries from the system
            // settings package as a fallback. The first remaining launcher is started in a new
            // task. If only this app and settings answer, the settings entry is used; if nothing
            // else answers, a no-launchers toast appears.
            case R.id.kp_now_btn_device:
                Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                homeIntent.addCategory(Intent.CATEGORY_HOME);
                try {
                    List<ResolveInfo> activities = getPackageManager().queryIntentActivities(homeIntent, 0);
                    List<ResolveInfo> launchers = new ArrayList<>();
                    ResolveInfo lockActivity = null;
                    for (ResolveInfo info : activities) {
                        String packageName = info.activityInfo.packageName;
                        if (packageName.equals(getPackageName())) continue;
                        // When several settings entries match, the last one seen is the one kept.
                        if (packageName.contains("com.android.settings")) {
                            lockActivity = info;
                        } else {
                            launchers.add(info);
                        }
                    }

                    if (launchers.isEmpty() && lockActivity != null) {
                        launchers.add(lockActivity);
                    }

                    if (!launchers.isEmpty()) {
                        ResolveInfo ri = launchers.get(0);
                        homeIntent.setComponent(new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name));
                        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(homeIntent);
                    } else {
                        Utility.logEvent("/StarDeviceFromExitScreen_NoLauncher");
                        Toast.makeText(this, getString(R.string.no_launchers), Toast.LENGTH_LONG).show();
                    }
                    // This event is logged whether or not a launcher was found.
                    Utility.logEvent("/StarDeviceFromExitScreen");
                } catch (Exception e) {
                    Utility.logError("Error retrieving launchers", "ZentaZaNowActivity", e);
                }
                break;
            case R.id.kp_now_btn_app_invite:
                try {
                    // Shares an invitation as plain text, with the store listing link appended,
                    // through a chooser.
                    Intent inviteIntent = new Intent();
                    inviteIntent.setAction(Intent.ACTION_SEND);
                    inviteIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.invitation_message)
                            + "\n\nhttps://play.google.com/store/apps/details?id=com.dalnolor.zentaza"
                            + "&referrer=utm_source%3Dkp_app_invite%26utm_medium%3D"
                            + "android%26utm_campaign%3Dkp_app_invite");
                    inviteIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.zentaza));
                    inviteIntent.setType("text/plain");
                    startActivity(Intent.createChooser(inviteIntent, getResources().getText(R.string.invitation_title)));
                    Utility.logEvent("/InviteFromExitScreen");
                } catch (Exception e) {
                    Utility.logError("kp_now_btn_app_invite", "ZentaZaNowActivity",e);
                }
                break;
            case R.id.kp_now_btn_exit:
                // The exit button takes the same path as Back, followed by its own log event.
                Utility.logVerbose("ZentaZaNowActivity::Exit Pressed", "ZentaZaNowActivity");
                exitApp();
                VariableRegistry.INSTANCE.clearAll();
                Utility.logEvent("/ExitFromExitScreen");
                break;
        }
    }

    /**
     * View holder instance and management for recently used application.
     *
     */
    public static class RecentAppsFragment extends Fragment {


        /**
         * Row container for the card, emptied and refilled on every refresh.
         */
        private ViewGroup recentAppsRoot;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        /**
         * Inflates the card and wires the more button to the activity's usage details. It also
         * decides whether the remote button shows: with an integration registered, it is hidden
         * when not installed; with none, it is hidden when the remote-control package is
         * installed.
         */
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            View view = inflater.inflate(com.dalnolor.zentaza.R.layout.kp_now_recent_used_fragment, container, false);

            recentAppsRoot = view.findViewById(com.dalnolor.zentaza.R.id.kp_now_recent_apps_root);

            view.findViewById(com.dalnolor.zentaza.R.id.recent_apps_btn_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The more button only acts when the fragment is hosted by this activity.
                    if (getActivity() instanceof ZentaZaNowActivity) {
                        ZentaZaNowActivity activity = (ZentaZaNowActivity) getActivity();
                        activity.openUsageDetails();
                    }
                }
            });

            View remote = view.findViewById(R.id.recent_apps_btn_remote);
            KpRcIntegration kpRcIntegration = (KpRcIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
            if (kpRcIntegration != null) {
                if (!kpRcIntegration.isInstalled(view.getContext())) {
                    remote.setVisibility(View.GONE);
                }
            } else {
                if (Utility.isPackageInstalled("com.dalnolor.zentaza.remotecontrol", getActivity())) {
                    remote.setVisibility(View.GONE);
                }
            }
            view.findViewById(R.id.recent_apps_btn_remote).setOnClickListener(this::onRemoteClick);

            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // Refreshes on every resume so the rows follow the latest usage data.
            refresh();
        }

        /**
         * Queries today's app usage for the current user's profile and rebuilds up to six rows of
         * icon, label and time. When the query returns nothing, the card removes itself; errors
         * are logged.
         */
        private void refresh() {
            try {
                Calendar cal = Calendar.getInstance();
                // Calendar.DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting one passes
                // 0 to 6; a Wednesday gives 4 - 1 = 3.
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

                long profileId = AppUtils.getProfileIdForUser(
                        KidsLauncher.getInstance().getCurrentUser().getId());
                // The SQL template has a [KP_USERS] placeholder, which is replaced with the user
                // union before the query runs.
                String sql = ScheduleSql.AppUsageSql.appUsageByTimeStamp(profileId, dayOfWeek-1)
                        .replace("[KP_USERS]", ScheduleSql.UserSql.getUserUnion(getActivity()));

                Cursor c = TimesDatabaseHelper.getDatabase().query(sql, null, null, null, null, null, null);

                // Clearing first keeps repeated refreshes from stacking rows.
                recentAppsRoot.removeAllViews();

                if (c.getCount() > 0) {
                    // The count is checked before each row, so rows keep being added while five or
                    // fewer exist; at five, one more goes in, giving at most six.
                    while (c.moveToNext() && recentAppsRoot.getChildCount() <= 5) {
                        FragmentActivity activity = getActivity();
                        PackageManager pm = activity.getPackageManager();
                        LayoutInflater inflater = activity.getLayoutInflater();
                        View item = inflater.inflate(R.layout.kp_now_recent_apps_item, recentAppsRoot, false);
                        ImageView img = item.findViewById(R.id.recent_apps_item_img);
                        TextView appTitle = item.findViewById(R.id.recent_apps_item_title);
                        TextView appTime = item.findViewById(R.id.recent_apps_item_time);

                        String pkgName = c.getString(c.getColumnIndex("AppName"));
                        String displayTime = c.getString(c.getColumnIndex("UsingTime"));

                        if (displayTime != null && displayTime.length() > 0) {
                            appTime.setText(displayTime);
                        }

                        // Packages that are no longer installed throw NameNotFoundException and
                        // are skipped, so they add no row and do not count toward the limit.
                        try {
                            ApplicationInfo ai = pm.getApplicationInfo(pkgName, 0);
                            img.setImageDrawable(pm.getApplicationIcon(ai));
                            appTitle.setText(pm.getApplicationLabel(ai));

                            recentAppsRoot.addView(item);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // With no usage rows at all, the card takes itself off the screen, but only
                    // when hosted by this activity.
                    if (getActivity() instanceof ZentaZaNowActivity) {
                        ((ZentaZaNowActivity) getActivity()).removeCard(this);
                    }
                }

                c.close();

            } catch (Exception e) {
                Utility.logError("RecentlyUsedFragment::refresh", "ZentaZaNowActivity", e);
            }
        }

        /**
         * Static entry point the activity calls from onNewIntent.
         */
        static void refreshFragment(RecentAppsFragment fragment) {
            fragment.refresh();
        }

        /**
         * With the remote-control integration present, this refreshes it. Otherwise it shows the
         * install dialog for the remote-control package and logs the view.
         */
        private void onRemoteClick(View view) {
            KpRcIntegration kpRcIntegration = (KpRcIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
            if (kpRcIntegration != null) {
                kpRcIntegration.refresh(view.getContext());
            } else {
                NavigatorFragment.showInstallDialog(getActivity(), "com.dalnolor.zentaza.remotecontrol");
                Utility.logEvent("/kprc_playstore_view_reporting_kpnow");
            }
        }
    }

    /**
     * Premium features fragment holder.
     */
    public static class PremiumFeaturesFragment extends Fragment implements View.OnClickListener {
        /**
         * Lists the premium features as icon-and-title rows, skipped when the activity is gone or
         * finishing, and sends purchase clicks to InAppStartUpActivity.
         */
        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.kp_now_premium_fragment, container, false);
            ViewGroup featuresRoot = view.findViewById(R.id.kp_now_features_root);

            if (getActivity() != null && !getActivity().isFinishing()) {
                for (PremiumFeatureExplainActivity.FeatureItem feature : PremiumFeatureExplainActivity.getPremiumFeatures(getActivity().getApplicationContext())) {
                    View item = inflater.inflate(R.layout.kp_now_premium_feature_item, featuresRoot, false);
                    ImageView icon = item.findViewById(R.id.feature_item_img);
                    TextView title = item.findViewById(R.id.feature_item_title);

                    icon.setImageResource(feature.iconRes);
                    title.setText(feature.titleRes);

                    featuresRoot.addView(item);
                }
            }


            Button purchaseBtn = view.findViewById(R.id.kp_now_premium_feature_btn_purchase);
            // The purchase button switches to the try label only when no trial time remains and a
            // trial is still available.
            if(TrialManager.getInstance().getRemainingTrialMillis() == 0 && Utility.isTrialAvailable(getActivity())) {
                purchaseBtn.setText(R.string.premium_feature_explain_try); //Initiate trial
            }
            purchaseBtn.setOnClickListener(this);
            return view;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), InAppStartUpActivity.class);
            getActivity().startActivity(intent);
        }
    }

    /**
     * App recommendations fragment holder.
     */
    public static class AppRecommendationsFragment extends Fragment {

        private ArrayList<Ad> recommendations = new ArrayList<>();
        private final Object lock = new Object();

        private TextView emptyView;

        private ViewGroup progressContainer;
        private ProgressBar progressBar;

        private ViewGroup recommendationsRoot;
        private RecommendationsLoader loader;

        /**
         * The loader is created and loading started in onCreate, before onCreateView has bound any
         * of the views.
         */
        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            loader = new RecommendationsLoader();
            loadRecommendations();
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.kp_now_app_recommendations_fragment, container, false);

            recommendationsRoot = view.findViewById(R.id.kp_now_app_recommendation_root);
            progressContainer = view.findViewById(R.id.kp_now_app_recommendation_progress_parent);
            progressBar = view.findViewById(R.id.kp_now_app_recommendation_progress);
            emptyView = view.findViewById(R.id.kp_now_app_recommendation_empty);

            return view;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            try{
                Utility.logVerbose("onDestory:Finishing ::" + "AppRecommendationsFragment", "AppRecommendationsFragment");

            }catch (Exception e) {}
        }

        @Override
        public void onDestroyView() {
            // Exceptions from the superclass view teardown are swallowed here.
            try{
                super.onDestroyView();
            }catch (Exception e) {}
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        public void loadRecommendations() {
        }

        private class RecommendationsLoader {
        }
    }

    /**
     * Rating card wrapping a RateThumbsView; newInstance fills the public fields directly rather
     * than through fragment arguments.
     */
    public static class FeedbackCardFragment extends Fragment{

        public String title;
        public String packageName;
        public int iconRes;
        public RateThumbsView.RateListener listener;
        public static FeedbackCardFragment newInstance(String title,String packageName,int res,RateThumbsView.RateListener rateListener){
           FeedbackCardFragment fragment = new FeedbackCardFragment();
            fragment.title = title;
            fragment.packageName = packageName;
            fragment.iconRes = res;
            fragment.listener = rateListener;
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            RateThumbsView rateThumbsView = new RateThumbsView(getActivity());
            // Without a packageName, as when built by the plain constructor in addFeedbackCards,
            // the RateThumbsView is returned with its own defaults and no listener.
            if(packageName!=null) {
                rateThumbsView.appTitle = title;
                rateThumbsView.iconResId = iconRes;
                rateThumbsView.packageName = packageName;
                rateThumbsView.setListener(listener);
                rateThumbsView.updateViews();
            }
            return rateThumbsView;
        }
    }


}

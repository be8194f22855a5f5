/*
 * Shows a settings menu as a grid of NavigatorModel entries and opens whichever entry is picked.
 * Arguments packed by newInstance are read in onCreate. onCreateView then waits for the first
 * layout that gives the list a width, sets the column count and builds a NavigatorAdapter wrapped
 * in a SectionAdapter that adds headers. A tap on a cell goes from the adapter's click listener
 * through onNavigate to navigateToModel, which either shows a purchase prompt or, keyed on the
 * entry's titleResourceId, runs an action, starts an activity or swaps a fragment into the content
 * container. onResume refreshes the license notice and opens any entry requested through the
 * arguments, and onSaveInstanceState drops trailing placeholder entries from the shared models
 * list.
 */
package app.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.dalnolor.integrations.IntegrationsHolder;
import com.dalnolor.integrations.KpRcIntegration;
import com.dalnolor.zentaza.LockManager;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.RateAppDialog;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.launcher.LauncherPagerAdapter;
import com.dalnolor.zentaza.activities.manage.ManageAppsActivity;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.inapp.License;
import com.dalnolor.zentaza.inapp.LicenseUtils;
import com.dalnolor.zentaza.inapp.PremiumBottomSheetDialog;
import com.dalnolor.zentaza.model.NavigatorModel;

import java.util.ArrayList;
import java.util.List;

public class NavigatorFragment extends Fragment implements OnItemClickListener, OnScrollListener, NavigatorListener, OnClickListener {
    /**
     * Shared by every NavigatorAdapter. ListAdapter uses it to diff the old and new lists when a
     * list is submitted.
     */
    private static final DiffUtil.ItemCallback<NavigatorModel> diffCallback = new DiffUtil.ItemCallback<NavigatorModel>() {
        @Override
        public boolean areContentsTheSame(@NonNull NavigatorModel oldItem, @NonNull NavigatorModel newItem) {
            // Delegates to NavigatorModel.equals, so whether a matched entry is redrawn depends
            // entirely on that method.
            return oldItem.equals(newItem);
        }

        @Override
        public boolean areItemsTheSame(@NonNull NavigatorModel oldItem, @NonNull NavigatorModel newItem) {
            // iconResourceId is also the icon resource used when binding, so two entries with the
            // same icon match in this check even if their other fields differ.
            return oldItem.iconResourceId == newItem.iconResourceId;
        }
    };
    private RecyclerView recyclerView;
    private TextView upgradeNoticeText;
    private TextView upgradeNoticeInfo;
    private LinearLayout upgradeNoticeLayout;
    /**
     * Wraps navigatorAdapter and is the adapter actually installed on the RecyclerView.
     * onItemClick also uses it to map a clicked position back to an entry position.
     */
    private SectionAdapter settingsHeaderAdapter;
    private boolean animateTransition = true;
    /**
     * Read from the arguments in onCreate. The same list object is submitted to the adapter,
     * scanned in onResume and trimmed in onSaveInstanceState.
     */
    private ArrayList<NavigatorModel> models;
    /**
     * Id of the container that target fragments replace. A value of 0 is replaced by
     * R.id.settings_v2_content on the first fragment navigation.
     */
    private int contentId;
    /**
     * Starts with one span in onCreateView. The real span count is set only after the first layout
     * that reports a width.
     */
    private GridLayoutManager gridLayoutManager;
    private NavigatorAdapter navigatorAdapter;
    private boolean rateRequested;
    /**
     * Title resource id of an entry to open on resume. onResume resets it to -1 once it has been
     * handled.
     */
    private int navigateToModel;
    private boolean initialNavigationPending;

    /**
     * Packs the three values into the argument bundle that onCreate reads back. The models list
     * travels as a Serializable ArrayList.
     */
    public static NavigatorFragment newInstance(ArrayList<NavigatorModel> models, int contentId, int navigateToModel) {
        NavigatorFragment fragment = new NavigatorFragment();
        Bundle args = new Bundle();
        args.putSerializable("models", models);
        args.putInt("contentId", contentId);
        args.putInt("navigateToModel", navigateToModel);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called from the global layout listener once the list has a width, so a new NavigatorAdapter
     * is built for each created view. Until then, settingsHeaderAdapter and navigatorAdapter are
     * unset.
     */
    private void setupHeaders() {
        navigatorAdapter = new NavigatorAdapter(this);
        navigatorAdapter.submitList(models);
        List<SectionAdapter.Section> sections = new ArrayList<>();
        int premiumHeaderIndex, personalHeaderIndex;
        // The permission header always sits at position 0. Only the other two positions vary by
        // branch.
        sections.add(new SectionAdapter.Section(0, getString(R.string.settings_header_permission)));
        // Header positions shift with the number of integration entries listed above them
        if (null != IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC)) {
            if (Utility.isTasksEnabled(getContext())) {
                premiumHeaderIndex = 6;
                personalHeaderIndex = 11 + 3;
            } else {
                premiumHeaderIndex = 5;
                personalHeaderIndex = 12 + 1;
            }
        } else {
            premiumHeaderIndex = 4;
            personalHeaderIndex = 9;
        }
        // The premium and personal header positions come from the branch above. With the
        // integration present and tasks enabled they are 6 and 14; with the integration present
        // and tasks off they are 5 and 13; without the integration they are 4 and 9.
        sections.add(new SectionAdapter.Section(premiumHeaderIndex, getString(R.string.settings_header_premium)));
        sections.add(new SectionAdapter.Section(personalHeaderIndex, getString(R.string.settings_header_personal)));
        // An empty array of the right length, so toArray fills it and returns it typed as
        // Section[].
        SectionAdapter.Section[] dummy = new SectionAdapter.Section[sections.size()];
        // The section adapter is given both the RecyclerView and the inner navigatorAdapter. The
        // RecyclerView itself only ever sees this wrapper.
        settingsHeaderAdapter = new SectionAdapter(getActivity(), R.layout.settings_header_item, android.R.id.text1, recyclerView, navigatorAdapter);
        settingsHeaderAdapter.setSections(sections.toArray(dummy));
        recyclerView.setAdapter(settingsHeaderAdapter);
    }

    /**
     * Decides between an upsell and opening the entry. Opening follows an if-chain on
     * titleResourceId; any title not matched there falls through to the targetClass branch. The
     * animateTransition parameter shadows the field of the same name.
     */
    private void navigateToModel(NavigatorModel model, boolean animateTransition) {
        // Only entries flagged enabled are gated, and only while the user is unlicensed and in-app
        // billing is available. A licensed user, or a device without billing, skips the gate and
        // goes straight to the dispatch branch.
        if (!Utility.isLicensed(getActivity()) && model.enabled && Utility.isInAppBillingAvailable(getActivity())) {
            if (model.label != null) {
                Utility.logEventBundle(model.label + "Clicked", new Bundle());
            }
            // countA and countB are used as string resource ids, so both must be nonzero for the
            // bottom sheet. Otherwise the start-up purchase screen opens with the entry's
            // titleResourceId string as its title.
            if (model.countB != 0 && model.countA != 0) {
                // The resolved countA and countB strings and the raw countC go to the bottom
                // sheet. The sheet is shown in the parent fragment manager under the tag
                // NavigatorFragment.
                PremiumBottomSheetDialog.Companion.create(model.countC, getResources().getString(model.countA), getResources().getString(model.countB), "NavigatorFragment", Utility.isPaidUser(requireContext()), false).show(getParentFragmentManager(), "NavigatorFragment");
            } else {
                // The start-up purchase screen is launched from the hosting activity with an empty
                // content text extra.
                Intent startUpActivity = new Intent(getActivity(), InAppStartUpActivity.class);
                startUpActivity.putExtra("EXTRA_TITLE", getString(model.titleResourceId));
                startUpActivity.putExtra("EXTRA_CONTENT_TEXT", "");
                getActivity().startActivity(startUpActivity);
            }
        } else {
            // titleResourceId is both the title string resource and the dispatch key below. An entry
            // titled with the empty string does nothing when picked.
            if (model.titleResourceId == R.string.empty) {
                return;
            }
            // This chain only logs analytics. It is separate from the action chain below, so an
            // entry logged here can still be opened by the targetClass branch further down.
            if (model.titleResourceId == R.string.firstCategoryTitle) {
                Utility.logEvent("ParentalControlSettingsClicked");
            } else if (model.titleResourceId == R.string.settings_tasks) {
                Utility.logEvent("TasksSettingsClicked");
            } else if (model.titleResourceId == R.string.menu_lock_now) {
                Utility.logEvent("TimerSettingsClicked");
            } else if (model.titleResourceId == R.string.menu_manage_user) {
                Utility.logEvent("ManageUsersSettingsClicked");
            } else if (model.titleResourceId == R.string.settings_advance) {
                Utility.logEvent("AdvanceSettingsClicked");
            } else if (model.titleResourceId == R.string.user_interface_settings) {
                Utility.logEvent("UserSettingsClicked");
            } else if (model.titleResourceId == R.string.menu_wallpaper) {
                Utility.logEvent("WallpaperSettingsClicked");
            }
            // Nothing happens for this entry when no remote-control integration is registered in
            // IntegrationsHolder.
            if (model.titleResourceId == R.string.KPRemoteControlTitle) {
                KpRcIntegration kpRc = (KpRcIntegration) IntegrationsHolder.get(IntegrationsHolder.IntegrationType.KPRC);
                if (kpRc != null) {
                    Utility.logEvent("RemoteControlSettingsClicked");
                    kpRc.refresh(getContext());
                }
            } else if (model.titleResourceId == R.string.menu_app_invite) {
                // Builds a plain-text share intent with the invitation message and store link, and
                // opens it through a chooser. Any exception is logged instead of propagating.
                try {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    String message = getString(R.string.invitation_message)
                            + "\n\nhttps://play.google.com/store/apps/details?id=com.dalnolor.zentaza&referrer=utm_source%3Dkp_app_invite%26utm_medium%3Dandroid%26utm_campaign%3Dkp_app_invite";
                    sendIntent.putExtra(Intent.EXTRA_TEXT, message);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.zentaza));
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().getText(R.string.invitation_title)));
                    Utility.logEvent("/InviteFromSettingsScreen");
                } catch (Exception e) {
                    Utility.logError("Google App Invite", "NavigatorFragment", e);
                }
            } else if (model.titleResourceId == R.string.menu_exit) {
                // If the lock activity is enabled, the user must confirm with OK before exitApp
                // runs. Cancel dismisses the dialog without doing anything.
                boolean defaulLauncherEnabled = LockManager.isLockActivityEnabled(getActivity());

                if (defaulLauncherEnabled) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(android.R.string.dialog_alert_title);
                    builder.setMessage(R.string.settings_n_exiting_with_external_launcher);
                    builder.setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitApp();
                                }
                            }).setNegativeButton(android.R.string.cancel, null);

                    // The built dialog is wrapped in DialogWrapperFragment and shown through the
                    // parent fragment manager, not shown directly.
                    final DialogWrapperFragment d = DialogWrapperFragment.withDialog(builder.create());
                    d.show(getParentFragmentManager(), null);
                } else {
                    exitApp();
                }
            } else if (model.titleResourceId == R.string.license_status) {
                showLicenseStatus();
            } else if (model.titleResourceId == R.string.rateZentaZaDashboard) {
                RateAppDialog.rateFromDashboard(getActivity());
                // The flag is set right after the rating flow is started, whatever the user then
                // does.
                rateRequested = true;
            } else if (model.titleResourceId == R.string.menu_appPicker) {
                startActivity(new Intent(getContext(), ManageAppsActivity.class));
                Utility.logEvent("/manage_apps_new");
            } else if (model.titleResourceId == R.string.settings_videos) {
                // Sends an explicit intent to the external video plugin package. If that activity
                // is missing or refuses the call, the error is logged and a dialog offers to open
                // the store page instead.
                try {
                    Intent playingIntent = new Intent(
                            "com.dalnolor.kidsvideoplayer.aciton.SELECT_VIDEOS");
                    playingIntent.setPackage("com.dalnolor.kidsvideoplayer");
                    getActivity().startActivity(playingIntent);
                    Utility.logEvent("/manage_videos");
                } catch (ActivityNotFoundException | SecurityException ex) {
                    Utility.logError("manage_videos_intent", "NavigatorFragment", ex);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.kids_video_player_plugin_install_dialog_title);
                    builder.setMessage(R.string.kids_video_player_plugin_install_dialog_message);
                    builder.setPositiveButton(R.string.installBtn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // The store link for the plugin is built with a referrer
                                        // tag. A failure to open it is logged.
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getMarketLinkWithReferrer("com.dalnolor.kidsvideoplayer", "manage_videos")));
                                        startActivity(i);
                                        Utility.logEvent("/manage_videos_playstore");
                                    } catch (Exception e) {
                                        Utility.logError("manage_videos_store", "NavigatorFragment", e);
                                    }
                                }
                            }).setNegativeButton(android.R.string.cancel, null);
                    DialogWrapperFragment d = DialogWrapperFragment.withDialog(builder.create());
                    d.show(getParentFragmentManager(), null);
                }
            } else if (model.titleResourceId == R.string.settings_websites) {
                // Same pattern as the video entry: an explicit intent to the browser plugin,
                // falling back to an install dialog if it can't be started.
                try {
                    Intent playingIntent = new Intent(
                            "com.dalnolor.kidsafebrowser.MANAGE_BROWSER");
                    playingIntent.setPackage("com.dalnolor.kidsafebrowser");
                    getActivity().startActivity(playingIntent);
                    Utility.logEvent("/manage_websites");
                } catch (ActivityNotFoundException | SecurityException ex) {
                    Utility.logError("manage_websites_intent", "NavigatorFragment", ex);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.safe_browser_plugin_install_dialog_title);
                    builder.setMessage(R.string.safe_browser_plugin_install_dialog_message);
                    builder.setPositiveButton(R.string.installBtn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getMarketLinkWithReferrer("com.dalnolor.kidsafebrowser", "manage_websites")));
                                        startActivity(i);
                                        Utility.logEvent("/manage_websites_playstore");
                                    } catch (Exception e) {
                                        Utility.logError("manage_websites_store", "NavigatorFragment", e);
                                    }
                                }
                            }).setNegativeButton(android.R.string.cancel, null);
                    DialogWrapperFragment d = DialogWrapperFragment.withDialog(builder.create());
                    d.show(getParentFragmentManager(), null);
                }
            } else if (model.titleResourceId == R.string.menu_help) {
                // Unlike the other dialogs here, the help dialog is shown directly, not wrapped in
                // DialogWrapperFragment.
                new AlertDialog.Builder(getActivity()).setTitle(R.string.help_title).setMessage(R.string.help_message).setPositiveButton(R.string.help_ok,
                        null).show();
            } else {
                // A target that is an AppCompatActivity subclass is started as an activity, with
                // the entry's extras when it has any. The method then returns before the fragment
                // path.
                if (model.targetClass != null && AppCompatActivity.class.isAssignableFrom(model.targetClass)) {
                    Intent startUpActivity = new Intent(getActivity(), model.targetClass);
                    if (model.extras != null) {
                        startUpActivity.putExtras(model.extras);
                    }
                    // Request code 9987 is the one onActivityResult checks for the exit result.
                    startActivityForResult(startUpActivity, 9987);
                    return;
                }

                try {
                    // Any other target is created through its public no-argument constructor and
                    // cast to Fragment. A null target, a class without such a constructor, or a
                    // class that is not a Fragment throws and ends in the catch below.
                    Fragment fr = (Fragment) model.targetClass.getConstructor((Class<?>[]) null).newInstance((Object[]) null);
                    // The entry's extras become the fragment's arguments, which may be null.
                    fr.setArguments(model.extras);
                    final FragmentTransaction tx = getParentFragmentManager().beginTransaction();
                    if (animateTransition) {
                        // Sets the enter and exit animations plus the pop enter and pop exit
                        // animations used when going back.
                        tx.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit, R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                    }
                    if (this.contentId == 0) {
                        this.contentId = R.id.settings_v2_content;
                    }
                    // Adding to the back stack lets the back button return to this menu after the
                    // target fragment replaces the container contents.
                    tx.replace(this.contentId, fr).addToBackStack(null).commit();
                    if (model.enabled) {
                        Utility.logEvent("/advance_settings");
                    }

                } catch (Exception e) {
                    // A failed navigation is reported and the menu stays as it is.
                    Utility.reportException("navigateToModel", "NavigatorFragment", e, true);
                }
            }
        }
    }

    /**
     * Engages the lock before finishing the activity task, then hands off to LockManager.exitApp
     * with the application context and package manager.
     */
    private void exitApp() {
        LockManager.activateLock(
                getActivity());
        Activity a = getActivity();
        if (a != null) {
            a.setResult(Activity.RESULT_CANCELED);
            try {
                // Finishes every activity in the task. If that throws, the error is logged and
                // only the current activity is finished.
                a.finishAffinity();
            } catch (Exception ex2) {
                Utility.logError("Failed to exit", "NavigatorFragment", ex2);
                a.finish();
            }
        }
        LockManager.exitApp(getActivity().getApplicationContext(), getActivity().getPackageManager());
    }

    /**
     * Static, so callers outside this fragment can show it with just an activity. The dialog is
     * shown through that activity's support fragment manager.
     */
    public static void showInstallDialog(final FragmentActivity activity, final String packageName) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button has a listener; Cancel just dismisses.
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getMarketLinkWithReferrer(packageName, "manage_websites")));
                        activity.startActivity(i);
                    } catch (Exception e) {
                        // On failure, an identical store intent is tried once more. A second
                        // failure is logged.
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getMarketLinkWithReferrer(packageName, "manage_websites")));
                        try {
                            activity.startActivity(i);
                        } catch (Exception e2) {
                            Utility.logError("showInstallDialog", "NavigatorFragment", e2);
                        }
                    }
                }
            }
        };
        int id = 0;
        // Maps each of the three known package names to its app-name string. Any other package
        // leaves id at 0.
        switch (packageName) {
            case "com.dalnolor.kidsvideoplayer":
                id = R.string.kidsVideoPlayer;
                break;
            case "com.dalnolor.kidsafebrowser":
                id = R.string.kpsb;
                break;
            case "com.dalnolor.zentaza.remotecontrol":
                id = R.string.kprc;
                break;
        }
        // The install message is formatted with the app name resolved from that id.
        dialogBuilder.setMessage(activity.getString(R.string.settings_install_message,
                activity.getString(id)));
        dialogBuilder.setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, null);
        DialogWrapperFragment dialogFragment = DialogWrapperFragment.withDialog(dialogBuilder.
                create());
        dialogFragment.show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Used by both the license entry in the menu and a tap on the upgrade notice.
     */
    private void showLicenseStatus() {
        Utility.checkLicenseAndOpenSetup(getActivity());
    }

    /**
     * Reads the current license on every call and writes its name and description into the notice.
     * It needs the views from onCreateView, and onResume calls it on each resume so the notice
     * follows license changes.
     */
    public void updateUpgradeNotice() {
        License license = LicenseUtils.currentLicense(requireContext());
        upgradeNoticeText.setText(LicenseUtils.getLicenseName(license, requireContext()));
        upgradeNoticeInfo.setText(LicenseUtils.describeLicense(license, requireContext()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A settings activity returning result code 7 asks for the app to exit
        if (requestCode == 9987 && resultCode == 7) {
            exitApp();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Asks the host to include this fragment in options-menu callbacks.
            setHasOptionsMenu(true);
            // The arguments come from newInstance. A missing or mistyped value is logged and
            // leaves the fields at their defaults.
            models = (ArrayList<NavigatorModel>) requireArguments().getSerializable("models");
            contentId = requireArguments().getInt("contentId");
            navigateToModel = requireArguments().getInt("navigateToModel");
        } catch (Exception ex) {
            Utility.logError("onCreate", "NavigatorFragment", ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The layout must supply the upgrade notice views and the settings_grid RecyclerView. A
        // tap anywhere on the notice layout goes to onClick.
        View view = inflater.inflate(R.layout.navigator_fragment, container, false);
        upgradeNoticeText = view.findViewById(R.id.upgrade_notice);
        upgradeNoticeInfo = view.findViewById(R.id.upgrade_notice_info);
        upgradeNoticeLayout = view.findViewById(R.id.upgrade_notice_layout);
        recyclerView = view.findViewById(R.id.settings_grid);
        gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        upgradeNoticeLayout.setOnClickListener(this);

        // Column width in pixels, used below to work out how many columns fit on a tablet.
        final float dimensionPixelSize = getActivity().getResources().getDimension(R.dimen.settings_v2_column_width);
        // The listener runs on every global layout of the container until it removes itself,
        // because the RecyclerView width is only known after layout.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (recyclerView != null) {
                    int width = recyclerView.getWidth();
                    if (width > 0) {
                        // Phones always get one column. On a tablet the width is divided by the
                        // column width and rounded down, with a minimum of one. For example, 1600
                        // px / 500 px gives 3 columns, and 400 px / 500 px gives 0, which is
                        // raised to 1.
                        int columnCount = !LauncherPagerAdapter.isTablet(recyclerView.getContext()) ? 1 : Math.max(1, (int) (width / dimensionPixelSize));

                        gridLayoutManager.setSpanCount(columnCount);
                        setupHeaders();

                        // Removing the listener after the first layout with a width means the span
                        // count and headers are set up once per created view.
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                } else {
                    // recyclerView is null after onDestroyView, so a listener still pending
                    // removes itself without touching views.
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference lets the layout listener spot a destroyed view and detach.
        recyclerView = null;
    }

    @Override
    public void onNavigate(NavigatorModel entryData) {
        navigateToModel(entryData, true);
    }

    @Override
    public void onClick(View v) {
        // Bound only to the upgrade notice layout.
        showLicenseStatus();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The clicked position is converted through the section adapter before lookup, so header
        // rows shift it. The transition uses the animateTransition field.
        NavigatorModel model = (NavigatorModel) parent.getItemAtPosition(settingsHeaderAdapter.toWrappedPosition(position));
        navigateToModel(model, animateTransition);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Forwards scroll events to the hosting activity only if it listens for them and Utility
        // says scrolling should not be ignored.
        if (!Utility.shouldIgnoreScroll(getActivity())) {
            if (getActivity() instanceof OnScrollListener) {
                ((OnScrollListener) getActivity()).onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // State changes are forwarded without the ignore check that onScroll applies.
        if (getActivity() instanceof OnScrollListener) {
            ((OnScrollListener) getActivity()).onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs before the pending navigation check, so the notice is current even when an entry is
        // then opened.
        updateUpgradeNotice();
        if (models != null) {
            if (initialNavigationPending) {
                initialNavigationPending = false;
                navigateToModel(navigatorAdapter.getItem(0), false);
                return;
            }
            // Every entry whose titleResourceId equals the requested value is opened. The request is
            // then cleared to -1, so it runs only on the first resume that reaches this point.
            if (navigateToModel > -1) {
                // Entries opened from here skip the slide animation.
                for (NavigatorModel model : models) {
                    if (model.titleResourceId == navigateToModel) {
                        navigateToModel(model, false);
                    }
                }
                navigateToModel = -1;
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        try {
            // Trailing placeholder entries (Void target) are dropped before the state is saved
            if (models != null) {
                // Walks back from the end while the last entry is a Void placeholder, stopping at
                // the first real entry. The loop runs at most size minus one times, so one entry
                // always remains. For example, with [A, B, void, void] it removes two entries and
                // stops at B.
                for (int i = models.size() - 1; i > 0; i--) {
                    NavigatorModel model = models.get(models.size() - 1);
                    if (model.targetClass != null && model.targetClass.equals(Void.class)) {
                        if (model.targetClass.equals(Void.class)) {
                            models.remove(model);
                        }
                    } else {
                        break;
                    }
                }
                if (navigatorAdapter != null) {
                    // The adapter holds the same list object, so it is told to redraw after the
                    // trim.
                    navigatorAdapter.notifyDataSetChanged();
                }
            }
            super.onSaveInstanceState(outState);
        } catch (Exception ex) {
            Utility.logError("onSaveInstanceState", "NavigatorFragment", ex);
        }
    }

    /**
     * Binds entries into grid cells and sends clicks to the NavigatorListener, which is the
     * fragment. One click listener serves every cell and finds the entry through the cell's view
     * id.
     */
    class NavigatorAdapter extends ListAdapter<NavigatorModel, NavigatorAdapter.NavigatorViewHolder> implements OnClickListener {
        NavigatorListener listener;

        public NavigatorAdapter(NavigatorListener listener) {
            super(diffCallback);
            this.listener = listener;
        }

        /**
         * ListAdapter.getItem is protected, so it is made public here for the fragment's call in
         * onResume.
         */
        public NavigatorModel getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public void onBindViewHolder(final NavigatorViewHolder holder, int position) {
            NavigatorModel model = getItem(position);
            View itemview = holder.itemView;
            // The view id carries the adapter position, which onClick reads back to find the
            // entry.
            itemview.setId(position);
            itemview.setOnClickListener(this);
            // An entry whose target is Void.class is a blank placeholder cell: no title, no icon
            // and no background. A real entry uses titleResourceId as its title string resource and
            // iconResourceId as its icon resource.
            if (!Void.class.equals(model.targetClass)) {
                holder.getTitle().setText(model.titleResourceId);
                holder.getIcon().setImageResource(model.iconResourceId);
                // Restores the background captured when the holder was created, in case this
                // recycled view last showed a placeholder.
                itemview.setBackground(holder.defaultBackground);
            } else {
                holder.getTitle().setText("");
                holder.getIcon().setImageDrawable(null);
                // Resource 0 clears the background, so the placeholder shows as an empty slot.
                itemview.setBackgroundResource(0);
            }
        }

        @Override
        public NavigatorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell uses the navigator_item layout, which must contain views with the
            // android.R.id.title and android.R.id.icon ids.
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.navigator_item, parent, false);
            return new NavigatorViewHolder(rowView);
        }

        @Override
        public void onClick(View v) {
            // Looks up the entry by the position stored as the view id in onBindViewHolder.
            listener.onNavigate(getItem(v.getId()));
        }

        /**
         * Keeps the cell's original background and caches its title and icon views after the first
         * lookup.
         */
        class NavigatorViewHolder extends RecyclerView.ViewHolder {

            private View itemView;
            private TextView titleView;
            private ImageView iconView;
            private Drawable defaultBackground;

            public NavigatorViewHolder(@NonNull View itemView) {
                super(itemView);
                this.itemView = itemView;
                // Taken before any bind changes the background, so it holds the layout's own
                // background for later restoring.
                this.defaultBackground = itemView.getBackground();
            }

            /**
             * Finds the icon view on first use and reuses that reference on later binds. getTitle
             * does the same for the title view.
             */
            public ImageView getIcon() {
                if (iconView == null) {
                    iconView = itemView.findViewById(android.R.id.icon);
                }
                return iconView;
            }

            public TextView getTitle() {
                if (titleView == null) {
                    titleView = itemView.findViewById(android.R.id.title);
                }
                return titleView;
            }

        }
    }

}

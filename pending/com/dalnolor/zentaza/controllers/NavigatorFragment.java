/*
 * Shows a sectioned, multi-column grid of navigation entries passed in as fragment arguments, and
 * routes a tapped entry to an activity, a fragment, a dialog or an app-level action. The grid is
 * built late: onCreateView registers a layout listener that waits for a non-zero grid width,
 * derives the column count from it, calls setupAdapter to wrap a ListAdapter with section headers,
 * and then unregisters itself. Taps reach navigateTo through the adapter's click listener and
 * onModelClicked. onResume can also open an entry named by the navigateToModel argument. The
 * banner above the grid shows trial, license and purchase state and is refreshed on every resume.
 */
package com.dalnolor.zentaza.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.dalnolor.zentaza.LaunchActivity;
import com.dalnolor.zentaza.LockManager;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.RatingHelper;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.manage.ManageAppsActivity;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.inapp.InappSKU;
import com.dalnolor.zentaza.model.NavigatorModel;
import com.dalnolor.zentaza.view.RateKPView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click target for the adapter (through NavigateModelClickedListener) and for the
 * banner layout, and forwards list scroll events to the host activity when it listens for them.
 */
public class NavigatorFragment extends Fragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener, NavigateModelClickedListener, View.OnClickListener {
    private RecyclerView settingsGrid;
    private GridLayoutManager gridLayoutManager;
    private NavigatorModelAdapter adapter;
    /**
     * Read from the "models" argument in onCreate. It stays null if the argument is missing, and
     * then onResume does no auto-navigation. onSaveInstanceState trims this list in place.
     */
    private ArrayList<NavigatorModel> models;
    private SectionedGridRecyclerViewAdapter sectionedAdapter;
    /**
     * Set once the user opens the rating flow from its grid entry, so that onPause no longer shows
     * the due-rating prompt.
     */
    private boolean ratingShown;
    private TextView upgradeNotice;
    private TextView upgradeNoticeInfo;
    private LinearLayout upgradeNoticeLayout;
    /**
     * Container id that navigated fragments replace. A value of 0 is swapped for
     * R.id.settings_v2_content on the first fragment navigation.
     */
    private int contentId;
    /**
     * Title resource id of an entry to open on the next resume. After one attempt it is reset to
     * -1, which disables the lookup.
     */
    private int navigateToModel;
    /**
     * When true, the next onResume opens the adapter's first item without animation and clears the
     * flag.
     */
    private boolean navigateToFirst;

    public NavigatorFragment() {
    }

    /**
     * Finishes the host activity, unlocks through LockManager, then starts LaunchActivity. The
     * intent class is set against the application context, and the activity start is made from
     * this fragment.
     */
    private void restartApp() {
        getActivity().finish();
        LockManager.unlock(getActivity().getApplicationContext(), getActivity().getPackageManager());
        Intent i = new Intent();
        i.setClass(getActivity().getApplicationContext(), LaunchActivity.class);
        startActivity(i);
    }

    /**
     * Builds both adapters. It must run after the grid's layout manager has its final span count,
     * which the layout listener in onCreateView ensures.
     */
    private void setupAdapter() {
        adapter = new NavigatorModelAdapter(this);
        // Submits a copy, so in-place edits to models, such as the trimming in
        // onSaveInstanceState, do not touch the list the ListAdapter holds. A null models list
        // submits null and shows an empty grid.
        adapter.submitList(models == null ? null : new ArrayList<NavigatorModel>(models));

        // Zero-length array used only to give toArray its element type.
        SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[0];
        List<SectionedGridRecyclerViewAdapter.Section> sections = new ArrayList<SectionedGridRecyclerViewAdapter.Section>();

        //Sections
        sections.add(new SectionedGridRecyclerViewAdapter.Section(0, getString(R.string.settings_header_permission)));
        // Each header string is paired with an integer (0, 4, 8) that the sectioned adapter uses
        // to place it among the wrapped items, so changing the number or order of models moves
        // items under different headers.
        sections.add(new SectionedGridRecyclerViewAdapter.Section(4, getString(R.string.settings_header_premium)));
        sections.add(new SectionedGridRecyclerViewAdapter.Section(8, getString(R.string.settings_header_personal)));

        //Add your adapter to the sectionAdapter
        sectionedAdapter = new SectionedGridRecyclerViewAdapter(getActivity(), R.layout.settings_header_item, android.R.id.text1, settingsGrid, adapter);
        // The header array is set before the adapter is attached to the grid.
        sectionedAdapter.setSections(sections.toArray(dummy));

        //Apply this adapter to the RecyclerView
        settingsGrid.setAdapter(sectionedAdapter);
    }

    /**
     * Picks one of three banner states. While trial time remains, the banner shows the purchase
     * title for premium users and the trial message otherwise. With no trial time and no license
     * it shows the upgrade note. Licensed users get the purchase title plus the plan description.
     * For example, a yearly suite SKU sets isSuite and the yearly text, giving
     * dalnolorPurchaseTitle over "currently active yearly".
     */
    public void updateUpgradeNotice() {
        String orderDescription = "";

        KPTrialProcessor processor = KPTrialProcessor.getInstance();
        boolean isSuite = false;
        // Any exception from the purchase lookups is swallowed, leaving isSuite false and the
        // description empty, so the banner still updates.
        try {
            if (Utility.hasPurchase(getActivity()) && Utility.getPurchasedSku(getActivity()) != null) {
                isSuite = InappSKU.isSuite(Utility.getPurchasedSku(getActivity()));
                String purchase = Utility.getPurchasedSku(getActivity());
                // The lifetime test comes before the yearly and monthly tests, and the first match
                // wins. A SKU that matches none of them leaves the description empty.
                if (purchase.equalsIgnoreCase(Utility.getLifetimeSku(getActivity())) || purchase.equalsIgnoreCase(Utility.getLifetimeSuiteSku(getActivity()))) {
                    orderDescription = getResources().getString(R.string.currently_active_lifetime);
                } else if (InappSKU.isYearlySuite(purchase)
                        || InappSKU.isYearlySubscription(purchase)) {
                    orderDescription = getResources().getString(R.string.currently_active_yearly);
                } else if (InappSKU.isMonthlySuite(purchase)
                        || InappSKU.isMonthlySubscription(purchase)) {
                    orderDescription = getResources().getString(R.string.currently_active_monthly);
                }
            }
        } catch (Exception ex) {

        }

        // Any non-zero value, including a negative one, takes the trial branch.
        if (processor.getRemainingMillis() != 0) {
            upgradeNotice.setText(R.string.premium_trial_expiry_msg);
            if (Utility.isPremium(this.getContext(), false)) {
                upgradeNotice.setText((isSuite ? R.string.dalnolorPurchaseTitle : R.string.purchaseTitle));
                upgradeNoticeInfo.setVisibility(View.VISIBLE);
                upgradeNoticeInfo.setText(orderDescription);
            } else {
                upgradeNotice.setText(processor.getTrialMessage(this.getContext()));
                // Only this branch sets the banner to VISIBLE. The other branches leave its
                // visibility as it was.
                upgradeNotice.setVisibility(View.VISIBLE);
                upgradeNoticeInfo.setVisibility(View.GONE);
            }
        } else if (!Utility.isLicensed(this.getContext())) {
            upgradeNotice.setText(R.string.settings_upgrade_note);
            upgradeNoticeInfo.setVisibility(View.GONE);
        } else {
            upgradeNotice.setText((isSuite ? R.string.dalnolorPurchaseTitle : R.string.purchaseTitle));
            upgradeNoticeInfo.setVisibility(View.VISIBLE);
            upgradeNoticeInfo.setText(orderDescription);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 9987 is the request code navigateTo uses for activity entries. A result code of 7 from
        // such an activity restarts the app.
        if (requestCode == 9987 && resultCode == 7) {
            restartApp();
        }
    }

    @Override
    public void onClick(View v) {
        // Given only to the banner layout in onCreateView, so tapping the banner opens the
        // purchase screen.
        Intent iapIntent = new Intent(getActivity(), InAppStartUpActivity.class);
        getActivity().startActivity(iapIntent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // A retained instance is not recreated on a configuration change, so models and
            // navigateToModel keep their current values rather than being read again from the
            // arguments.
            this.setRetainInstance(true);
            // Missing arguments throw here, and the exception is logged. That leaves models null
            // and both ints at 0.
            models = (ArrayList<NavigatorModel>) this.getArguments().getSerializable("models");
            contentId = this.getArguments().getInt("contentId");
            navigateToModel = this.getArguments().getInt("navigateToModel");
        } catch (Exception ex) {
            Utility.logError("onCreate", "NavigatorFragment", ex);
        }
    }

    /**
     * Transition flag passed by onItemClick. Nothing in this class changes it.
     */
    private boolean animate = true;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.navigator_fragment, container, false);

        upgradeNotice = (TextView) view.findViewById(R.id.upgrade_notice);
        upgradeNoticeInfo = (TextView) view.findViewById(R.id.upgrade_notice_info);
        upgradeNoticeLayout = (LinearLayout) view.findViewById(R.id.upgrade_notice_layout);
        settingsGrid = (RecyclerView) view.findViewById(R.id.settings_grid);

        // Starts with one column until the real width is known.
        int defaultColumns = 1;
        gridLayoutManager = new GridLayoutManager(getActivity(), defaultColumns);
        settingsGrid.setLayoutManager(gridLayoutManager);

        // Manage dynamic grid columns.
        upgradeNoticeLayout.setOnClickListener(this);

        // getDimension returns pixels, so the division below compares pixels with pixels.
        final float columnWidth = (getActivity().getResources().getDimension(R.dimen.settings_v2_column_width));
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int viewWidth = settingsGrid.getWidth();
                // Wait until the grid has been laid out
                if (viewWidth <= 0) {
                    return;
                }

                // Example: a 1080 px wide grid with 300 px columns gives 3 columns. A 200 px wide
                // grid gives 0, which is clamped to 1.
                int columns = Math.max(1, (int) (viewWidth / columnWidth));
                gridLayoutManager.setSpanCount(columns);
                // Continue with configuring the grid.
                setupAdapter();
                // removeOnGlobalLayoutListener exists from API 16, and older releases use the
                // deprecated name. Removing the listener makes setupAdapter run once for each
                // created view instead of on every layout pass.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Maps the grid position, which counts header rows, to the position in the wrapped list
        // before the item lookup.
        NavigatorModel navmodel = (NavigatorModel) parent.getItemAtPosition(sectionedAdapter.getWrappedPosition(position));
        navigateTo(navmodel, animate);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Shows the rating prompt if rating is due and the user has not used the rating entry
            // here. Otherwise it shows the prompt if reminders are on and the app is not yet
            // rated. Exceptions are swallowed so that pausing always completes.
            if (!ratingShown && RatingHelper.isRatingDue(getActivity())) {
                RateKPView.showRateNotification(getActivity(), true);
            } else if (Utility.isRatingReminderEnabled(getActivity()) && !RatingHelper.isRated((Context) getActivity())) {
                RateKPView.showRateNotification(getActivity(), true);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateUpgradeNotice();

        if (models == null) {
            return;
        }
        if (navigateToFirst) {
            navigateToFirst = false;
            // Uses the adapter's first item, which setupAdapter must already have created.
            navigateTo(adapter.getItem(0), false);
        } else if (this.navigateToModel > -1) {
            // Parse model and see if a navigate is required. Don't animate if we return from a screen.
            for (NavigatorModel item : models) {
                // The loop does not stop at a match, so every entry with this title id is
                // navigated to.
                if (item.titleResourceId == this.navigateToModel) {
                    this.navigateTo(item, false);
                }
            }
            // Reset so that returning from the opened screen does not navigate again.
            this.navigateToModel = -1;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Drop trailing placeholder cells of the grid.
        try {
            if (models != null) {
                // Removes trailing Void.class placeholder entries, always taking the current last
                // element, and stops at the first real entry or one with a null class. Because the
                // loop ends at index 1, at most size minus 1 entries are removed. Example: [A, B,
                // Void, Void] becomes [A, B].
                for (int index = models.size() - 1; index > 0; index--) {
                    NavigatorModel tempModel = models.get(models.size() - 1);
                    if (tempModel.fragmentClass != null && tempModel.fragmentClass.equals(Void.class)) {
                        if (tempModel.fragmentClass.equals(Void.class)) {
                            models.remove(tempModel);
                        }
                    } else {
                        break;
                    }
                }
            }
            super.onSaveInstanceState(outState);
        } catch (Exception ex) {
            Utility.logError("onSaveInstanceState", "NavigatorFragment", ex);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Forwards the scroll only when the host activity listens for scrolls and forwarding is
        // not disabled. The state-change callback below skips the disable check.
        if (!Utility.isScrollForwardingDisabled(getActivity()) && getActivity() instanceof AbsListView.OnScrollListener) {
            ((AbsListView.OnScrollListener) getActivity()).onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (getActivity() instanceof AbsListView.OnScrollListener) {
            ((AbsListView.OnScrollListener) getActivity()).onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * layoutId becomes contentId, the container for opened fragments, where 0 selects the default
     * pane. navigateToModel is a title resource id, or -1 for none.
     */
    public static NavigatorFragment newInstance(ArrayList<NavigatorModel> models, int layoutId, int navigateToModel) {
        NavigatorFragment fragment = new NavigatorFragment();

        Bundle args = new Bundle();
        args.putSerializable("models", models);
        args.putInt("contentId", layoutId);
        args.putInt("navigateToModel", navigateToModel);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * @param navmodel  Model containing navigation information
     * @param animate   Set to true if should use transition animations
     */
    private void navigateTo(NavigatorModel navmodel, boolean animate) {
        // Open the IAP activity if it's a premium feature and license status is not upgraded
        if (!Utility.isPremium(getActivity(), true) && navmodel.premium && Utility.isPremiumLockEnabled(getActivity())) {
            // The premium lock is checked before any title-specific case, so a locked premium
            // entry always opens the purchase screen, with its title passed as an extra.
            Intent intentObj = new Intent(getActivity(), InAppStartUpActivity.class);
            intentObj.putExtra("EXTRA_TITLE", getString(navmodel.titleResourceId));
            intentObj.putExtra("EXTRA_CONTENT_TEXT", "");
            getActivity().startActivity(intentObj);
        } else if (navmodel.titleResourceId == R.string.empty) {
            // Entries titled R.string.empty do nothing.
            return;
        } else if (navmodel.titleResourceId == R.string.menu_app_invite) {
            try {
                // Any failure while building or starting the invite is logged, and the user sees
                // nothing.
                Intent intent = new AppInviteInvitation.IntentBuilder(getString(R.string.invitation_title))
                        .setMessage(getString(R.string.invitation_message))
                        .setDeepLink(Uri.parse("https://play.google.com/store/apps/details?id=com.dalnolor.zentaza&referrer=utm_source%3Dkp_app_invite%26utm_medium%3Dandroid%26utm_campaign%3Dkp_app_invite"))
                        .setCustomImage(Uri.parse("http://images.example/logo2_600_600.png"))
                        .setCallToActionText(getString(R.string.invitation_cta))
                        .build();
                startActivityForResult(intent, 9000);
                Utility.trackPageView("/InviteFromSettingsScreen", getActivity().getApplicationContext());
            } catch (Exception ex) {
                Utility.logError("Google App Invite", "NavigatorFragment", ex);
            }
        } else if (navmodel.titleResourceId == R.string.menu_exit) {
            // Exit ZentaZa
            // If external launcher: inform the user that the app will be closed
            if (Utility.isExternalLauncher(getActivity())) {
                // With an external launcher the user must confirm with OK before the restart.
                // Cancel dismisses the dialog and does nothing more.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(android.R.string.dialog_alert_title);
                builder.setMessage(R.string.settings_n_exiting_with_external_launcher);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        restartApp();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                AlertDialog alertDialog = builder.create();
                SimpleDialogFragment.newInstance(alertDialog).show(getFragmentManager(), null);
            } else {
                restartApp();
            }
        } else if (navmodel.titleResourceId == R.string.license_status) {
            Intent iapIntent = new Intent(getActivity(), InAppStartUpActivity.class);
            getActivity().startActivity(iapIntent);
        } else if (navmodel.titleResourceId == R.string.rateZentaZaDashboard) {
            RatingHelper.rateApp(getActivity());
            ratingShown = true;
        } else if (navmodel.titleResourceId == R.string.menu_appPicker) {
            startActivity(new Intent(getContext(), ManageAppsActivity.class));
            Utility.trackPageView("/manage_apps_new", getActivity().getApplicationContext());
        } else if (navmodel.titleResourceId == R.string.settings_videos) {
            try {
                // Targets the companion package directly. If it is not installed, startActivity
                // throws ActivityNotFoundException and the install dialog is offered instead.
                Intent vpintent = new Intent("com.dalnolor.kidsvideoplayer.aciton.SELECT_VIDEOS");
                vpintent.setPackage("com.dalnolor.kidsvideoplayer");
                getActivity().startActivity(vpintent);
                Utility.trackPageView("/manage_videos", getActivity().getApplicationContext());
            } catch (ActivityNotFoundException ex) {
                showFragmentInstallDialog(this, "com.dalnolor.kidsvideoplayer");
                Utility.trackPageView("/manage_videos_playstore", getActivity().getApplicationContext());
            }
       } else if (navmodel.titleResourceId == R.string.settings_websites) {
           try {
               // Same pattern as the videos entry, aimed at the browser companion package.
               Intent vpintent = new Intent("com.dalnolor.kidsafebrowser.MANAGE_BROWSER");
               vpintent.setPackage("com.dalnolor.kidsafebrowser");
               getActivity().startActivity(vpintent);
               Utility.trackPageView("/manage_websites", getActivity().getApplicationContext());
           } catch (ActivityNotFoundException ex) {
               showFragmentInstallDialog(this, "com.dalnolor.kidsafebrowser");
               Utility.trackPageView("/manage_websites_playstore", getActivity().getApplicationContext());
           }
       } else if (navmodel.titleResourceId == R.string.menu_wallpaper) {
            Intent i = new Intent();
            i.setAction("action_select_wallpaper");
            // Hands the action string back to the calling activity as RESULT_OK and closes this
            // screen, leaving the wallpaper step to the caller.
            getActivity().setResult(Activity.RESULT_OK, i);
            getActivity().finish();
        } else if (navmodel.titleResourceId == R.string.menu_help) {
            // Show help as modal popup.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.help_title)
                    .setMessage(R.string.help_message)
                    .setPositiveButton(R.string.help_ok, null)
                    .show();
        } else if (navmodel.fragmentClass != null && AppCompatActivity.class.isAssignableFrom(navmodel.fragmentClass)) {
            // Start activity for result
            Intent startActivityIntent = new Intent(getActivity(), navmodel.fragmentClass);
            if (navmodel.arguments != null) {
                // Pass extra arguments to the activity.
                startActivityIntent.putExtras(navmodel.arguments);
            }
            // Uses request code 9987, which onActivityResult watches for the restart result.
            startActivityForResult(startActivityIntent, 9987);
        }
        else
        {
            // Start fragment
            try {
                // A null fragmentClass, a class without a public no-argument constructor, or a
                // class that is not a Fragment throws here. The error is reported, and no
                // navigation happens.
                Constructor<?> ctor = navmodel.fragmentClass.getConstructor();
                Fragment fragmentToAdd = (Fragment) ctor.newInstance();
                fragmentToAdd.setArguments(navmodel.arguments);

                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Set a custom entry/exit animation.
                if (animate) {
                    transaction.setCustomAnimations(R.anim.fragment_slide_left_enter, R.anim.fragment_slide_left_exit,
                            R.anim.fragment_slide_right_enter, R.anim.fragment_slide_right_exit);
                }

                // Figure out which pane/fragment to replace.
                if (contentId == 0) {
                    // The fallback is stored, so later navigations reuse it.
                    this.contentId = R.id.settings_v2_content;
                }

                // Adding to the back stack lets Back return to this grid.
                transaction.replace(contentId, fragmentToAdd).addToBackStack((String) null).commit();
                // Only premium entries are tracked here.
                if (navmodel.premium) {
                    Utility.trackPageView("/advance_settings", getActivity().getApplicationContext());
                }
            } catch (Exception ex) {
                Utility.reportException("navigateToModel", "NavigatorFragment", ex, true);
            }
        }
    }

    @Override
    public void onModelClicked(NavigatorModel navigatorModel) {
        navigateTo(navigatorModel, true);
    }

    /**
     * Binds entries to grid cells. The clicked item is found by storing each cell's adapter
     * position in its root view id.
     */
    class NavigatorModelAdapter extends ListAdapter<NavigatorModel, NavigatorModelAdapter.NaviatorViewWrapper> implements View.OnClickListener {
        NavigateModelClickedListener listener;

        public NavigatorModelAdapter(NavigateModelClickedListener listener) {
            // Relies on diffCallback, so entries with equal icon ids are treated as the same item.
            super(diffCallback);
            this.listener = listener;
        }

        @NonNull
        @Override
        public NavigatorModelAdapter.NaviatorViewWrapper onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = ((LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.navigator_item, parent, false);
            return new NaviatorViewWrapper(view);
        }

        @Override
        public void onBindViewHolder(@NonNull NavigatorModelAdapter.NaviatorViewWrapper holder, int position) {
            NavigatorModel navigatorModel = getItem(position);

            View rootView;
            rootView = holder.rootView;
            // Overwrites the root view id with the current position, which onClick reads back.
            // Recycled holders get the id of their latest binding.
            rootView.setId(position);
            rootView.setOnClickListener(this);

            // Void.class entries are placeholders that are drawn blank and without a background.
            // They keep their click listener.
            if (!Void.class.equals(navigatorModel.fragmentClass)) {
                holder.getTitleView().setText(navigatorModel.titleResourceId);
                holder.getIconView().setImageResource(navigatorModel.iconResourceId);
                // Restores the background captured when the holder was created, because a recycled
                // holder may have been cleared by a placeholder binding.
                rootView.setBackgroundDrawable(holder.background);
            } else {
                holder.getTitleView().setText("");
                holder.getIconView().setImageDrawable(null);
                rootView.setBackgroundResource(0);
            }

        }

        @Override
        public void onClick(View v) {
            // The view id holds the position from the last bind, which maps back to the entry.
            listener.onModelClicked(getItem(v.getId()));
        }

        @Override
        public NavigatorModel getItem(int i) {
            return super.getItem(i);
        }

        class NaviatorViewWrapper extends RecyclerView.ViewHolder {
            private TextView titleView;
            private ImageView iconView;
            private View rootView;
            /**
             * Captured before any binding clears it, so it stays the layout's original background.
             */
            private final Drawable background;

            public NaviatorViewWrapper(View rootView) {
                super(rootView);
                this.rootView = rootView;
                this.background = rootView.getBackground();
            }

            public TextView getTitleView(){
                if(titleView==null){
                    // Looked up once and cached for later binds.
                    titleView = (TextView)rootView.findViewById(android.R.id.title);
                }
                return titleView;
            }

            public ImageView getIconView(){
                if(iconView==null){
                    iconView = (ImageView) rootView.findViewById(android.R.id.icon);
                }
                return iconView;
            }
        }


    }

    private static final DiffUtil.ItemCallback<NavigatorModel> diffCallback = new DiffUtil.ItemCallback<NavigatorModel>() {

        @Override
        public boolean areItemsTheSame(@NonNull NavigatorModel oldModel, @NonNull NavigatorModel newModel) {
            // Identity rests only on the icon resource id, so two entries that share an icon count
            // as one item that is rebound rather than moved.
            return oldModel.iconResourceId==newModel.iconResourceId;
        }

        @Override
        public boolean areContentsTheSame(@NonNull NavigatorModel oldModel, @NonNull NavigatorModel newModel) {
            // Content equality uses NavigatorModel.equals.
            return oldModel.equals(newModel);
        }
    };


    public static void showFragmentInstallDialog(Fragment caller, final String packageName) {
        // Uses the calling fragment's host activity, so the caller must still be attached.
        showInstallDialog(caller.getActivity(),packageName);
    }


    /**
     * Asks whether to install the given package. Pressing OK opens its market URL with referrer
     * parameters, and the catch retries the same intent once, ignoring a second failure. Cancel
     * does nothing.
     */
    public static void showInstallDialog(final FragmentActivity activity, final String packageName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getMarketUrl(packageName, true) + '&' + Utility.getReferrerParams("manage_websites")));
                        activity.startActivity(intent);
                    } catch (Exception ex) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Utility.getMarketUrl(packageName, true) + '&' + Utility.getReferrerParams("manage_websites")));
                        try {
                            activity.startActivity(intent);
                        } catch (Exception ex2) {
                        }
                    }
                }
            }
        };

        int messageResourceId = 0;
        // The message resource is set only for the three package names listed. Any other name
        // leaves it at 0.
        switch (packageName) {
            case "com.dalnolor.kidsvideoplayer":
                messageResourceId = R.string.kidsVideoPlayer;
                break;
            case "com.dalnolor.zentaza.remotecontrol":
                messageResourceId = R.string.kprc;
                break;
            case "com.dalnolor.kidsafebrowser":
                messageResourceId = R.string.kpsb;
                break;
        }

        // The app's display name is put into the shared install message.
        builder.setMessage(activity.getString(R.string.settings_install_message, activity.getString(messageResourceId)));
        builder.setPositiveButton(android.R.string.ok, dialogClickListener)
                .setNegativeButton(android.R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        // The dialog is shown through SimpleDialogFragment, using the activity's support fragment
        // manager.
        SimpleDialogFragment.newInstance(alertDialog).show(activity.getSupportFragmentManager(), null);
    }
}

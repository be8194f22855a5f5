/*
 * Drives the manage-apps screen. Three lifecycle-observing controllers share one ManageViewModel
 * and the data binding: a category bar, a user selector and the apps presenter. The activity
 * relays the selected category and user from the first two into the presenter and toggles the
 * progress bar from the view state. When the presenter needs VPN consent for an app, the activity
 * keeps that request as pending state. It shows a consent dialog, then the system prompt through
 * an activity-result launcher, and finally runs or discards the pending action and refreshes that
 * row. It also runs a one-time spotlight tour and, on small landscape screens, wraps the content
 * in a scroll view.
 */
package com.dalnolor.zentaza.activities.manage;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.model.User;

import java.util.ArrayList;
import java.util.List;

import ui.BaseActivity;
import databinding.ManageAppsBinding;

public class ManageAppsActivity extends BaseActivity {

    private static final String TAG=ManageAppsActivity.class.getSimpleName();
    private ManageAppsBinding binding;
    private ManageAppsPresenter appsController;
    private CategoryBarController categoryController;
    private UserSelectorView userController;
    private ManageViewModel viewModel;
    /**
     * Stops the tour being shown twice in one activity instance; the persistent flag in Utility
     * stops it across launches.
     */
    private boolean spotlightShown=false;
    /**
     * Assigned only after all targets are built; the tour's click handlers read it at tap time, by
     * which point it is set.
     */
    private com.takusemba.spotlight.Spotlight spotlight =null;

    private androidx.activity.result.ActivityResultLauncher<android.content.Intent> vpnLauncher;
    /**
     * One pending consent request at a time: the app, its list position and the action to run once
     * consent is given. A new request overwrites an older one.
     */
    private KidsApplication pendingApp;
    private int pendingIndex = -1;
    private java.lang.Runnable pendingAction;

    /**
     * RESULT_OK from the system prompt counts as granted; any other result code is logged as
     * denied and drops the pending request.
     */
    private void onVpnResult(androidx.activity.result.ActivityResult result) {
        boolean granted = result.getResultCode() == android.app.Activity.RESULT_OK;
        vpn.EventLogger.logEventKeyValues("VpnConsentSystemPromptResult",
                new String[]{"source", "manage_apps", "result", granted ? "granted" : "denied"});
        if (granted) {
            runPending();
        } else {
            discardPending();
        }
    }

    /**
     * Asks the presenter to refresh the pending row when there was a request, then clears all
     * three pending fields so a later result cannot act on them.
     */
    private void discardPending() {
        if (pendingApp != null) {
            appsController.refreshItem(pendingIndex);
        }
        pendingApp = null;
        pendingIndex = -1;
        pendingAction = null;
    }

    /**
     * Without a pending app nothing runs, even if an action is stored. Otherwise the action runs
     * before the row is refreshed, and the pending state is cleared afterwards.
     */
    private void runPending() {
        if (pendingApp == null) return;
        if (pendingAction != null) pendingAction.run();
        appsController.refreshItem(pendingIndex);
        pendingApp = null;
        pendingIndex = -1;
        pendingAction = null;
    }

    /**
     * Runs only in landscape with smallestScreenWidthDp below 600, and only when contentView sits
     * directly in a ConstraintLayout; in every other case the layout is left unchanged.
     */
    private void wrapRecyclerForLandscape() {
        android.content.res.Configuration cfg = getResources().getConfiguration();
        if (cfg.orientation != android.content.res.Configuration.ORIENTATION_LANDSCAPE) return;
        // Only wrap on compact-height phones; sw600dp+ screens are left as they are.
        if (cfg.smallestScreenWidthDp >= 600) return;
        android.view.View content = binding.contentView;
        android.view.ViewParent parent = content.getParent();
        if (!(parent instanceof androidx.constraintlayout.widget.ConstraintLayout)) return;
        androidx.constraintlayout.widget.ConstraintLayout cl =
                (androidx.constraintlayout.widget.ConstraintLayout) parent;

        // The scroll view takes over the content's original layout params and child index, so the
        // ConstraintLayout positions it exactly where the content was.
        android.view.ViewGroup.LayoutParams origParams = content.getLayoutParams();
        int index = cl.indexOfChild(content);
        cl.removeView(content);
        // Inside the scroll view the content fills the width and wraps its height.
        content.setLayoutParams(new android.widget.FrameLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        androidx.core.widget.NestedScrollView scrollView =
                new androidx.core.widget.NestedScrollView(this);
        // Fill-viewport stretches the content to at least the screen height when it is shorter.
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(origParams);
        scrollView.addView(content);
        cl.addView(scrollView, index);

        // Let the scroll view do the scrolling and have the RecyclerView measure its full height
        androidx.recyclerview.widget.RecyclerView rv = binding.manageRecycler;
        // Nested scrolling is off and the height wraps its content, so the RecyclerView lays out
        // all its rows and the outer NestedScrollView does all the scrolling.
        rv.setNestedScrollingEnabled(false);
        rv.setHasFixedSize(false);
        android.view.ViewGroup.LayoutParams rvParams = rv.getLayoutParams();
        rvParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        rv.setLayoutParams(rvParams);
    }

    /**
     * Casts the clicked view to Button, so a non-Button view throws; only btnAppSetupDone reacts,
     * by closing the screen.
     */
    public void btnClickHandler(android.view.View view)
    {
        android.widget.Button btn=(android.widget.Button)view;

        if (btn!=null)
        {
            if (btn.getId() == R.id.btnAppSetupDone) {
                finish();
            }
        }
    }


    /**
     * Builds a four-step tour, in this order: app checkbox, timer button, add-category button,
     * user picture. Any exception while building or starting it is logged and swallowed, and then
     * no tour appears.
     */
    protected void showSpotlight(android.view.View checkBox,android.view.View timer)
    {
        List<com.takusemba.spotlight.Target> targets = new ArrayList<>();
        List<android.view.View> spots=new ArrayList<>();

        try {
            android.view.View categories = findViewById(R.id.add_category);
            android.view.View userpic = findViewById(R.id.manage_apps_user_img);

            spots.add(checkBox);
            spots.add(timer);
            spots.add(categories);
            spots.add(userpic);

            com.takusemba.spotlight.Spotlight.Builder build=new com.takusemba.spotlight.Spotlight.Builder(this);

            build.setBackgroundColorRes(R.color.black_transparent)
                    .setDuration(1000L)
                    .setContainer((android.view.ViewGroup) findViewById(android.R.id.content))
                    .setOnSpotlightListener(new com.takusemba.spotlight.OnSpotlightListener() {
                        @Override
                        public void onStarted() {
//            for optional callback
                        }

                        @Override
                        public void onEnded() {
//            for optional callback
                        }
                    }).setAnimation(new android.view.animation.DecelerateInterpolator(2f));

            for (int i=0;i<spots.size();i++)
            {
                // The last step's tap ends the tour; every earlier step's tap moves to the next
                // target.
                final boolean last=i==spots.size()-1;

                // Each overlay is inflated into its own new FrameLayout, so every target owns a
                // separate overlay view.
                android.widget.FrameLayout frameLayout = new android.widget.FrameLayout(this);
                android.view.View overlay = android.view.LayoutInflater.from(this)
                        .inflate(R.layout.spotlight_overlay, frameLayout);

                android.view.View spotlightImg=overlay.findViewById(R.id.spotlight);
                android.widget.TextView spotlightText=overlay.findViewById(R.id.spotlight_tv);

                // The hint text is chosen by the target view's id; an id matching none of the
                // cases keeps the layout's default text.
                switch(spots.get(i).getId())
                {
                    case R.id.check:
                        spotlightText.setText(R.string.spotlight_hint_checkbox);
                        break;
                    case R.id.time_btn:
                        spotlightText.setText(R.string.spotlight_hint_timer);
                        break;
                    case R.id.add_category:
                        spotlightText.setText(R.string.spotlight_hint_category);
                        break;
                    case R.id.manage_apps_user_img:
                        spotlightText.setText(R.string.spotlight_hint_users);
                        break;
                }

                spotlightImg.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        if(last){
//            close spotlight
                            spotlight.finish();
                        }
                        else{
//            go to next target
                            spotlight.next();
                        }
                    }
                });

                int[] viewLocation=new int[2];
                spots.get(i).getLocationInWindow(viewLocation);

                // The anchor is the horizontal centre of the view, 22 px above its top edge in
                // window coordinates, and the circle has radius 70 with a 500 ms animation.
                float x=viewLocation[0]+spots.get(i).getWidth()/2f;
                float y=viewLocation[1]-22f;

                com.takusemba.spotlight.Target t=new com.takusemba.spotlight.Target.Builder()
                        .setAnchor(x, y)
                        .setShape(new com.takusemba.spotlight.shape.Circle(70f,500L,new android.view.animation.DecelerateInterpolator(2f)))
                        .setOverlay(overlay)
                        .build();

                targets.add(t);
            }

            build.setTargets(targets);
            spotlight=build.build();
            spotlight.start();
        }
        catch (Exception x)
        {
            Utility.logError("Error in spotlight",TAG,x);
            x.printStackTrace();
        }
    }

    /**
     * Called by the presenter with the checkbox and timer views it wants the tour to highlight.
     */
    public interface SpotlightCallback {
        void onSpotlightRequested(android.view.View checkBox, android.view.View timerBtn);
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate, before the activity starts, as activity-result registration
        // requires; results arrive in onVpnResult.
        vpnLauncher = registerForActivityResult(
                new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                this::onVpnResult);

        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(ManageViewModel.class);
        binding = androidx.databinding.DataBindingUtil.setContentView(this, R.layout.manage_apps);
        app.insets.EdgeToEdgeHelper.applyWindowInsets(this, R.id.container);

        setSupportActionBar(binding.mainToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The onboarding hint is shown only when the starting intent carries fromOnBoarding set to
        // true.
        if (getIntent().getExtras() != null &&
                getIntent().getBooleanExtra("fromOnBoarding", false)) {
            binding.onboardingHint.setVisibility(android.view.View.VISIBLE);
        }

        binding.setLifecycleOwner(this);

        // All three controllers share the binding and viewModel and are registered as lifecycle
        // observers further down.
        categoryController = new CategoryBarController(binding, viewModel, getLifecycle(), getSupportFragmentManager());
        userController = new UserSelectorView(binding, viewModel, getLifecycle());
        appsController = new ManageAppsPresenter(getSupportFragmentManager(), binding, viewModel, getLifecycle(),
                new SpotlightCallback() {
                    @Override
                    public void onSpotlightRequested(android.view.View checkBox, android.view.View timerBtn) {
                        try {
                            // The tour is requested at most once per instance and only if it was
                            // never shown before. It is also deferred until the recycler's layout
                            // manager is attached to the window, since target positions come from
                            // getLocationInWindow.
                            if (!spotlightShown && !Utility.isAppManagerSpotlightShown(com.dalnolor.zentaza.activities.manage.ManageAppsActivity.this)) {
                                if(appsController.binding.manageRecycler.getLayoutManager() != null &&
                                        appsController.binding.manageRecycler.getLayoutManager().isAttachedToWindow()) {
                                    showSpotlight(checkBox, timerBtn);
                                    // The persistent flag is set right after showSpotlight
                                    // returns, even if the tour failed inside it, because that
                                    // method catches its own errors.
                                    Utility.setIsAppManagerSpotlightShown(ManageAppsActivity.this, true);
                                    spotlightShown = true;
                                }
                            }
                        } catch (Exception e) {
                            Utility.logError("Error in viewModel onChanged", TAG, e);
                            e.printStackTrace();
                        }
                    }
                },
                new VpnConsentCallback() {
                    @Override
                    public void requestVpnConsent(KidsApplication app, int position,
                                              java.lang.Runnable onApproved) {
                        // Stores the request before opening any dialog, so launchConsent and
                        // onVpnResult can later find it.
                        pendingApp = app;
                        pendingIndex = position;
                        pendingAction = onApproved;
                        vpn.VpnConsentManager.showConsentDialog(getSupportFragmentManager(),
                                "manage_apps", this::launchConsent);
                    }

                    // A declined dialog drops the request. When the consent manager returns no
                    // intent, consent is treated as already given and the action runs at once
                    // without the system prompt.
                    private void launchConsent(boolean userConsented) {
                        if (!userConsented) {
                            discardPending();
                            return;
                        }
                        android.content.Intent intent = vpn.VpnConsentManager.getConsentIntent(ManageAppsActivity.this);
                        if (intent != null) {
                            vpn.EventLogger.logEventKeyValues("VpnConsentSystemPromptShown",
                                    new String[]{"source", "manage_apps"});
                            vpnLauncher.launch(intent);
                        } else {
                            vpn.EventLogger.logEventKeyValues("VpnConsentAlreadyGranted",
                                    new String[]{"source", "manage_apps"});
                            runPending();
                        }
                    }
                });


        getLifecycle().addObserver(categoryController);
        getLifecycle().addObserver(userController);
        getLifecycle().addObserver(appsController);

        viewModel.getViewState().observe(this, new androidx.lifecycle.Observer<com.dalnolor.zentaza.ZentaZaRepository.ViewState>() {
            @Override
            public void onChanged(com.dalnolor.zentaza.ZentaZaRepository.ViewState viewState) {
                // Only IDLE and LOADING change the progress bar; any other state leaves its
                // visibility as it is.
                switch (viewState)
                {
                    case IDLE:
                        binding.manageProgress.setVisibility(android.view.View.GONE);
                        break;
                    case LOADING:
                        binding.manageProgress.setVisibility(android.view.View.VISIBLE);
                        break;
                }
            }
        });

        // Each category the bar selects is passed straight to the presenter, and likewise each
        // selected user below.
        categoryController.getSelectedCategoryLiveData()
                .observe(this, new androidx.lifecycle.Observer<Category>() {
                    @Override
                    public void onChanged(Category category) {
                        appsController.setCategory(category);
                    }
                });

        userController.getSelectedUser().observe(this, new androidx.lifecycle.Observer<User>() {
            @Override
            public void onChanged(User user) {
                appsController.setUser(user);
            }
        });

        KidsLauncher app = (KidsLauncher) getApplication();
        if (app != null) {
            // Runs on every creation, including recreation after a configuration change, so the
            // app cache is invalidated each time.
            app.getRepository().invalidateAppCache();
            GlobalDataHolder.manageAppsOpened = true;
        }

        // Called last, after the binding and controllers exist, because it moves
        // binding.contentView and changes binding.manageRecycler.
        wrapRecyclerForLandscape();
    }

    /**
     * The presenter calls requestVpnConsent with an app, its position and an action to run only
     * once VPN consent is granted.
     */
    public interface VpnConsentCallback {
        void requestVpnConsent(KidsApplication app, int position,
                           java.lang.Runnable onApproved);
    }

}

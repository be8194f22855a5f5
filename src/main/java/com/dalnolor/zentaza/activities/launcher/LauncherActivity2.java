/*
 * Fragment for the launcher apps screen. onCreateView inflates the binding and runs the first-run
 * changelog or sync step. It then creates the apps, category, header, menu, wallpaper and theme
 * presenters, registers them on the view lifecycle, and observes the view model's colour scheme to
 * recolour the window and components. onResume calls activate, which starts the foreground service
 * and registers a broadcast receiver; onPause calls deactivate, which unregisters it. A broadcast
 * rebuilds the apps presenter and clears the category selection.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.ChangeLog;
import com.dalnolor.zentaza.CloudSyncTask;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.Category;

import databinding.LauncherAppsBinding;

import tabs.TabFragment;

public class LauncherActivity2 extends LauncherFragment implements TabFragment {

    LauncherAppsComponent appsPresenter;
    LauncherAppsBinding binding;
    LauncherUtilComponent headerHelper;
    AppLauncherThemer themeComponent;
    private ProviderUpdateReceiver updateReceiver;

    /**
     * Static entry point so the inner receiver can rebuild the presenter.
     */
    static void reinitPresenter(LauncherActivity2 launcherFragment) {
        launcherFragment.initPresenter();
    }

    /**
     * Stopping happens whenever disabled. Starting needs getActivity() to be non-null and the service not
     * already running. It is posted to the UI thread. Failures are reported, never thrown.
     */
    private void setServerEnabled(final boolean enabled) {
        try {
            // The intent is limited to this app's own package.
            final Intent serviceIntent= new Intent(this.getAppContext(), ZentaZaService.class).setPackage(requireContext().getPackageName());
            if (!enabled) {
                requireContext().stopService(serviceIntent);
            }
            else if (getActivity() != null && ZentaZaService.isServiceRunning() != enabled) {
                getActivity().runOnUiThread(() -> this.startServiceInForeground(serviceIntent));
            }
        }
        catch (final Exception ex) {
            Utility.reportException("Failed to enable kids place server :: " + enabled, "LauncherActivity", ex, true);
        }
    }

    private void startServiceInForeground(final Intent serviceIntent) {
        ContextCompat.startForegroundService(getActivity(), serviceIntent);
    }

    /**
     * The window flag must be set for setStatusBarColor to take effect. The status bar gets the
     * darker base colour, and the category bar, the themer (fed the raw Palette) and the activity
     * are then recoloured.
     */
    private void applyPalette(AppColorScheme palette){
        Window window = getLauncherActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(palette.getDarkerColor());
        categoryBar.applyPalette(palette);
        themeComponent.applyTheme(new LauncherTheme(palette.palette));
        getLauncherActivity().applyTheme(palette);

    }

    /**
     * Before building a replacement, detaches the old presenter from the lifecycle and removes its
     * LiveData observers, so it no longer reacts to updates or triggers duplicate highlights.
     */
    private void initPresenter() {
        Lifecycle lifecycle = getViewLifecycleOwner().getLifecycle();
        if (appsPresenter != null) {
            lifecycle.removeObserver(appsPresenter);
            appsPresenter.getCategories().removeObservers(getViewLifecycleOwner());
            viewModel.getAppPages().removeObservers(appsPresenter);
            viewModel.getFlag().removeObservers(appsPresenter);
            viewModel.getColorScheme().removeObservers(appsPresenter);
        }
        // ViewModelProviders scoped to this fragment returns the same view model instance across
        // calls.
        viewModel = ViewModelProviders.of(this).get(LauncherViewModel.class);
        appsPresenter = new LauncherAppsComponent(getLauncherActivity(),binding, viewModel, lifecycle);
        lifecycle.addObserver(appsPresenter);
        appsPresenter.getCategories().observe(getViewLifecycleOwner(), category -> {
            if (category != null) {
                categoryBar.highlightCategory(category);
            }
        });
        // Reloads the pages so the new presenter receives a fresh list.
        viewModel.getAppPages().reload();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater menuInflater) {
        components.inflateMenu(menuInflater, menu);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Without this, the options menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
        binding = LauncherAppsBinding.inflate(inflater, container, false);

        final ChangeLog cl = new ChangeLog(requireContext());
        // On first run, a user with a positive usage counter sees the change log and gets a cloud
        // sync, and any other user is marked as trial-expired.
        if (cl.firstRun()) {
            if (Utility.getUsageCounter(this.getAppContext())>0) {
                if (cl.getLogDialog() != null) {
                    cl.getLogDialog().show();
                }
                (new CloudSyncTask(this.getAppContext(), false, true)).execute(new Void[] { null, null, null });
            }
            else {
                Utility.setTrialExpiredUser(this.getAppContext(), true);
            }
        }
        GlobalDataHolder.setCurrentActivityName(this.getClass().getName());
        Utility.updateLastUsedDate(this.getAppContext());

        Lifecycle lifecycle = getViewLifecycleOwner().getLifecycle();
        viewModel = ViewModelProviders.of(this).get(LauncherViewModel.class);
        appsPresenter = new LauncherAppsComponent(this.getLauncherActivity(), binding, viewModel, lifecycle);
        // These presenters are added to the view lifecycle, but the ones built with the fragment's
        // own lifecycle return it from getLifecycle, so LiveData they observe with themselves as
        // owner follows the fragment.
        categoryBar = new CategoryBar(binding,viewModel, this.getLifecycle(), getActivityFragmentManager());
        headerHelper = new LauncherUtilComponent(getLauncherActivity().binding, viewModel, this.getLifecycle(), getLauncherActivity());
        components = new LaunchMenuComponent(getLauncherActivity().binding, viewModel, this.getLifecycle(), getLauncherActivity());
        wallpaper = new LauncherWallpaper(binding, getLauncherActivity(), viewModel);
        themeComponent = new AppLauncherThemer(binding, viewModel, this.getLifecycle(), requireContext());
        lifecycle.addObserver(wallpaper);
        lifecycle.addObserver(appsPresenter);
        lifecycle.addObserver(categoryBar);
        lifecycle.addObserver(components);
        lifecycle.addObserver(headerHelper);
        // Each colour scheme posted by the wallpaper's palette extraction recolours the screen
        // through applyPalette.
        viewModel.getColorScheme().observe(getViewLifecycleOwner(),this::applyPalette);
        appsPresenter.getCategories().observe(getViewLifecycleOwner(), new Observer<Category>() {
            @Override
            public void onChanged(Category category) {
                if (category!= null) {
                    categoryBar.highlightCategory(category);
                }
            }
        });
        GlobalDataHolder.setCurrentActivityName(this.getClass().getName());
        Utility.updateLastUsedDate(this.getAppContext());
        return binding.getRoot();
    }

    @Override
    public void deactivate() {
        // Clearing the field makes repeated calls harmless and lets activate register a new
        // receiver.
        if (this.updateReceiver != null) {
            this.getLauncherActivity().unregisterReceiver(this.updateReceiver);
            this.updateReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        return components.handleMenuItem(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.deactivate();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        components.prepareMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        activate();
    }

    @Override
    public void activate() {
        try {
            this.setServerEnabled(true);
            Utility.cacheRemoteControlInstalled(this.getAppContext());
            // Keeps at most one receiver registered at a time.
            if (this.updateReceiver == null) {
                this.updateReceiver = new ProviderUpdateReceiver();
                // From API 33 the receiver is registered as not exported, so broadcasts from other
                // apps are not delivered to it.
                if (Build.VERSION.SDK_INT >= 33) {
                    this.getLauncherActivity().registerReceiver(this.updateReceiver, new IntentFilter("com.dalnolor.zentaza.providers.AppDataProvider"), Context.RECEIVER_NOT_EXPORTED);
                }
                else {
                    this.getLauncherActivity().registerReceiver(this.updateReceiver, new IntentFilter("com.dalnolor.zentaza.providers.AppDataProvider"));
                }
            }
        }
        catch (final Exception ex) {
            Utility.reportException("Launcher Activity :: onResume", "LauncherActivity", ex, true);
        }
    }

    /**
     * Rebuilds the apps presenter and then clears the selection, and the refresh that follows
     * selects the first category again. Errors are logged, not thrown.
     */
    public class ProviderUpdateReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            try {
                // need to re-initialise presenter
                reinitPresenter(LauncherActivity2.this);
                LauncherActivity2.this.categoryBar.clearSelection();
            }
            catch (final Exception e) {
                Utility.logError("Error notifying update", "Provider", e);
            }
        }
    }
}

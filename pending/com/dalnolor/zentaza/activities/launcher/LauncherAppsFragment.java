/*
 * Hosts the launcher's app grid. onCreateView inflates the layout and builds the shared
 * LauncherAppViewModel with the apps, category, util, menu and wallpaper components around it,
 * passes each component to a on the view lifecycle, and wires palette and category changes between
 * them. Options-menu callbacks go to the menu component. onResume starts ZentaZaService and
 * registers a ProviderReceiver for the AppDataProvider action, and onPause unregisters it, so
 * broadcasts are handled only between those calls. Each broadcast rebuilds the apps component and
 * refreshes the selected pages from the GlobalDataHolder app list.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProviders;

import com.dalnolor.zentaza.ChangeLog;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.ZentaZaService;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.SendPinActivityTask;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.databinding.LauncherappsBinding;

public class LauncherAppsFragment extends BaseLauncherContentFragment {
    LauncherappsBinding binding;
    LauncherAppsComponent appsComponent;
    LauncherUtilComponent utilComponent;
    /**
     * Non-null exactly while the receiver is registered, so onResume never registers it twice and
     * onPause never unregisters it twice.
     */
    private ProviderReceiver providerReceiver;

    /**
     * Runs on the main thread for each matching broadcast; any failure while rebuilding is logged
     * instead of thrown.
     */
    public class ProviderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                initViewModel();

            } catch (Exception e) {
                Utility.logError("Error notifying update", "Provider", e);
            }

        }
    }

    /**
     * ViewModelProviders returns the view model already held for this fragment, so only the apps
     * component is recreated, here with the fragment lifecycle rather than the view lifecycle used
     * in onCreateView.
     */
    private void initViewModel() {
        appViewModel = ViewModelProviders.of(this).get(LauncherAppViewModel.class);
        appsComponent = new LauncherAppsComponent(getLauncherActivity(), binding, appViewModel, getLifecycle());
        appViewModel.getSelectedAppPages().updatePages(GlobalDataHolder.getInstance(getAppContext()).getLauncher().getApps());
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        menuComponent.onCreateOptionsMenu(inflater, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = DataBindingUtil.inflate(inflater, R.layout.launcherapps, container, false);
        ChangeLog cl = new ChangeLog(getContext());
        // The changelog dialog and SendPinActivityTask run only when ChangeLog reports a first run
        // and the launch count is above zero; a count of 0 skips both.
        if (cl.isFirstRun()) {
            int count = Utility.getLaunchCount(getAppContext());

            if (count > 0) {
                if (cl.getDialog() != null) {
                    cl.getDialog().show();
                }
                new SendPinActivityTask(getAppContext(), false, true).execute(null, null, null);
            }
        }

        GlobalDataHolder.setCurrentFragment(LauncherAppsFragment.class.getName());
        Utility.onLauncherViewCreated(getAppContext());

        // The apps component is built with this view lifecycle, while the category, util and menu
        // components are built with the fragment lifecycle; all five are then passed to l.a.
        Lifecycle l = getViewLifecycleOwner().getLifecycle();
        appViewModel = ViewModelProviders.of(this).get(LauncherAppViewModel.class);
        appsComponent = new LauncherAppsComponent(getLauncherActivity(), binding, appViewModel, l);
        categoryUIComponent = new LauncherCategoryUIComponent(binding, appViewModel, getLifecycle(), getActivityFragmentManager());
        utilComponent = new LauncherUtilComponent(getLauncherActivity().binding, appViewModel, getLifecycle(), getLauncherActivity());
        menuComponent = new LauncherMenuComponent(getLauncherActivity().binding, appViewModel, getLifecycle(), getLauncherActivity());
        wallpaperComponent = new WallpaperComponent(binding, getLauncherActivity(), appViewModel);
        l.a(wallpaperComponent);
        l.a(appsComponent);
        l.a(categoryUIComponent);
        l.a(menuComponent);
        l.a(utilComponent);

        // Observed with the view lifecycle owner, so the observer is removed with the view. From
        // Lollipop on, the status bar takes the palette's dark colour, and setStatusBarColor needs
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect.
        appViewModel.getWallpaperPalette().observe(getViewLifecycleOwner(), p -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getLauncherActivity().getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(p.getDarkColor());
            }
            categoryUIComponent.setPalette(p);
            paletteLiveData.a(p);
        });

        appsComponent.getSelectedCategory().observe(getViewLifecycleOwner(), category -> {
            if (category != null) {
                categoryUIComponent.setCategory(category);
            }
        });
        GlobalDataHolder.setCurrentFragment(LauncherAppsFragment.class.getName());
        Utility.onLauncherViewCreated(getAppContext());
        return binding.getRoot();

    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        return menuComponent.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {

        super.onPause();
        if (providerReceiver != null) {

            getLauncherActivity().unregisterReceiver(providerReceiver);
            providerReceiver = null;
        }

    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        menuComponent.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();

        try {

            // setZentaZaServiceEnabled catches and reports its own exceptions, so a failed service
            // start does not prevent the receiver from being registered.
            setZentaZaServiceEnabled(true);
            Utility.onLauncherResumed(getAppContext());
            if (providerReceiver == null) {
                providerReceiver = new ProviderReceiver();
                getLauncherActivity().registerReceiver(providerReceiver, new IntentFilter("com.dalnolor.zentaza.providers.AppDataProvider"));
            }

        } catch (Exception e) {
            Utility.reportException("Launcher Activity :: onResume", "LauncherActivity", e, true);
        }
    }


    private void setZentaZaServiceEnabled(boolean enable) {
        try {
            // setPackage limits the intent to this app's package.
            // ContextCompat.startForegroundService uses startForegroundService on Android 8.0 and
            // later and startService before that.
            Intent zentaZaService = new Intent(getAppContext(), ZentaZaService.class).setPackage(getContext().getPackageName());
            if (enable) {
                ContextCompat.startForegroundService(getContext(), zentaZaService);
            } else {
                getContext().stopService(zentaZaService);
            }
        } catch (Exception e) {

            Utility.reportException("Failed to enable kids place server :: " + enable, "LauncherActivity", e, true);
        }
    }
}

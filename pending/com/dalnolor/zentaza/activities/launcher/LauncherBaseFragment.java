/*
 * Base for launcher page fragments that holds shared helper references and a theme value, and
 * reaches the host through requireActivity, so its accessors throw IllegalStateException when the
 * fragment is not attached.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

/**
 * Shared state for launcher pages. getHostActivity casts the host, so these fragments must be
 * hosted by a LauncherActivity.
 */
abstract class LauncherBaseFragment extends Fragment {
    public LauncherViewModel viewModel;
    public LaunchMenuComponent menuStyler;
    LauncherWallpaper statusBarStyler;
    CategoryBarHelper pagerHelper;
    /**
     * Starts with no value, so theme observers receive nothing until a theme is set.
     */
    MutableLiveData<LauncherTheme> themeLive = new MutableLiveData<>();

    public FragmentManager getFragmentManagerOrChild() {
        // Returns the activity's support manager, never this fragment's child manager.
        return requireActivity().getSupportFragmentManager();
    }

    public LiveData<LauncherTheme> getThemeLiveData() {
        // The identity map gives callers a read-only view; each call creates a new LiveData
        // instance.
        return Transformations.map(themeLive, theme-> theme);
    }

    public Context getAppContext() {
        return requireActivity().getApplicationContext();
    }

    public LauncherActivity getHostActivity() {
        return (LauncherActivity) requireActivity();
    }
}

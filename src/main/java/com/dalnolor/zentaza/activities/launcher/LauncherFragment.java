/*
 * Gives launcher fragments shared access to the hosting activity, its application context and its
 * fragment manager, plus fields for the launcher's view model and UI components. A MutableLiveData
 * for the color scheme is exposed through getMappedLiveData.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

/**
 * getLauncherActivity casts the result of getActivity() to LauncherActivity, so it throws ClassCastException
 * for any other type.
 */
abstract class LauncherFragment
        extends Fragment {
    public LauncherViewModel viewModel;
    LauncherWallpaper wallpaper;
    CategoryBar categoryBar;
    public LaunchMenuComponent components;
    MutableLiveData<AppColorScheme> resultData = new MutableLiveData<>();

    /**
     * getActivity() is null when the fragment is not attached, so this and the other activity
     * helpers need an attached fragment.
     */
    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    public LauncherActivity getLauncherActivity() {
        return (LauncherActivity) getActivity();
    }

    public FragmentManager getActivityFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }

   /**
    * Each call builds a new identity-mapped LiveData over resultData, so every caller observes its
    * own wrapper while still seeing the same values.
    */
   public LiveData<AppColorScheme> getMappedLiveData() {
        return Transformations.map(resultData, x -> {
            return x;
        });
    }
}

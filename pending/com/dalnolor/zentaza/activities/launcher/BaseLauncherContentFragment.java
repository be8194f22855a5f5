/*
 * Base class for launcher content fragments, sharing a view model, a palette LiveData and three UI
 * component fields. Each helper dereferences getActivity(), so calls need the fragment to be
 * attached; getLauncherActivity also needs the host to be a LauncherActivity.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

abstract class BaseLauncherContentFragment extends Fragment {

    public LauncherAppViewModel appViewModel;
    MutableLiveData<WallpaperPalette> paletteLiveData = new MutableLiveData<>();
    WallpaperComponent wallpaperComponent;
    LauncherCategoryUIComponent categoryUIComponent;
    LauncherMenuComponent menuComponent;

    public LiveData<WallpaperPalette> getPalette() {
        // Passes paletteLiveData through an identity lambda, so each palette reaches observers
        // unchanged while callers receive it typed as LiveData.
        return Transformations.a(paletteLiveData, palette -> palette);
    }

    public Context getAppContext() {
        return getActivity().getApplicationContext();
    }

    protected LauncherActivity getLauncherActivity() {
        return (LauncherActivity) getActivity();
    }

    public FragmentManager getActivityFragmentManager() {
        return getActivity().getSupportFragmentManager();
    }
}

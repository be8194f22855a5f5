/*
 * Exposes the launcher screen's state to its UI: the constructor takes the repository from the
 * application object, which must be a KidsLauncher or the cast throws ClassCastException. It wraps
 * the repository's view state and categories, plus an IsCategorized source, in mediator LiveData,
 * and passes each emission to b on the matching mediator. The palette mediator has no source;
 * values arrive through setWallpaperPalette or through callers of the mutable mediator that
 * getWallpaperPalette returns. Grid size changes go straight to the shared
 * SelectedAppPagesLiveData.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.app.Application;
import android.preference.PreferenceManager;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.ZentaZaRepository;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.SelectedAppPagesLiveData;

import java.util.List;

public class LauncherAppViewModel extends AndroidViewModel {
    private KidsLauncher kidsLauncher;
    private MediatorLiveData<ZentaZaRepository.ViewState> viewStateLiveData;
    private MediatorLiveData<List<Category>> categoriesLiveData;
    private ZentaZaRepository placeRepository;
    private MediatorLiveData<WallpaperPalette> paletteLiveData;
    private MediatorLiveData<Boolean> categorizedLiveData;
    private SelectedAppPagesLiveData selectedAppPages;

    public LauncherAppViewModel(@NonNull Application application) {
        super(application);
        Utility.init(application);
        kidsLauncher = (KidsLauncher) application;
        placeRepository = kidsLauncher.getRepository();
        selectedAppPages = new SelectedAppPagesLiveData(kidsLauncher);

        viewStateLiveData = new MediatorLiveData<>();
        viewStateLiveData.addSource(placeRepository.getViewState(), viewState -> viewStateLiveData.b(viewState));
        categorizedLiveData = new MediatorLiveData<>();
        categorizedLiveData.addSource(new IsCategorized(application), iscategorized -> categorizedLiveData.b(iscategorized));
        paletteLiveData = new MediatorLiveData<>();

        categoriesLiveData = new MediatorLiveData<>();
        categoriesLiveData.addSource(placeRepository.getCategories(), categories -> {
            categoriesLiveData.b(categories);
        });
    }

    public LiveData<List<Category>> getCategories() {
        return categoriesLiveData;
    }

    public LiveData<Boolean> getCategorized() {
        return categorizedLiveData;
    }

    public SelectedAppPagesLiveData getSelectedAppPages() {
        return selectedAppPages;
    }

    public MediatorLiveData<WallpaperPalette> getWallpaperPalette() {
        return paletteLiveData;
    }

    public void saveCategoryPrevious() {
        // Needs the categorized mediator to hold a value already, because getValue() is unboxed to
        // a primitive boolean and a null would throw NullPointerException.
        boolean iscategorized = categorizedLiveData.getValue();
        // Stores the inverse of the flag as an int: categorized writes 0 and uncategorized writes
        // 1. apply() writes in the background without blocking the caller.
        PreferenceManager.getDefaultSharedPreferences(kidsLauncher)
                .edit()
                .putInt("CATEGORY_PREVIOUS", iscategorized ? 0 : 1)
                .apply();
    }


    public void setWallpaperPalette(WallpaperPalette palette) {
        paletteLiveData.b(palette);
    }


    public void setColumnRow(int numColumnsPortrait, int numRowsPortrait) {
        selectedAppPages.setGridSize(numColumnsPortrait, numRowsPortrait);
    }
}

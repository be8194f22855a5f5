/*
 * Holds launcher state in an AndroidViewModel: the paged app grid, the category list, the
 * repository view state, a category-mode flag and a color scheme. The repository and category-mode
 * sources are forwarded unchanged through MediatorLiveData objects, which pass values on only
 * while they are observed. The color scheme changes only through setColorScheme. The remaining
 * methods hand app saves, removals, refreshes and grid sizes to the repository or the app pages
 * object.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.app.Application;
import android.preference.PreferenceManager;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.ZentaZaRepository;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;

import java.util.List;

import com.dalnolor.zentaza.model.SelectedAppPagesLiveData;

public class LauncherViewModel extends AndroidViewModel {
    private SelectedAppPagesLiveData appPages;
    private MediatorLiveData<AppColorScheme> colorScheme;
    private KidsLauncher launcher;
    private MediatorLiveData<List<Category>> categoriesData;
    private ZentaZaRepository repository;
    private MediatorLiveData<ZentaZaRepository.ViewState> viewStateData;
    private MediatorLiveData<Boolean> flagData;
    public LauncherViewModel(Application application) {
        super(application);
        // The cache is initialized before the repository or any LiveData is created.
        Utility.initCache(application);
        launcher = (KidsLauncher) application;
        repository = launcher.getRepository();
        appPages = new SelectedAppPagesLiveData(launcher);
        viewStateData = new MediatorLiveData<>();
        // Each relay copies the source value as it arrives, so these getters return the source
        // values without exposing the sources themselves.
        viewStateData.addSource(repository.observeViewState(), new Observer<ZentaZaRepository.ViewState>() {
            @Override
            public void onChanged(ZentaZaRepository.ViewState viewState) {
                viewStateData.setValue(viewState);
            }
        });
        flagData = new MediatorLiveData<>();
        // The flag mirrors a CategoryModeLiveData created for this view model.
        flagData.addSource(new CategoryModeLiveData(application), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aboolean) {
                flagData.setValue(aboolean);
            }
        });
        // colorScheme has no source and only changes through setColorScheme.
        colorScheme = new MediatorLiveData<>();
        categoriesData = new MediatorLiveData<>();
        categoriesData.addSource(repository.observeCategories(), new Observer<List<Category>>() {
            @Override
            public void onChanged(List<Category> categories) {
                categoriesData.setValue(categories);
            }
        });
    }

    public void removeApplication(KidsApplication kidsApplication) {
        repository.removeApplicationAsync(kidsApplication);
    }

    public LiveData<List<Category>> getCategories() {
        return categoriesData;
    }

    public LiveData<Boolean> getFlag() {
        return flagData;
    }

    public SelectedAppPagesLiveData getAppPages() {
        return appPages;
    }

    public MediatorLiveData<AppColorScheme> getColorScheme() {
        return colorScheme;
    }

    public void refreshData() {
        repository.refresh();
    }

    /**
     * Forwards the measured width and height to the app pages object, which uses them to set its
     * grid size.
     */
    public void updateLayout(int width, int height) {
        appPages.setGridSize(width, height);
    }

    public void setColorScheme(AppColorScheme state) {
        colorScheme.setValue(state);
    }

    /**
     * Stores 1 when the flag is false and 0 when it is true. It must be called only after flagData
     * has a value, because a null Boolean fails when unboxed.
     */
    public void saveCategoryState() {
        int state = !flagData.getValue() ? 1 : 0;
        PreferenceManager.getDefaultSharedPreferences(launcher).edit().putInt(
                "CATEGORY_PREVIOUS", state).apply();
    }

    /**
     * Like removeApplication, this only starts the repository's asynchronous write and returns
     * without waiting for it.
     */
    public void saveApplication(KidsApplication kidsApplication) {
        repository.saveApplicationByIdAsync(kidsApplication);
    }
}

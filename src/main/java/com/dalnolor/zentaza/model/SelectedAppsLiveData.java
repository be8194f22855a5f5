/*
 * Holds the current user's installed apps and reloads them from the database on activation when
 * they are stale. A load runs KidsApplicationsFetcher on the pool executor and sets the result
 * back on the main thread. While active it watches the categorized flag and marks itself for
 * reload when the flag flips, so the next activation fetches again. Callers can also request a
 * reload through markDirty.
 */
package com.dalnolor.zentaza.model;

import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.launcher.IsCategorized;

import java.util.ArrayList;
import java.util.List;

public class SelectedAppsLiveData extends MediatorLiveData<List<KidsApplication>> {
    /**
     * The user whose apps were last loaded; -99 until the first load records one.
     */
    long userId = -99;
    KidsLauncher launcher;
    boolean needsReload;
    boolean categorized;
    private IsCategorized categorizer;

    public SelectedAppsLiveData(KidsLauncher launcher) {
        this.launcher = launcher;
        categorizer = new IsCategorized(launcher);
        // postValue is asynchronous, so getValue can still be null right after construction;
        // needsRefresh treats null as stale.
        initEmptyList();
    }

    private void initEmptyList() {
        postValue(new ArrayList<>());
    }


    /**
     * Stale when nothing is loaded, the list is empty, a reload was requested, the user changed,
     * or the screen-locked flag is set.
     */
    private boolean needsRefresh() {
        long userId = Utility.getLastUserId(launcher);
        List<KidsApplication> apps = getValue();
        if(apps == null)
            return true;
        else {
            // Compares the last user id with the one recorded when the previous load started.
            return needsReload || userId != this.userId || getValue().isEmpty() || GlobalDataHolder.getScreenLocked();
        }
    }

    @Override
    protected void onActive() {
        super.onActive();
        // The source is added on each activation and removed on deactivation. Its first callback
        // compares against the default false.
        addSource(categorizer, categorized -> {
            if (this.categorized != categorized) {
                markDirty();
            }
            this.categorized = categorized;
        });
        if(needsRefresh()) {
            loadApplications();
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        removeSource(categorizer);
    }

    public void loadApplications() {
        launcher.getExecutors().getPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Clears the screen-locked flag so that condition triggers a single reload. The
                // categories loader clears the same flag.
                GlobalDataHolder.setScreenLocked(false);
                // Recorded before fetching, so needsRefresh compares against the user this load is
                // for.
                userId = launcher.getCurrentUser().getId();
                final List<KidsApplication> apps = KidsApplicationsFetcher.fetchApplications(launcher);
                launcher.getExecutors().getMainThreadExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // setValue must run on the main thread, hence the hop through the
                        // main-thread executor.
                        setValue(apps);
                    }
                });
            }
        });
    }


    public void markDirty() {
        this.needsReload = true;
    }

    @Nullable
    @Override
    public List<KidsApplication> getValue() {
        return super.getValue();
    }
}

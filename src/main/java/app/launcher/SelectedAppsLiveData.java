/*
 * Holds the installed apps of the current user, loaded by KidsAppLoader on the pool executor and
 * published with postValue. On activation it loads only when needsReload says so. The category
 * mode source is observed only while active, and a change of mode forces the next reload.
 */
package app.launcher;

import androidx.lifecycle.MediatorLiveData;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.launcher.CategoryModeLiveData;
import com.dalnolor.zentaza.model.KidsApplication;

import java.util.ArrayList;
import java.util.List;

public class SelectedAppsLiveData extends MediatorLiveData<List<KidsApplication>> {

    KidsLauncher launcher;
    long lastId = -99L;

    private CategoryModeLiveData launcherSource;


    boolean forceReload, selectedFlag;

    public SelectedAppsLiveData(KidsLauncher launcher) {
        super();
        this.launcher = launcher;
        this.launcherSource = new CategoryModeLiveData(launcher);
        emitEmpty();
    }

    private void emitEmpty() {
        postValue(new ArrayList<>());
    }

    /**
     * Reload when there is no list or an empty one, when a reload was forced, when the last user
     * id differs from the one loaded (lastId starts at -99), or when the screen-locked flag is
     * set.
     */
    private boolean needsReload() {
        long id = Utility.getLastUserId(launcher);
        if (getValue() == null) {
            return true;
        }
        return forceReload || id != lastId || getValue().isEmpty() || GlobalDataHolder.getScreenLocked();
    }


    private void loadApps() {
        // Clearing the lock flag means it triggers one reload rather than one per activation.
        GlobalDataHolder.setScreenLocked(false);
        lastId = launcher.getCurrentUser().getId();
        postValue(KidsAppLoader.loadInstalledApps(launcher));
    }


    private void onFlagChanged(Boolean selectedFlag) {
        if (this.selectedFlag != selectedFlag) {
            invalidate();
        }
        this.selectedFlag = selectedFlag;
    }


    public void invalidate() {
        forceReload = true;
    }

    @Override
    protected void onActive() {
        super.onActive();
        // Attached before the check, so a mode value delivered on attach can set forceReload
        // first.
        addSource(launcherSource, this::onFlagChanged);
        if (needsReload()) {
            reload();
        }
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        removeSource(launcherSource);
    }

    @Override
    public List<KidsApplication> getValue() {
        return ((List<KidsApplication>) super.getValue());
    }

    public void reload() {
        launcher.getExecutors().getPoolExecutor().execute(this::loadApps);
    }

}

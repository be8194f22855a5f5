/*
 * Caches computed grid layouts in a HashMap, keyed by the icon layout type, width, height and icon
 * dimension. Each layout is stored in its colon-separated toString form, and callers parse it
 * back. Entries last only until clear() is called or the object is dropped.
 */
package com.dalnolor.zentaza.model;

import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.Utility;

import java.util.HashMap;

public class InMemoryPageSizeStorage implements PagesSizeStorage {
    private HashMap<String,String> pageSizeMemoryStorage = new HashMap<>();
    private final KidsLauncher launcher;

    public InMemoryPageSizeStorage(KidsLauncher launcher) {

        this.launcher = launcher;
    }

    @Override
    public String getPageRow(int w, int h, int dimension) {
        return pageSizeMemoryStorage.get(cacheKey(w, h, dimension));
    }

    private String cacheKey(int w, int h, int dimension) {
        // The key includes the current layout type, so a change of type misses the cache instead
        // of returning a grid for the old type. For example, type 1 at 1080×1920 with dimension
        // 144 gives "1#rowColumn:1080#1920#144".
        return Utility.getAppIconLayoutType(launcher) + "#rowColumn:" + w + "#" + h + "#" + dimension;
    }

    @Override
    public void putPageRow(int w, int h, int dimension, SelectedAppPagesLiveData.ColumnRow rows) {
        pageSizeMemoryStorage.put(cacheKey(w,h,dimension), rows.toString());
    }

    @Override
    public void clear() {
        pageSizeMemoryStorage.clear();
    }
}

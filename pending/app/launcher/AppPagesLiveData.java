/*
 * Turns the launcher's selected app list into a list of pages, each a LauncherState holding a
 * category id, a PageLayout and its apps. A change in the app list (appsSource) or the category
 * mode (selectedSource) runs onAppsLoaded, which picks flat or per-category paging. Page building
 * runs on a single-thread executor and publishes with postValue. The grid comes from getLayout,
 * which reads or fills layoutCache keyed by the width, height and icon size stored by setSize.
 * Reactivation after an orientation change, and a change of the app_icon_layout_type preference,
 * also rebuild the pages.
 */
package app.launcher;

import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.lifecycle.MediatorLiveData;

import app.insets.ExecutorProvider;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.launcher.CategoryModeLiveData;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;

import java.util.ArrayList;
import java.util.List;

public class AppPagesLiveData extends MediatorLiveData<List<LauncherState>> implements SharedPreferences.OnSharedPreferenceChangeListener {
    private KidsLauncher launcher;

    private SelectedAppsLiveData appsSource;

    private ExecutorProvider executor;
    /**
     * Orientation seen at the last onActive; -1 means none yet, so the first activation, or the
     * one after onInactive, counts as a change.
     */
    private int lastLayoutType = -1;

    private CategoryModeLiveData selectedSource;
    private CellCache layoutCache;

    /**
     * Size of the page area and icon size in pixels as last given to setSize, -1 until then; they
     * key the layout cache and feed computeLayout.
     */
    private int width = -1, height = -1, iconSize = -1;

    public AppPagesLiveData(KidsLauncher launcher) {
        super();
        this.launcher = launcher;
        appsSource = launcher.getRepository().getSyncCache();
        selectedSource = new CategoryModeLiveData(launcher);
        addSource(appsSource, this::onAppsLoaded);
        addSource(selectedSource, this::onSelectionChanged);
        executor = new ExecutorProvider();
        // Posts an empty page list so observers get a value before the first apps arrive.
        executor.getMainThreadExecutor().execute(this::emitEmpty);
        layoutCache = new GridCellCache(launcher);
    }

    private boolean layoutChanged(int width, int height, int iconSize) {
        return this.width != width || this.height != height || this.iconSize != iconSize;
    }

    private void onSelectionChanged(Boolean aBoolean) {
        refresh();
    }

    private void emitEmpty() {
        postValue(new ArrayList<>());
    }

    /**
     * Flat paging fills pages in list order and opens a new one when the current page holds
     * appsPerPage apps; each page takes the category id of its first app. For example, 10 apps at
     * 4 per page give pages of 4, 4 and 2, and an empty list posts no pages. Errors are logged and
     * nothing is posted.
     */
    private void buildPages(List<KidsApplication> kidsApplications, int appsPerPage, PageLayout layout) {
        try {
            int i;
            LauncherState state = null;
            List<LauncherState> states = new ArrayList<>();
            for (i = 0; i < kidsApplications.size(); i++) {
                KidsApplication application = kidsApplications.get(i);
                if (state == null || state.apps.size() == appsPerPage) {
                    state = new LauncherState();
                    state.layout = layout;
                    state.categoryId = application.getCategoryId();
                    state.apps.add(application);
                    states.add(state);
                } else {
                    state.apps.add(application);
                }
            }
            postValue(states);
        } catch (Exception e) {
            Utility.logError("Error when preparing pages", "SelectedAppPagesLiveData", e);
        }
    }

    /**
     * Per-category paging expects apps grouped in the same order as categories, as
     * categorizedPages builds them, and consumes categories from the front as apps move past them.
     * Every category gets at least one page: an empty category gets one empty page, and a category
     * opens a new page when its current one is full. For example, categories A, B, C with apps a1,
     * a2, a3 in A and c1 in C, at 2 per page, give A[a1, a2], A[a3], B[], C[c1].
     */
    private void buildCategoryPages(ArrayList<Category> categories, ArrayList<KidsApplication> apps, PageLayout layout, int appsPerPage) {
        List<LauncherState> states = new ArrayList<>();
        try {
            int i;
            LauncherState state = null;
            // With no categories this throws; the catch logs it, and the empty list is still
            // posted at the end.
            Category category = categories.get(0);
            if (apps.size() == 0) {
                states.add(newPage(category.getId(), layout));
                categories.remove(category);
                if (!categories.isEmpty()) {
                    for (Category category1 : categories) {
                        state = new LauncherState();
                        state.layout = layout;
                        state.categoryId = category1.getId();
                        states.add(state);
                    }

                }

            } else {
                for (i = 0; i < apps.size(); i++) {
                    KidsApplication application = apps.get(i);
                    if (state == null) {
                        if (application.getCategoryId() == category.getId()) {
                            state = newPage(application.getCategoryId(), layout);
                            state.apps.add(application);
                            states.add(state);
                        } else {
                            // The first app belongs to a later category, so each category before
                            // it gets an empty page and is dropped.
                            while (category.getId() != application.getCategoryId()) {
                                state = newPage(category.getId(), layout);
                                states.add(state);
                                categories.remove(category);
                                category = categories.get(0);
                            }
                            state = newPage(category.getId(), layout);
                            state.apps.add(application);
                            states.add(state);
                        }

                    } else if (state.apps.size() == appsPerPage && state.categoryId == application.getCategoryId()) {
                        state = newPage(application.getCategoryId(), layout);
                        state.apps.add(application);
                        states.add(state);
                    } else if (state.categoryId != application.getCategoryId()) {
                        // The app starts a new category: drop the current one and add a page for
                        // each following category until one matches the app; skipped categories
                        // keep their empty page.
                        state = null;
                        while (state == null) {
                            categories.remove(category);
                            category = categories.get(0);
                            LauncherState newState = newPage(category.getId(), layout);
                            states.add(newState);
                            if (application.getCategoryId() == category.getId()) {
                                state = newState;
                            }
                        }
                        state.apps.add(application);
                    } else {
                        state.apps.add(application);
                    }
                }

                // Drop the category of the last app; every category still left has no apps and
                // gets one empty page.
                categories.remove(category);
                if (!categories.isEmpty()) {
                    for (Category category1 : categories) {
                        state = new LauncherState();
                        state.layout = layout;
                        state.categoryId = category1.getId();
                        states.add(state);
                    }
                }
            }
        } catch (Exception e) {
            try {
                Utility.logError("Error creating pages apps : " + apps.size() + " cats " + launcher.getCategories().size(), "SelectedAppsPagesLiveData", e);
            } catch (Exception ex) {
            }
        }
        // Posted even after an exception, so observers get whatever pages were built before it.
        postValue(states);
    }

    private LauncherState newPage(long categoryId, PageLayout layout) {
        LauncherState state = new LauncherState();
        state.categoryId = categoryId;
        state.layout = layout;
        return state;
    }


    private void pagesFromApps(List<KidsApplication> kidsApplications) {
        PageLayout layout = getLayout();
        int perPage = layout.columns * layout.rows;
        executor.getSingleThreadExecutor().execute(() -> {
            buildPages(kidsApplications, perPage, layout);
        });
    }


    /**
     * Copies the launcher's categories and collects the apps category by category, so apps come
     * out in the order buildCategoryPages needs. Apps whose category id matches no category are
     * left out and only logged. The layout is read on the calling thread, and only the copies go
     * to the worker thread.
     */
    private void categorizedPages(List<KidsApplication> kidsApplications) {
        ArrayList<Category> categories = new ArrayList<>(launcher.getCategories());
        ArrayList<KidsApplication> apps = new ArrayList<>();
        ArrayList<KidsApplication> uncat = new ArrayList<>(kidsApplications);

        for (Category cat : categories) {
            for (KidsApplication app : kidsApplications) {
                if (app.getCategoryId() == cat.getId()) {
                    apps.add(app);
                    uncat.remove(app);
                }
            }
        }
        if (!uncat.isEmpty()) {
            Utility.logVerbose("uncategorized apps found , which will be ignored" + uncat.size(), "SelectedAppPagesLiveData");
        }
        PageLayout layout = getLayout();
        int perPage = layout.columns * layout.rows;
        executor.getSingleThreadExecutor().execute(() -> {
            buildCategoryPages(categories, apps, layout, perPage);
        });
    }

    private void cacheLayout(int width, int height, int iconSize, PageLayout pageLayout) {
        layoutCache.putCell(width, height, iconSize, pageLayout);
    }

    /**
     * Zero width or height yields a 1×1 grid of 1px cells. Otherwise a cell needs the icon plus
     * paddings, a label area beside it and three lines of text below, with extra top padding only
     * in landscape (orientation 1 is portrait). Columns and rows are the area divided by that cell
     * size, rounded to nearest and at least 1, and the cells are then stretched to fill the area.
     * For example, width 1080 with 250px cells gives round(4.32) = 4 columns of 270px.
     */
    private PageLayout computeLayout(int width, int height, int iconSize) {
        if (width == 0 || height == 0) {
            return new PageLayout(1, 1, 1, 1, 1);
        }
        int orientation = launcher.getResources().getConfiguration().orientation;

        boolean portrait = (orientation == 1);
        Resources resources = launcher.getResources();
        int smallPadding = resources.getDimensionPixelSize(R.dimen.padding_small);
        int cellPadding = smallPadding * 2;
        int topPadding = portrait ? 0 : cellPadding;

        int labelSize = portrait ? resources.getDimensionPixelSize(R.dimen.padding_medium) : resources.getDimensionPixelSize(R.dimen.padding_large);
        int labelAreaWidth = resources.getDimensionPixelSize(R.dimen.padding_medium) * 2;
        int bottomSpace = smallPadding * 4;
        int appCellHeight = iconSize + topPadding + labelSize + cellPadding + (Utility.getFontSize(launcher) * 3);

        int totalWidth = labelAreaWidth + iconSize + cellPadding + cellPadding;
        int totalHeight = appCellHeight + bottomSpace;
        int columns = (int) Math.max(1, Math.round((double) width / totalWidth));


        int rows = (int) Math.max(1, Math.round((double) height / totalHeight));


        int cellV2 = (int) ((float) width / columns);
        int cellh2 = (int) ((float) height / rows);
        Utility.logVerbose("w: " + width + " w with padding:" + (width + cellPadding + topPadding), "calculateColumnsAndRows");
        return new PageLayout(columns, rows, cellV2, cellh2, width);

    }

    /**
     * Returns the cached layout for the current size and icon size if one exists; otherwise it
     * computes and caches one.
     */
    private PageLayout getLayout() {
        String cachedString = this.loadCachedLayout(width, height, computeIconSize());
        if (cachedString != null) {
            return PageLayout.parse(cachedString);
        } else {
            PageLayout l2 = computeLayout(width, height, computeIconSize());
            this.cacheLayout( width, height, computeIconSize(), l2);
            return l2;
        }
    }

    private String loadCachedLayout(int width, int height, int iconSize) {
        return this.layoutCache.getCell(width, height, iconSize);
    }

    /**
     * Converts the configured icon size from dp to pixels by screen density, for example 48 × 2.75
     * = 132.
     */
    private int computeIconSize() {
        float f = launcher.getResources().getDisplayMetrics().density;
        int iconSize = (int) (Utility.getAppIconSize(launcher) * f);
        return iconSize;
    }

    /**
     * Rebuilds from the last app list; does nothing before the first list arrives.
     */
    public void refresh() {
        if (appsSource.getValue() != null) {
            onAppsLoaded(appsSource.getValue());
        }
    }
    /**
     * Stores the new size before refreshing so getLayout uses it; a call with unchanged size and
     * icon size does nothing.
     */
    public void setSize(int w, int h) {
        int iconSize = computeIconSize();
        if (layoutChanged(w, h, iconSize)) {
            this.width = w;
            this.height = h;
            this.iconSize = iconSize;
            refresh();
        }
    }
    /**
     * Publishes a copy of the list to GlobalDataHolder, then pages it per category only when the
     * mode value is true; a null mode means flat paging.
     */
    public synchronized void onAppsLoaded(List<KidsApplication> apps) {
        GlobalDataHolder.getInstance(launcher).setApps(new ArrayList<>(apps));
        boolean categorized = selectedSource.getValue() != null ? selectedSource.getValue() : false;
        if (categorized) {
            categorizedPages(apps);
        } else {
            pagesFromApps(apps);
        }
    }

    /**
     * Goes through appsSource, so the pages rebuild once the posted value reaches onAppsLoaded.
     */
    public void setApps(List<KidsApplication> apps) {
        appsSource.postValue(apps);
    }

    @Override
    protected void onActive() {
        super.onActive();
        // Rebuilds only when the orientation differs from the last activation and both the pages
        // and the apps are already non-empty, since the grid depends on orientation.
        int orientation = launcher.getResources().getConfiguration().orientation;
        if (orientation != lastLayoutType) {
            if (getValue() != null && getValue().size() > 0 && appsSource.getValue() != null && appsSource.getValue().size() > 0) {
                onAppsLoaded(appsSource.getValue());
            }
        }
        lastLayoutType = orientation;
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Clearing the cache and the stored orientation makes the next activation compute layouts
        // afresh.
        layoutCache.clear();
        lastLayoutType = -1;
    }
    /**
     * Grid size and pixel sizes of a page; toString and parse share the format
     * columns:rows:cellWidth:cellHeight:totalWidth.
     */
    public static class PageLayout {
        public int columns, rows, cellWidth, cellHeight,totalWidth;

        public PageLayout(int columns, int rows, int cellWidth, int cellHeight,int totalWidth) {
            this.rows = rows;
            this.columns = columns;
            this.cellWidth = cellWidth;
            this.cellHeight = cellHeight;
            this.totalWidth=totalWidth;
        }

        /**
         * Expects five colon-separated integers; anything else throws.
         */
        static PageLayout parse(String val) {
            String []p = val.split(":");
            return new PageLayout(Integer.parseInt(p[0]),Integer.parseInt(p[1]),Integer.parseInt(p[2]),Integer.parseInt(p[3]),Integer.parseInt(p[4]));
        }

        @Override
        public String toString() {
            return columns + ":" + rows + ":" + cellWidth + ":" + cellHeight+":"+totalWidth;
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Re-pages the current apps when the icon layout type preference changes.
        if (key.equalsIgnoreCase("app_icon_layout_type") && appsSource.getValue() != null) {
            onAppsLoaded(appsSource.getValue());
        }
    }

}

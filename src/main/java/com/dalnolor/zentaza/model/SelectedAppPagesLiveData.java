/*
 * Turns the selected-apps list into grid pages sized to the view, and publishes a new page list
 * when the apps, the categorized flag, the grid size or the icon layout type change. updatePages
 * chooses flat or per-category paging. Both compute the ColumnRow on the calling thread, using a
 * cache in pageStorage, then build the pages on a pool thread and post them. Until setGridSize
 * runs, w and h stay -1, which yields one column and one row. Going inactive clears the cache and
 * the remembered layout type, so the next activation recomputes.
 */
package com.dalnolor.zentaza.model;

import android.content.SharedPreferences;
import android.content.res.Resources;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MediatorLiveData;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.KidsLauncher;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.launcher.IsCategorized;
import app.insets.ExecutorProvider;

import java.util.ArrayList;
import java.util.List;

public class SelectedAppPagesLiveData extends MediatorLiveData<List<Page>> implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * The last grid size and icon dimension passed to setGridSize. Starting at -1 makes the first
     * real size count as a change.
     */
    private int h = -1;
    private int w = -1;
    private int dimension = -1;
    private KidsLauncher launcher;
    /**
     * The repository's cached apps list; every new value triggers repagination.
     */
    private androidx.lifecycle.LiveData<List<KidsApplication>> selectedAppsList = null;

    private IsCategorized categorized;
    private ExecutorProvider executors;
    private PagesSizeStorage pageStorage;
    /**
     * The layout type seen at the last onActive. Resetting it to -1 in onInactive makes the next
     * activation treat the type as changed.
     */
    private int lastLayoutType = -1;

    public SelectedAppPagesLiveData(@NonNull KidsLauncher launcher) {
        super();
        this.launcher = launcher;
        selectedAppsList = launcher.getRepository().getSyncCache();
        categorized = new IsCategorized(launcher);
        // A new app list repaginates directly. A categorized change reloads from the list's
        // current value.
        addSource(selectedAppsList, this::updatePages);
        addSource(categorized, this::onCategorizedChanged);

        executors = new ExecutorProvider();
        // Posts a page list built from no apps, so observers get a value before the real apps
        // arrive.
        executors.getMainThreadExecutor().execute(() -> updatePages(new ArrayList<>()));
        pageStorage = new InMemoryPageSizeStorage(launcher);
    }

    /**
     * Fills pages in order and starts a new one when the current page holds rows×columns apps.
     * Each page takes the category of its first app. For example, a 3×2 grid (size 6) with 14 apps
     * gives pages of 6, 6 and 2. An empty list posts no pages.
     */
    private void paginateAll(List<KidsApplication> applicationsList) {
        ColumnRow rows = getColumnRow();
        int size = rows.columns * rows.rows;
        executors.getPoolExecutor().execute(() -> {
            try {
                ArrayList<Page> pages = new ArrayList<>();
                Page p = null;
                for (int i = 0; i < applicationsList.size(); i++) {
                    KidsApplication application = applicationsList.get(i);
                    // p is null only for the first app; after that a page is replaced only once it
                    // is full.
                    if (p == null || p.apps.size() == size) {
                        p = new Page();
                        p.layout = rows;
                        p.categoryId = application.getCategoryId();
                        p.apps.add(application);
                        pages.add(p);
                    } else {
                        p.apps.add(application);
                    }
                }
                // Uses postValue because this runs on a pool thread. On an exception the error is
                // logged and nothing is posted.
                postValue(pages);
            } catch (Exception e) {
                Utility.logError("Error when preparing pages", "SelectedAppPagesLiveData", e);
            }
        });
    }

    /**
     * Walks the apps alongside a copy of the categories. It adds an empty page for each category
     * skipped, starts a new page when a category's page fills, and adds empty pages for categories
     * left after the last app. With categories A, B, C, size 4, and apps A×5 then C×1, the pages
     * are A(4), A(1), B(0), C(1). Apps must come grouped in the same order as the categories.
     */
    private void paginateByCategory(List<KidsApplication> applicationsList) {
        // A copy, so the removals below leave the launcher's list untouched.
        ArrayList<Category> categories = new ArrayList<>(launcher.getCategories());
        ColumnRow rows = getColumnRow();
        int size = rows.columns * rows.rows;
        executors.getPoolExecutor().execute(() -> {
            ArrayList<Page> pages = new ArrayList<>();
            try {
                // Throws when there are no categories; the catch logs it and an empty list is
                // posted.
                Category currentCategory = categories.get(0);
                if (applicationsList.size() == 0) {
                    //do nothing 
                } else {
                    Page currentPage = null;
                    for (int i = 0; i < applicationsList.size(); i++) {
                        KidsApplication kidsApplication = applicationsList.get(i);
                        // Only the first app reaches here. If it is not in the first category, an
                        // empty page is added for each category before it.
                        if (currentPage == null) {
                            if (kidsApplication.getCategoryId() == currentCategory.getId()) {
                                currentPage = createPage(kidsApplication.getCategoryId(), rows);
                                currentPage.apps.add(kidsApplication);
                                pages.add(currentPage);
                            } else {
                                while (currentCategory.getId() != kidsApplication.getCategoryId()) {
                                    pages.add(createPage(currentCategory.getId(), rows));
                                    categories.remove(currentCategory);
                                    currentCategory = categories.get(0);
                                }
                                currentPage = createPage(currentCategory.getId(), rows);
                                currentPage.apps.add(kidsApplication);
                                pages.add(currentPage);
                            }
                        } else if (currentPage.apps.size() == size && currentPage.categoryId == kidsApplication.getCategoryId()) {
                            currentPage = createPage(kidsApplication.getCategoryId(), rows);
                            currentPage.apps.add(kidsApplication);
                            pages.add(currentPage);
                        } else if (currentPage.categoryId != kidsApplication.getCategoryId()) {
                            currentPage = null;
                            while (currentPage == null) {
                                //remove current category
                                categories.remove(currentCategory);
                                currentCategory = categories.get(0);
                                Page page = createPage(currentCategory.getId(), rows);
                                pages.add(page);
                                if (kidsApplication.getCategoryId() == currentCategory.getId()) {
                                    currentPage = page;
                                }
                            }
                            currentPage.apps.add(kidsApplication);
                        } else {
                            currentPage.apps.add(kidsApplication);
                        }
                    }
                }
                // Drops the category of the last page so it is not added again as empty. Whatever
                // is left comes after the last app.
                categories.remove(currentCategory);
                if (!categories.isEmpty()) {
                    //Empty categories
                    for (Category category : categories) {
                        Page page = new Page();
                        page.layout = rows;
                        page.categoryId = category.getId();
                        pages.add(page);
                    }
                }
            } catch (Exception e) {
                // Logging is guarded too, because getCategories is called again here; the post
                // below must still run.
                try {
                    Utility.logError("Error creating pages apps : " + applicationsList.size() + " cats " + launcher.getCategories().size(), "SelectedAppsPagesLiveData", e);
                } catch (Exception e1) {
                    //ignored
                }
            }
            // Posts even after an exception, with whatever pages were built up to that point.
            postValue(pages);
        });
    }

    /**
     * @return the stored layout for the current size, or a newly calculated and stored one
     */
    private ColumnRow getColumnRow() {
        // The key uses the current screen dimension rather than the stored field. A cached string
        // such as "6:7:180:228:1080" is parsed back into a ColumnRow.
        String size = getStoredRow(w, h, getScreenDimension());
        if (size != null) {
            return ColumnRow.parse(size);
        }
        ColumnRow r = calculateColumnsAndRows(w, h, getScreenDimension());
        storeRow(w, h, getScreenDimension(), r);
        return r;
    }

    private int getScreenDimension() {
        // Returns the icon size scaled by display density and truncated; for example, 48 at
        // density 2.75 gives 132.
        final float scale = launcher.getResources().getDisplayMetrics().density;
        int defaultSize = (int) (scale * Utility.getAppIconSize(launcher));
        return defaultSize;
    }

    public void setGridSize(int w, int h) {
        // Repeated calls with the same size and icon dimension do nothing, so a layout pass with
        // unchanged bounds does not repaginate.
        if (isLayoutChanged(w, h, getScreenDimension())) {
            this.w = w;
            this.h = h;
            this.dimension = getScreenDimension();
            reload();
        }
    }

    @Override
    protected void onActive() {
        super.onActive();
        // Repagination also requires a non-empty page list and a non-empty app list; otherwise
        // only the type is recorded.
        int current = Utility.getAppIconLayoutType(launcher);
        if (current != lastLayoutType) {
            //type changed, in such a case we should refresh the pages
            if (getValue() != null && getValue().size() > 0) {
                //refresh only if we do have a list of pages
                if (selectedAppsList.getValue() != null && selectedAppsList.getValue().size() > 0) {
                    //refresh only if we had a list of apps loaded in the selected list
                    updatePages(selectedAppsList.getValue());
                }
            }
        }
        // Recorded so the next activation compares against the type in use now.
        lastLayoutType = current;
    }

    @Override
    protected void onInactive() {
        super.onInactive();
        // Emptying the cache makes the next getColumnRow recalculate from the current resources
        // and settings.
        pageStorage.clear();
        lastLayoutType = -1;
    }

    /**
     * Does nothing until the apps list has a value.
     */
    public void reload() {
        if (selectedAppsList.getValue() != null) {
            updatePages(selectedAppsList.getValue());
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the icon layout type key, compared ignoring case, triggers repagination.
        if (key.equalsIgnoreCase("app_icon_layout_type")) {
            if (selectedAppsList.getValue() != null) {
                updatePages(selectedAppsList.getValue());
            }
        }


    }


    @Nullable
    private String getStoredRow(int w, int h, int dimension) {
        return pageStorage.getPageRow(w, h, dimension);
    }


    private boolean isLayoutChanged(int w, int h, int dimension) {
        return this.w != w || this.h != h || this.dimension != dimension;
    }


    /**
     * Copies the list into GlobalDataHolder before paging. A null categorized value counts as not
     * categorized.
     */
    public synchronized void updatePages(List<KidsApplication> applicationList) {
        GlobalDataHolder.getInstance(launcher).setApps(new ArrayList<>(applicationList));
        boolean organizeByCategory = false;
        if (categorized.getValue() != null) {
            organizeByCategory = categorized.getValue();
        }
        if (organizeByCategory) {
            paginateByCategory(applicationList);
        } else {
            paginateAll(applicationList);
        }
    }

    private Page createPage(long categoryId, ColumnRow columnRow) {
        Page page = new Page();
        page.categoryId = categoryId;
        page.layout = columnRow;
        return page;
    }


    private void onCategorizedChanged(Boolean aBoolean) {
        reload();
    }

    /**
     * Worked example with padding_small 4 (padding 8), padding_medium 8 (margin 16), padding_large
     * 16, font 14 and dimension 144 in grid mode. The item height is 8+8+144+16+42=218. Columns
     * are round(1080/176)=6 and rows are round(1600/234)=7, giving cells of 180×228.
     */
    private ColumnRow calculateColumnsAndRows(int w, int h, int dimension) {
        // A zero width or height, as in an unmeasured view, gives a 1×1 grid with 1-pixel cells.
        if (w == 0 || h == 0) {
            return new ColumnRow(1, 1, 1, 1, 1);
        }
        //layout type 1 shows the label next to the icon
        boolean ListView = Utility.getAppIconLayoutType(launcher) == 1;

        Resources resources = launcher.getResources();

        final int padding = resources.getDimensionPixelSize(R.dimen.padding_small) * 2;
        int addOn = 0;
        // Only grid mode adds extra padding to the item height; list mode also uses the smaller
        // top padding.
        if (!ListView) {
            addOn = padding;
        }
        final int padding_top = ListView ? resources.getDimensionPixelSize(R.dimen.padding_medium) :
                resources.getDimensionPixelSize(R.dimen.padding_large);
        final int margin = resources.getDimensionPixelSize(R.dimen.padding_medium) * 2;
        int currentDimension = addOn + padding + dimension + padding_top + Utility.getFontSize(launcher) * 3;
        // Rounding can fit a column slightly narrower than the item; max keeps at least one column
        // and one row.
        int columns = (int) Math.max(1L, Math.round((double) w / (margin + padding + dimension + padding)));
        int rows = (int) Math.max(1L, Math.round((double) h / (currentDimension + padding * 2)));
        Utility.logVerbose("w: " + w + " w with padding:" + (addOn + w + padding), "calculateColumnsAndRows");
        // Cells divide the full width and height evenly, truncated to whole pixels.
        return new ColumnRow(columns, rows, (int) ((float) w / columns), (int) ((float) h / rows), w);
    }


    private void storeRow(int w, int h, int dimension, ColumnRow calculatedRows) {
        pageStorage.putPageRow(w, h, dimension, calculatedRows);
    }

    /**
     * Grid shape and cell size in pixels. toString and parse round-trip through the order columns,
     * rows, cellWidth, cellHeight, totalWidth.
     */
    public static class ColumnRow {
        public int rows;
        public int columns;
        public int cellWidth;
        public int cellHeight;
        public int totalWidth;

        /**
         * Takes columns before rows, matching the toString order that parse relies on.
         */
        public ColumnRow(int columns, int rows, int w, int h, int totalWidth) {
            this.rows = rows;
            this.columns = columns;
            this.cellWidth = w;
            this.cellHeight = h;
            this.totalWidth = totalWidth;
        }

        /**
         * Expects five colon-separated integers. Fewer parts throw ArrayIndexOutOfBoundsException,
         * and a non-number throws NumberFormatException.
         */
        static ColumnRow parse(String rowColumnString) {
            String[] array = rowColumnString.split(":");
            return new ColumnRow(Integer.parseInt(array[0]),
                    Integer.parseInt(array[1]),
                    Integer.parseInt(array[2]),
                    Integer.parseInt(array[3]),
                    Integer.parseInt(array[4]));
        }

        @NonNull
        @Override
        public String toString() {
            return columns + ":" + rows + ":" + cellWidth + ":" + cellHeight + ":" + totalWidth;
        }
    }
}

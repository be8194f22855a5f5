/*
 * Shows the bookmark list as a paged grid and sends typed text to a browser. Each resume calls
 * onTabShown, which fetches the bookmarks into a new list and reloads the pages. reloadPages
 * detaches the adapter and starts LoadPagesTask, whose onPostExecute builds the grid adapter but
 * attaches it only once the pager has a width. A size change of the pager calls reloadPages again,
 * which covers a load that finished before layout. The view model's color scheme drives the status
 * bar, the theme controller, resultData and the host activity.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager.widget.ViewPager;

import app.insets.BookmarkItem;
import com.dalnolor.zentaza.utils.PageSettings;
import tabs.TabFragment;

import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.util.ArrayList;

import databinding.LauncherVideoLayout;

/**
 * Launcher tab that shows the loaded BookmarkItem list in a pager and has a search box. Typed text is
 * sent as a URL or as a web search, always to one fixed browser package.
 */
public class LauncherWebsiteFragment extends LauncherFragment implements TabFragment, ViewPager.OnPageChangeListener {

    LauncherGridPagerAdapter pagerAdapter;
    LoadPagesTask pageLoadTask;
    LauncherVideoTheme themeController;
    LauncherVideoLayout binding;
    private PageSettings pageSettings;
    private int pageCount;
    /**
     * Passed to each new grid adapter; onCreateView sets it to run a web search.
     */
    private SearchQueryListener queryListener = null;
    private AppColorScheme currentTheme;

    public LauncherWebsiteFragment() {
    }

    /**
     * Replaced by a new list on every loadApps call; LoadPagesTask reads it on the main thread in
     * onPostExecute.
     */
    public ArrayList<BookmarkItem> apps;

    /**
     * New page settings are made on every reload. The adapter is detached first, so a null or
     * empty list leaves the pager with no adapter and starts no task.
     */
    private void reloadPages() {
        pageSettings = PageSettings.createForContext(getLauncherActivity());
        if (pagerAdapter != null)
            pagerAdapter.onDataChanged();
        binding.pager.setAdapter(null);
        if (apps == null || apps.size() == 0) {
            return;
        }
        startPageLoad();
    }

    public interface SearchQueryListener {
        void onQuery(String query);
    }

    /**
     * The status bar takes the scheme's darker color. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed
     * for setStatusBarColor to take effect.
     */
    private void applyTheme(AppColorScheme theme) {
        Window window = getLauncherActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(theme.getDarkerColor());
        themeController.applyTheme(theme);
        resultData.setValue(theme);
        getLauncherActivity().applyTheme(theme);
    }

    private void onSearchClicked(View v) {
        try {
            // Blank or whitespace-only input is ignored. Text that has content is matched and sent
            // untrimmed.
            if (binding.searchText.getText().toString().trim().length() == 0)
                return;
            Utility.logMessageWithContext("/LauncherWebsiteSearchUrlClicked", getAppContext());
            String query = binding.searchText.getText().toString();
            if (Patterns.WEB_URL.matcher(query).matches()) {
                String url = query;
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    url = "http://" + query;
                }
                openUrl(url);
            } else {
                launchWebSearch(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void launchWebSearch(String query) {
        try {
            // Both this intent and the one in openUrl are limited to one fixed browser package. If
            // no activity there handles it, startActivity throws and a toast asks the user to open
            // the browser by hand.
            Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
            intent.setPackage("com.dalnolor.kidsafebrowser");
            intent.putExtra(SearchManager.QUERY, query);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getAppContext(), R.string.openBrowserManaully, Toast.LENGTH_LONG).show();
        }
    }

    private void openUrl(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.setPackage("com.dalnolor.kidsafebrowser");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getAppContext(), R.string.openBrowserManaully, Toast.LENGTH_LONG).show();
        }
    }

    protected void loadApps() {
        try {
            apps = new ArrayList<>();
            // fetchBookmarks fills the new list in place before the pages are reloaded.
            new BookmarkFetcher(getAppContext()).fetchBookmarks(apps);
            reloadPages();
        } catch (Exception e) {
            // Only this exact setup message switches to the websites tab and opens the browser's
            // launch activity, or shows a toast when the browser has no launch intent. Any other
            // exception leaves the new list in apps and no reload runs.
            if (e.getMessage() != null && e.getMessage().equalsIgnoreCase("Setup KPSB before requesting content")) {
                getLauncherActivity().selectNavigationItem(1); // 1 is the websites tab
                Intent launchIntentForPackage = getLauncherActivity().getPackageManager().getLaunchIntentForPackage("com.dalnolor.kidsafebrowser");
                if (launchIntentForPackage != null)
                    startActivity(launchIntentForPackage);
                else
                    Toast.makeText(getAppContext(), R.string.openBrowserManaully, Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setQueryListener(SearchQueryListener queryListener) {
        this.queryListener = queryListener;
    }


    /**
     * At most one load runs at a time: while pageLoadTask is set, further calls return at once,
     * and onPostExecute clears it.
     */
    public void startPageLoad() {
        if (pageLoadTask == null)
            pageLoadTask = (LoadPagesTask) new LoadPagesTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    private class LoadPagesTask extends AsyncTask<Void, Void, Integer> {

        public LoadPagesTask() {
            super();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The background step only yields 0; all page building happens on the main thread in
            // onPostExecute.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer maxHeight) {
            super.onPostExecute(maxHeight);
            try {
                if (apps != null && apps.size() != 0) {
                    pageCount = maxHeight;
                    // pageCount ends up as the bookmark count (7 bookmarks give 7), and that count
                    // is passed to the adapter.
                    pageCount = apps.size();
                    pagerAdapter = new LauncherGridPagerAdapter(getLauncherActivity(), pageSettings,
                            apps, pageCount, queryListener, currentTheme);
                    // With no width yet, the adapter is built but not attached; the pager's size
                    // change listener later reloads and attaches it.
                    if (binding.pager.getWidth() > 0) {
                        pagerAdapter.layoutPages(binding.pager, apps.size());
                        binding.pager.setAdapter(pagerAdapter);
                        pagerAdapter.notifyDataSetChanged();

                    }
                }
                pageLoadTask = null;
                // The indicator is shown only when the adapter has more than one page.
                binding.pageIndicator.setNumberOfPages(pagerAdapter.getCount());
                binding.pageIndicator.setVisibility(pagerAdapter.getCount() <= 1 ? View.GONE : View.VISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        components.inflateMenu(inflater, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        binding = LauncherVideoLayout.inflate(inflater, container, false);
        Lifecycle lifecycle = getViewLifecycleOwner().getLifecycle();
        viewModel = new androidx.lifecycle.ViewModelProvider(this).get(LauncherViewModel.class);
        themeController = new LauncherVideoTheme(binding, viewModel, getLifecycle(), requireContext());
        wallpaper = new LauncherWallpaper(binding, getLauncherActivity(),viewModel);
        components = new LaunchMenuComponent(getLauncherActivity().binding, viewModel,
                getLifecycle(), getLauncherActivity());
        lifecycle.addObserver(wallpaper);
        lifecycle.addObserver(themeController);
        lifecycle.addObserver(components);
        // The observer is tied to the view's lifecycle, so theme updates stop once the view is
        // destroyed.
        viewModel.getColorScheme().observe(getViewLifecycleOwner(), this::applyTheme);

        // A size change reloads the pages, so a pager that had zero width during the first load
        // gets its adapter once it is laid out.
        binding.pager.setOnSizeChangeListener(() -> reloadPages());
        binding.searchButton.setOnClickListener(v -> {
            onSearchClicked(v);
        });
        binding.pager.addOnPageChangeListener(this);
        GlobalDataHolder.setCurrentActivityName(getClass().getName());
        setQueryListener(query -> launchWebSearch(query));
        return binding.getRoot();
    }

    @Override
    public void onTabShown() {
        loadApps();
    }

    @Override
    public void onTabHidden() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return components.handleMenuItem(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        components.prepareMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume fetches the bookmarks again, so changes made while the fragment
        // was away show up on return.
        onTabShown();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        binding.pageIndicator.setCurrentPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

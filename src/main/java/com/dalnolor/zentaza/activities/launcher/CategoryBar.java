/*
 * Builds the horizontal row of category items from the view model's category list and tracks which
 * category is selected. On ON_CREATE it subscribes to the categories, which go through
 * setCategories and prepareCategoryBar into selectCategory and highlightCategory. It also
 * subscribes to the app pages, highlighting the category of the first page. Selecting a category
 * stores it in selectedCategory and selectedCategoryId and moves the apps pager to the first page
 * with that category. Highlighting shows the chosen item in bold with its stripe and scrolls it
 * into view.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.model.Category;

import databinding.LauncherAppsBinding;

import java.util.List;

import com.dalnolor.zentaza.model.Page;

class CategoryBar extends BaseLauncherPresenter  {

    /**
     * Stays null until the first non-empty list arrives; prepareCategoryBar locks on this list
     * while reading it.
     */
    private List<Category> categories;
    /**
     * -1 means nothing is chosen yet, and prepareCategoryBar then selects the first item.
     */
    private long selectedCategoryId = -1;
    private MutableLiveData<Category> selectedCategory = new MutableLiveData<>();

    private FragmentManager fragmentManager;

    CategoryBar(LauncherAppsBinding bindingHost, LauncherViewModel viewModel, Lifecycle lifecycle, FragmentManager fragmentManager) {
        super(bindingHost, viewModel, lifecycle);
        this.fragmentManager = fragmentManager;
    }

    static void forwardCategories(CategoryBar categoryBar, List<Category> categories) {
        categoryBar.setCategories(categories);
    }

    static void onCategoryClicked(CategoryBar categoryBar,Category category) {
        categoryBar.selectCategory(category);
    }

    private void prepareCategoryBar(long categoryId) {
        // The string is the system service name for LayoutInflater.
        final LayoutInflater inflater = (LayoutInflater) this.bindingHost.categoryContainer.getContext().getSystemService("layout_inflater");

        // Clears the old rows so that each rebuild does not add duplicates.
        this.bindingHost.categoryContainer.removeAllViews();
        synchronized (categories) {
            final int count = categories.size();
            for (int i = 0; i < count; ++i) {
                // Each item has its own try, so a category that fails is logged and skipped while
                // the rest are still added.
                try {
                    final Category category = categories.get(i);
                    final View view = inflater.inflate( R.layout.category_flyout_item, this.bindingHost.categoryContainer, false);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onCategoryClicked(CategoryBar.this,category);
                            highlightCategory(category);
                        }
                    });

                    // The tag holds the id narrowed to int, and highlightCategory finds the row by
                    // comparing this tag with getId().
                    view.setTag((int)category.getId());
                    // Stops the framework from saving and restoring view state for these rows,
                    // which are rebuilt from data every time.
                    view.setSaveEnabled(false);
                    final TextView textView = (TextView) view.findViewById(R.id.category_flyout_item_txt_title);
                    final View stripe = view.findViewById(R.id.category_flyout_item_bar);
                    final ImageView imageView = (ImageView) view.findViewById(R.id.category_flyout_item_img);
                    textView.setText( category.getName().toUpperCase());
                    stripe.setBackgroundColor(category.getColorFilter());
                    imageView.setImageResource(category.getIconDrawableResource());
                    this.bindingHost.categoryContainer.addView(view);
                    // Reads as (i == 0 && categoryId == -1) || id match. With categoryId -1 the
                    // first item is selected; with 7, the item whose id is 7 is selected.
                    if (i == 0 && categoryId == -1L|| categoryId == category.getId()) {
                        this.selectCategory(category);
                        this.highlightCategory(category);
                    }
                }
                catch (final Exception e) {
                    Utility.logError("prepareCategoryBar Error:", "LauncherCategoryUICompoment", e);
                    Utility.logMessageWithContext("prepareCategoryBar", this.context);
                }
            }
        }


    }

    /**
     * An empty list is ignored, so the stored list and the existing views stay. When nothing is
     * selected, the first category is chosen before the rebuild, so selectedCategoryId is set.
     */
    private void setCategories(List<Category> categories) {
        if (categories.isEmpty()) {
            return;
        }
        this.categories = categories;
        if(selectedCategory.getValue() == null){
            selectCategory(categories.get(0));
        }
        prepareCategoryBar(selectedCategoryId);
    }

    /**
     * The LiveData value and the id are set even for a category not in the list, but the pager
     * only moves for a listed one. indexOf uses equals.
     */
    private void selectCategory(Category category) {
        this.selectedCategory.setValue(category);
        selectedCategoryId = category.getId();
        if(categories.indexOf(category)<0){
            return;
        }
        // Jumps with smooth scrolling to the first page whose categoryId matches, and only when
        // the pager's adapter is a LauncherPageAdapter.
        if(bindingHost.appsPager.getAdapter() instanceof LauncherPageAdapter){
            List<Page> pages = ((LauncherPageAdapter) bindingHost.appsPager.getAdapter()).getPages();
            for(int i=0;i<pages.size();i++){
                if(pages.get(i).categoryId== category.getId()) {
                    bindingHost.appsPager.setCurrentItem(i, true);
                    return;
                }
            }
        }
    }

    /**
     * Clearing the value means the next category list from refreshData goes through setCategories,
     * which selects the first category again and updates selectedCategoryId.
     */
    public void clearSelection() {
        this.selectedCategory.setValue(null);
        this.viewModel.refreshData();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate(){
        // Uses this presenter as the owner, so delivery follows the lifecycle given to the
        // constructor.
        viewModel.getCategories().observe(CategoryBar.this,
                new Observer<List<Category>>() {
                    @Override
                    public void onChanged(List<Category> categories) {
                        forwardCategories(CategoryBar.this,categories);
                    }
                });
        viewModel.getAppPages().observe(CategoryBar.this, new Observer<List<Page>>() {
            @Override
            public void onChanged(List<Page> pagedList) {
                // Only the first page's category is highlighted; the selection and the pager are
                // left as they are.
                if (!pagedList.isEmpty()) {
                    Page item = pagedList.get(0);
                    if (viewModel.getCategories().getValue() != null) {
                        for (Category category : viewModel.getCategories().getValue()) {
                            if (item.categoryId == category.getId()) {
                                highlightCategory(category);
                                break;
                            }
                        }
                    }

                }
            }
        });

    }


    public void applyPalette(AppColorScheme palette) {
    }
    /**
     * A null category does nothing. Rows without a title label are skipped. The matching row is
     * made bold with its stripe shown, and every other row gets normal text with its stripe gone.
     * It scrolls only when a row matched and the container sits directly in a
     * HorizontalScrollView.
     */
    public void highlightCategory(final Category category) {
        if (category != null){
            bindingHost.categoryBar.clearAnimation();
            final int n = this.bindingHost.categoryContainer.getChildCount();
            View toView = null;
            for (int i = 0; i < n; ++i) {
                final View child = this.bindingHost.categoryContainer.getChildAt(i);
                final TextView label = (TextView) child.findViewById(R.id.category_flyout_item_txt_title);
                final View stripe = child.findViewById(R.id.category_flyout_item_bar);
                if (label != null) {


                    if (child.getTag() != null && (int)child.getTag() == category.getId()) {
                        label.setTypeface(null, Typeface.BOLD);
                        stripe.setVisibility(View.VISIBLE);
                        toView = child;
                    }
                    else {
                        label.setTypeface(null, Typeface.NORMAL);
                        stripe.setVisibility(View.GONE);
                    }
                }
            }


            if (toView != null && this.bindingHost.categoryContainer.getParent() instanceof HorizontalScrollView) {
                ((HorizontalScrollView) this.bindingHost.categoryContainer.getParent()).smoothScrollTo(toView.getLeft(), 0);
            }
        }

    }
}

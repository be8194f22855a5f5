/*
 * Builds the launcher fragment's horizontal category strip and keeps three things in step: the
 * chosen category, the strip's highlight and the app pager's page. Category lists arrive through
 * the view model's LiveData, which onCreate observes. They pass through setCategories, which picks
 * a default selection and then rebuilds the strip in populateCategoryBar. Selecting a category, by
 * a tap or automatically, records it and moves the pager to the matching page. Page-list updates
 * only re-highlight the strip.
 */
package com.dalnolor.zentaza.activities.launcher;

import android.content.Context;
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

import java.util.List;

import databinding.LauncherFragmentBinding;

import app.launcher.LauncherState;

class CategoryBarHelper extends LauncherLifecycleHelper {
    /**
     * -1 means no category has been chosen yet; in that case populateCategoryBar highlights the
     * first item.
     */
    private long selectedCategoryId = -1;
    private FragmentManager fragmentManager;
    private List<Category> categories;
    private MutableLiveData<Category> selectedCategory = new MutableLiveData<>();

    CategoryBarHelper(LauncherFragmentBinding binding, LauncherViewModel vModel, Lifecycle lifecycle, FragmentManager fragmentManager) {
        super(binding, vModel, lifecycle);
        this.fragmentManager = fragmentManager;
    }

    static void pushCategories(CategoryBarHelper helper, List list) {
        helper.setCategories(list);
    }

    static void selectCategory(CategoryBarHelper helper, Category category) {
        helper.selectCategoryItem(category);
    }

    /**
     * Rebuilds the strip from scratch, inflating one item per category in list order. A failure on
     * one item is logged and the loop moves on, so the strip can hold fewer items than there are
     * categories.
     */
    private void populateCategoryBar(long categoryId) {
        LayoutInflater inflater = (LayoutInflater) fragmentBinding.categoryContainer.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fragmentBinding.categoryContainer.removeAllViews();
        synchronized (categories) {
            for (int i=0; i< categories.size(); i++) {
                try {
                    // Item which represents the Category on CategoryBar
                    Category category = categories.get(i);
                    View person = inflater.inflate(R.layout.category_flyout_item, fragmentBinding.categoryContainer, false);
                    person.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectCategory(CategoryBarHelper.this, category);
                            highlightCategory(category);
                        }
                    });

                    // The id is narrowed to int for the tag, and highlightCategory compares this
                    // int tag against the long id.
                    person.setTag(Integer.valueOf((int) category.getId()));
                    person.setSaveEnabled(false);

                    TextView txtCategory = (TextView) person.findViewById(R.id.category_flyout_item_txt_title);
                    View barHighlight = person.findViewById(R.id.category_flyout_item_bar);
                    ImageView iconCategory = (ImageView) person.findViewById(R.id.category_flyout_item_img);

                    txtCategory.setText(category.getName().toUpperCase());
                    barHighlight.setBackgroundColor(category.getColorFilter());
                    iconCategory.setImageResource(category.getIconDrawableResource());

                    fragmentBinding.categoryContainer.addView(person);

                    // If Category needs to be highlighted
                    if ((i == 0 && categoryId == -1) ||  categoryId == category.getId()) {
                        // Runs for the item whose id equals categoryId, or for the first item when
                        // categoryId is -1. For example, ids [5, 9] with categoryId 9 pick the
                        // second item.
                        selectCategoryItem(category);
                        highlightCategory(category);
                    }
                } catch (Exception ex) {
                    Utility.logError("prepareCategoryBar Error:", "LauncherCategoryUICompoment", ex);
                    Utility.logError("prepareCategoryBar", context);
                }
            }
        }
    }

    /**
     * An empty list is ignored, so the previous list and strip remain. With no current selection,
     * the first category is chosen before the rebuild, which sets selectedCategoryId so the
     * rebuild highlights it.
     */
    private void setCategories(List<Category> newCategories) {
        if (newCategories.isEmpty())
            return;
        categories = newCategories;
        if (selectedCategory.getValue() == null) {
            // Auto select first category
            selectCategoryItem(categories.get(0));
        }
        populateCategoryBar(selectedCategoryId);
    }

    /**
     * Only when the category is in the current list and the adapter is a LauncherPagesAdapter, the
     * pages are scanned in order and k is called with the index of the first page whose categoryId
     * matches. With no such page, the pager stays put.
     */
    private void selectCategoryItem(Category category) {
        selectedCategory.setValue(category);
        selectedCategoryId = category.getId();

        // Requires categories to have been set by setCategories beforehand.
        if (categories.indexOf(category)>=0) {
            if(fragmentBinding.appPager.getAdapter() instanceof LauncherPagesAdapter) {
                List<LauncherState> pages = ((LauncherPagesAdapter)fragmentBinding.appPager.getAdapter()).getPages();
                for(int i=0; i< pages.size(); i++) {
                    if(pages.get(i).categoryId == category.getId()) {
                        fragmentBinding.appPager.k(i, true);
                        break;
                    }
                }
            }
        }
    }

    /**
     * postValue applies the null later on the main thread, and selectedCategoryId keeps its old
     * value. Once the null is applied, the next setCategories picks the first category again.
     */
    public void clearCategorySelection() {
        this.selectedCategory.postValue(null);
        this.viewModel.reload();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        viewModel.getCategories().observe(this, new Observer<List<Category>>() {
            @Override
            public void onChanged(List<Category> categories) {
                pushCategories(CategoryBarHelper.this, categories);
            }
        });

        viewModel.getLayoutHelper().observe(this, new Observer<List<LauncherState>>() {
            @Override
            public void onChanged(List<LauncherState> state) {
                // Only the first state decides the highlight, and neither the selection nor the
                // pager changes here.
                if (state.isEmpty())
                    return;

                // HighLight based on selected page
                LauncherState selectedState = state.get(0);
                if (viewModel.getCategories().getValue() == null)
                    return;

                for (Category category : viewModel.getCategories().getValue()) {
                    if (selectedState.categoryId == category.getId()) {
                        // Highlight category
                        CategoryBarHelper.this.highlightCategory(category);
                        break;
                    }
                }
            }
        });

    }

    public void applyColors(LauncherTheme palette) {

    }

    /**
     * Bolds the title and shows the bar of every item whose tag equals the category's id, and
     * resets the rest. Children without a title view are skipped. A null category does nothing.
     */
    public void highlightCategory(Category forCategory) {
        if(null == forCategory)
            return;

        fragmentBinding.categoryBarLayout.clearAnimation();
        View selectedItem = null;
        int childCount = fragmentBinding.categoryContainer.getChildCount();
        for(int i=0; i< childCount; i++) {
            View item = fragmentBinding.categoryContainer.getChildAt(i);
            TextView title = (TextView)item.findViewById(R.id.category_flyout_item_txt_title);
            View bar = item.findViewById(R.id.category_flyout_item_bar);
            if (title == null)
                continue;
            if(null != item.getTag() &&
                    (int) item.getTag() == forCategory.getId()) {
                selectedItem = item;
                title.setTypeface(null, Typeface.BOLD);
                bar.setVisibility(View.VISIBLE);
            } else {
                title.setTypeface(null, Typeface.NORMAL);
                bar.setVisibility(View.GONE);
            }
        }

        // Scrolls only when the strip's direct parent is a HorizontalScrollView. For example, an
        // item whose left edge is at 240 px scrolls the strip to x = 240.
        if (selectedItem != null && fragmentBinding.categoryContainer.getParent() instanceof  HorizontalScrollView) {
            HorizontalScrollView scroller = (HorizontalScrollView)fragmentBinding.categoryContainer.getParent();
            scroller.smoothScrollTo(selectedItem.getLeft(), 0);
        }
    }
}

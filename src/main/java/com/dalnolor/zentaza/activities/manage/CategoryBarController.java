/*
 * Builds and runs the horizontal category bar on the manage-apps screen. At ON_CREATE it observes
 * the host's category list, and each new list is stored and rebuilt into one inflated item per
 * category. The current choice is kept in two places at once, selectedCategoryId and
 * selectedCategoryLiveData, which outside code can observe. Taps on an item select and highlight
 * it, and long presses open ManageAppsCategoryBottomSheet, which calls back here to save, delete,
 * validate names or open the timer. The add, edit and timer buttons are routed through onClick;
 * the timer and schedule path shows the in-app purchase screen on free builds without premium.
 */
package com.dalnolor.zentaza.activities.manage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.scheduler.calendar.ManageScheduleActivity;

import databinding.ManageAppsBinding;

import java.util.List;

class CategoryBarController extends ManageBasePresenter implements View.OnClickListener, ManageAppsCategoryBottomSheet.CategorySheetListener {
    private static final String TAG = "a0";
    /**
     * -1 means nothing has been chosen yet, so the first category in the list is selected on the
     * next rebuild.
     */
    private long selectedCategoryId = -1;
    private androidx.lifecycle.MutableLiveData<Category> selectedCategoryLiveData = new androidx.lifecycle.MutableLiveData<>();
    private List<Category> categories;
    private FragmentManager fragmentManager;
    /**
     * The category last opened in the bottom sheet, or null when the sheet was opened to add a new
     * one; validateName and onTimerClick read it.
     */
    private Category editingCategory;
    CategoryBarController(ManageAppsBinding binding, ManageViewModel viewModel, Lifecycle lifecycle, FragmentManager fragmentManager) {
        super(binding, viewModel, lifecycle);
        this.fragmentManager = fragmentManager;
    }

    /**
     * Removes all item views and inflates one per category. Each item's view id is the category id
     * cast to int, which is how updateCategoryHighlight finds it later.
     */
    private void populateCategoryBar(long selectedCategoryId) {
        LayoutInflater inflater = (LayoutInflater) binding.categoryFlyoutItemRoot.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        binding.categoryFlyoutItemRoot.removeAllViews();
        // The list must already be set by onCategoriesChanged, since synchronizing on null throws.
        synchronized (categories) {
            for (int i = 0; i < categories.size(); i++) {
                final Category category = categories.get(i);
                try {
                    final View childView = inflater.inflate(R.layout.category_flyout_item, binding.categoryFlyoutItemRoot, false);
                    childView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            selectCategory(category);
                            // A tap highlights without scrolling, because the tapped item is
                            // already visible.
                            updateCategoryHighlight(category, false);
                        }
                    });
                    childView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            showCategoryDialog(category);
                            return true;
                        }
                    });
                    childView.setId((int) category.getId());
                    TextView textView = childView.findViewById(R.id.category_flyout_item_txt_title);
                    View viewToColor = childView.findViewById(R.id.category_flyout_item_bar);
                    ImageView catImg = childView.findViewById(R.id.category_flyout_item_img);
                    textView.setText(category.getName().toUpperCase());
                    viewToColor.setBackgroundColor(category.getColorFilter());
                    binding.categoryFlyoutItemRoot.addView(childView);
                    // Example: with categories A(id 5) and B(id 9), selectedCategoryId -1 selects
                    // A, and 9 selects B. An id not in the list selects and highlights nothing in
                    // this pass.
                    if ((i == 0 && selectedCategoryId == -1) || selectedCategoryId == category.getId()) {
                        selectCategory(category);
                        highlightCategory(category);
                    }

                } catch (Exception ex) {
                    // A failure on one category only skips that item; the loop goes on with the
                    // rest.
                    Utility.logError("prepareCategoryBar Error:", "ManageAppsCategoryUIComponent", ex);
                }
            }
        }
    }

    private void onCategoriesChanged(List<Category> categories) {
        this.categories = categories;
        // On an empty list the method returns before rebuilding, so the bar built from the
        // previous list stays on screen.
        if(categories.isEmpty()) return;
        Category currCategory = selectedCategoryLiveData.getValue();
        // Only the first list fills an empty selection. Later lists keep selectedCategoryId, for
        // example the id stored by onCategorySaved, and the rebuild highlights that item.
        if(currCategory == null) {
            selectCategory(categories.get(0));
        }
        populateCategoryBar(selectedCategoryId);
    }

    private void openCategorySchedule(Category category) {
        // Free builds without premium get the purchase screen instead, and the category is
        // ignored.
        if (Utility.isFreeVersion(context) && !Utility.isPremiumUnlocked(context)) {
            Intent intent = new Intent(context, InAppStartUpActivity.class);
            intent.putExtra("EXTRA_TITLE", context.getString(R.string.menu_lock_now));
            intent.putExtra("EXTRA_CONTENT_TEXT", context.getString(R.string.kpstDesc));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            if (category == null) {
                return;
            }
            Intent scheduleIntent = new Intent(context, ManageScheduleActivity.class);
            // The long category id is passed under "PrfCatId".
            scheduleIntent.putExtra("PrfCatId", category.getId());
            context.startActivity(scheduleIntent);
        }
    }

    private void selectCategory(Category category) {
        // LiveData.setValue must run on the main thread; the id field is updated alongside so
        // rebuilds keep the same choice.
        selectedCategoryLiveData.setValue(category);
        selectedCategoryId = category.getId();
    }
    private void highlightCategory(Category category) {
        updateCategoryHighlight(category, true);
    }

    /**
     * Walks every item that has a title view, giving the match the primary color and bold text and
     * resetting all others. With shouldScrollToView set, it also scrolls the match into view.
     */
    private void updateCategoryHighlight(Category category, boolean shouldScrollToView) {
        if (category != null) {
            binding.categoryFlyoutRoot.clearAnimation();
            int count = binding.categoryFlyoutItemRoot.getChildCount();
            View childView = null;
            for (int i = 0; i < count; i++) {
                View child = binding.categoryFlyoutItemRoot.getChildAt(i);
                TextView textView = child.findViewById(R.id.category_flyout_item_txt_title);
                if (textView != null) {
                    if (child.getId() == category.getId()) {
                        child.setBackgroundColor(child.getContext().getResources().getColor(R.color.colorPrimary));
                        textView.setTypeface(null, Typeface.BOLD);
                        childView = child;
                    } else {
                        child.setBackgroundColor(Color.TRANSPARENT);
                        textView.setTypeface(null, Typeface.NORMAL);
                    }
                }
            }
            // Scrolling waits for the next global layout, because items that were just added have
            // no x position yet. The listener removes itself so it fires once, then looks the item
            // up again by id.
            if (shouldScrollToView && childView != null && binding.categoryFlyoutItemRoot.getParent() instanceof HorizontalScrollView) {
                HorizontalScrollView scrollView = (HorizontalScrollView) binding.categoryFlyoutItemRoot.getParent();
                final int targetId = childView.getId();
                scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        final View targetView = scrollView.findViewById(targetId);
                        if (targetView != null) {
                            scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Scrolls so the item's left edge sits at the start of the
                                    // visible bar.
                                    scrollView.scrollTo((int) targetView.getX(), 0);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    private void showCategoryDialog(Category category) {
        // Remembered for validateName, so a category can keep its own name, and for onTimerClick.
        editingCategory = category;
        ManageAppsCategoryBottomSheet dialog = ManageAppsCategoryBottomSheet.newInstance(category, this);
        dialog.show(fragmentManager, null);
    }

/**
 * Builds a two-entry popup. Each item id comes from menu.size() when it is added, giving 0 for
 * edit and 1 for timer, which must match the switch cases below.
 */
private void showCategoryMenu(View view) {
    PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
    Menu menu = popupMenu.getMenu();
    int order = 0;
    int groupId = 0;

    menu.add(groupId, menu.size(), order++, context.getString(R.string.edit_category));
    menu.add(groupId, menu.size(), order++, context.getString(R.string.set_timer));

    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int id = item.getItemId();
            switch (id) {
                case 0:
                    Category category = selectedCategoryLiveData.getValue();
                    showCategoryDialog(category);
                    break;
                case 1:
                    category = selectedCategoryLiveData.getValue();
                    openCategorySchedule(category);
                    break;
            }
            return true;
        }
    });
    popupMenu.show();
}

    @Override
    public void onCategorySaved(Category category) {
        // The id is stored so that the next list from the host, rebuilt in populateCategoryBar,
        // selects and highlights the saved category.
        host.saveCategory(category);
        selectedCategoryId = category.getId();
    }

    @Override
    public boolean validateName(String name) {
        Utility.logVerbose("CategoryName" + name, TAG);
        for (Category curCategories : categories){
            if (editingCategory != null && curCategories.getId() == editingCategory.getId()) {
                continue;
            }
            if (curCategories.getName().equalsIgnoreCase(name)) {
                Toast.makeText(context.getApplicationContext(), R.string.category_e_same_name, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCategoryDeleted(Category category) {
        host.deleteCategory(category);
    }

    @Override
    public void onTimerClick() {
        // Prefers the category open in the bottom sheet and falls back to the bar's current
        // selection.
        Category category = editingCategory != null ? editingCategory : selectedCategoryLiveData.getValue();
        openCategorySchedule(category);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_category:
                // A null category opens the sheet for adding a new one.
                showCategoryDialog(null);
                break;
            case R.id.edit_category:
                showCategoryMenu(v);
                break;
            case R.id.time_category:
                openCategorySchedule(selectedCategoryLiveData.getValue());
                break;
        }
    }

    /**
     * Runs on the lifecycle's ON_CREATE event. The observer is tied to this presenter as
     * LifecycleOwner, so list updates stop when it is destroyed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        host.getCategories().observe(this, c -> onCategoriesChanged(c));
        binding.addCategoryButton.setOnClickListener(this);
        binding.editCategoryButton.setOnClickListener(this);
        binding.timeCategoryButton.setOnClickListener(this);

    }

    /**
     * Exposed as LiveData so other code can observe the selection, while only this class sets it.
     */
    public LiveData<Category> getSelectedCategoryLiveData() {
        return selectedCategoryLiveData;
    }

}

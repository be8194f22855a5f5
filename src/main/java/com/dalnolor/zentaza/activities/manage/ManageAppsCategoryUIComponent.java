/*
 * Observes category lists from the controller and rebuilds the row of flyout views on each update.
 * The selected category is held twice: as an id that survives re-renders, and as LiveData. A tap
 * selects and highlights a category. A long press or the edit menu opens the dialog and records
 * the category being edited. Name checks and timer requests from the dialog then refer to that
 * category. Saving stores the saved id, so the next list update selects it again.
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
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.scheduler.calendar.ManageScheduleActivity;

import databinding.ManageAppsBinding;

import java.util.List;

/**
 * Horizontal bar of categories. It keeps the selected category in LiveData and handles add, edit,
 * delete and timer actions through ManageAppsCategoryBottomSheetDialog.
 */
class ManageAppsCategoryUIComponent extends ManageAppsBaseUIComponent
    implements View.OnClickListener, ManageAppsCategoryBottomSheetDialog.CategoryDialogListener {
  private static final String TAG = ManageAppsCategoryUIComponent.class.getSimpleName();

  private List<Category> categories;
  /**
   * -1 means nothing is chosen yet, and renderCategoryBar then preselects the first item.
   */
  private long selectedCategoryId = -1;
  private MutableLiveData<Category> selectedCategory = new MutableLiveData<>();
  private FragmentManager fragmentManager;
  /**
   * Null when adding a category. validateName skips this entry, so an edited category may keep its
   * own name.
   */
  private Category editingCategory;

  ManageAppsCategoryUIComponent(
          ManageAppsBinding binding,
          ManageViewModel controller,
          Lifecycle lifecycle,
          FragmentManager fragmentManager) {
    super(binding, controller, lifecycle);
    this.fragmentManager = fragmentManager;
  }

  private void showCategoryDialog(Category category) {
    editingCategory = category;
    ManageAppsCategoryBottomSheetDialog.newInstance(category, this).show(fragmentManager, null);
  }

  private void showCategoryMenu(View view) {
    PopupMenu popupMenu = new PopupMenu(view.getContext(), view);
    Menu menu = popupMenu.getMenu();
    // Each id is taken from menu.size() at the time it is added, giving edit 0 and timer 1. These
    // match the switch cases below.
    menu.add(0, menu.size(), menu.size(), context.getString(R.string.edit_category));
    menu.add(0, menu.size(), menu.size(), context.getString(R.string.set_timer));
    popupMenu.setOnMenuItemClickListener(
        new PopupMenu.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(android.view.MenuItem item) {
            switch (item.getItemId()) {
              case 0:
                showCategoryDialog(selectedCategory.getValue());
                break;
              case 1:
                openCategorySchedule(selectedCategory.getValue());
                break;
            }
            return true;
          }
        });
    popupMenu.show();
  }

  /**
   * Clears the row and inflates one item per category. The category id becomes the view id so
   * highlight and scroll lookups can find it. A failure on one item is logged, and the loop goes
   * on with the rest.
   */
  private void renderCategoryBar(long selectedId) {
    LayoutInflater inflater =
            (LayoutInflater) binding.categoryFlyoutItemRoot.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    binding.categoryFlyoutItemRoot.removeAllViews();
    synchronized (categories) {
      TextView txtCat;
      for (int i = 0; i < categories.size(); i++) {
        final Category category = categories.get(i);
        try {
          View flyoutItem = inflater.inflate(R.layout.category_flyout_item, binding.categoryFlyoutItemRoot, false);
          flyoutItem.setOnClickListener(
                  new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                      setSelectedCategory(category);
                      updateCategoryHighlight(category, false);
                    }
                  });
          flyoutItem.setOnLongClickListener(
                  new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                      showCategoryDialog(category);
                      return true;
                    }
                  });
          // Highlighting compares this int view id against category.getId().
          flyoutItem.setId((int) category.getId());

          txtCat = (TextView) flyoutItem.findViewById(R.id.category_flyout_item_txt_title);
          View bar = flyoutItem.findViewById(R.id.category_flyout_item_bar);
          ImageView imageView = (ImageView) flyoutItem.findViewById(R.id.category_flyout_item_img);
          txtCat.setText(category.getName().toUpperCase());
          bar.setBackgroundColor(category.getColorFilter());
          binding.categoryFlyoutItemRoot.addView(flyoutItem);
          // Example: selectedId 5 with categories [2, 5] selects the second item, and -1 selects
          // the first. An id not in the list leaves nothing highlighted.
          if ((i == 0 && selectedId == -1) || (selectedId == category.getId())) {
            // Preselect first category or previous selected category during the re-render
            setSelectedCategory(category);
            highlightAndScroll(category);
          }
        } catch (Exception e) {
          Utility.logError("prepareCategoryBar Error:", "ManageAppsCategoryUIComponent", e);
        }
      }
    }
  }

  private void onCategoriesLoaded(List<Category> categories) {
    this.categories = categories;
    // An empty list is stored but the row is not rebuilt, so the views already shown stay.
    if (categories.isEmpty()) {
      return;
    }

    if (selectedCategory.getValue() == null) {
      // Only During the initial render
      setSelectedCategory(categories.get(0));
    }

    // Passes the stored id so a re-render keeps the current or just-saved selection.
    renderCategoryBar(selectedCategoryId);
  }

  private void openCategorySchedule(Category category) {
    // A user without active premium, where premium is required, sees the upsell in a new task.
    // Otherwise the schedule screen opens for the category's id.
    if (Utility.requiresPremium(context) && !Utility.isPremiumActive(context)) {
      Intent intent = new Intent(context, InAppStartUpActivity.class);
      intent.putExtra("EXTRA_TITLE", context.getString(R.string.menu_lock_now));
      intent.putExtra(
              "EXTRA_CONTENT_TEXT", context.getString(R.string.kpstDesc));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } else {
      Intent intent = new Intent(context, ManageScheduleActivity.class);
      intent.putExtra("PrfCatId", category.getId());
      context.startActivity(intent);
    }
  }

  /**
   * Updates both selection holders together, so LiveData observers and the next re-render agree.
   */
  private void setSelectedCategory(Category category) {
    selectedCategory.setValue(category);
    selectedCategoryId = category.getId();
  }

  private void highlightAndScroll(Category category) {
    updateCategoryHighlight(category, true);
  }

  /**
   * The item whose id matches gets the primary color and bold text. All others become transparent
   * with normal text. Children without a title view are skipped. A null category does nothing.
   */
  private void updateCategoryHighlight(final Category category, boolean scrollToCategory) {
    if (category != null) {
      binding.categoryFlyoutRoot.clearAnimation();
      TextView txtCat;
      View selectedView = null;
      int count = binding.categoryFlyoutItemRoot.getChildCount();
      for (int i = 0; i < count; i++) {
        View view = binding.categoryFlyoutItemRoot.getChildAt(i);
        txtCat = (TextView) view.findViewById(R.id.category_flyout_item_txt_title);
        if (txtCat != null) {
          if (view.getId() == category.getId()) {
            view.setBackgroundColor(view.getContext().getResources().getColor(R.color.colorPrimary));
            txtCat.setTypeface(null, Typeface.BOLD);
            selectedView = view;
          } else {
            view.setBackgroundColor(Color.TRANSPARENT);
            txtCat.setTypeface(null, Typeface.NORMAL);
          }
        }
      }

      if (scrollToCategory && selectedView != null) {
        // Scrolls the selected category item to view
        if (binding.categoryFlyoutItemRoot.getParent() instanceof HorizontalScrollView) {
          final HorizontalScrollView scrollView = (HorizontalScrollView) binding.categoryFlyoutItemRoot.getParent();
          final int selectedViewId = selectedView.getId();
          // The listener waits for the next layout, when newly added items have positions. It
          // removes itself so it fires once. It then posts the scroll to the item's x offset
          // inside the row.
          scrollView
                  .getViewTreeObserver()
                  .addOnGlobalLayoutListener(
                          new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                              scrollView
                                      .getViewTreeObserver()
                                      .removeOnGlobalLayoutListener(this);
                              final View view = scrollView.findViewById(selectedViewId);
                              if (view != null) {
                                scrollView.post(
                                        new Runnable() {
                                          public void run() {
                                            scrollView.scrollTo((int) (view.getX()), 0);
                                          }
                                        });
                              }
                            }
                          });
        }
      }
    }
  }

  public LiveData<Category> getSelectedCategory() {
    return selectedCategory;
  }

  // Category dialog callback
  @Override
  public void onCategorySaved(Category category) {
    // Storing the id means the next category list that contains it renders it as selected.
    controller.saveCategory(category);
    selectedCategoryId = category.getId();
  }

  @Override
  public void onClick(View view) {
    // Dispatches on the clicked view's id. Ids that match none of the cases do nothing.
    switch (view.getId()) {
      case R.id.add_category:
        showCategoryDialog(null);
        break;
      case R.id.edit_category:
        showCategoryMenu(view);
        break;
      case R.id.time_category:
        openCategorySchedule(selectedCategory.getValue());
        break;
    }
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  public void onCreate() {
    // Observed with this component as owner, so updates stop when the supplied lifecycle is
    // destroyed.
    controller
            .getCategories()
            .observe(
                    this,
                    new Observer<List<Category>>() {
                      @Override
                      public void onChanged(List<Category> categories) {
                        onCategoriesLoaded(categories);
                      }
                    });

    binding.addCategoryButton.setOnClickListener(this);
    binding.editCategoryButton.setOnClickListener(this);
    binding.timeCategoryButton.setOnClickListener(this);
  }

  // Category dialog callback
  @Override
  public boolean validateName(String categoryName) {
    Utility.logVerbose("CategoryName" + categoryName, TAG);
    for (Category category : categories) {
      if (editingCategory != null && category.getId() == editingCategory.getId()) {
        continue;
      }
      if (category.getName().equalsIgnoreCase(categoryName)) {
        Toast.makeText(context.getApplicationContext(), R.string.category_e_same_name, Toast.LENGTH_SHORT)
                .show();
        return false;
      }
    }

    return true;
  }

  @Override
  public void onCategoryDeleted(Category category) {
    controller.deleteCategory(category);
  }

  @Override
  public void onTimerRequested() {
    // Targets the category open in the dialog, falling back to the current selection when adding a
    // new one.
    openCategorySchedule(editingCategory != null ? editingCategory : selectedCategory.getValue());
  }
}

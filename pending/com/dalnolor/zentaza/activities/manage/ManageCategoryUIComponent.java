/*
 * Category-management screen logic: a list of categories is shown through an adapter, and row
 * actions plus dialog callbacks are routed to the view model or to other activities. A new
 * category list reaches setCategories through the static applyCategories. setCategories keeps the
 * list, selects its first entry when nothing is selected yet, and refills the adapter's backing
 * list. onCreate must run before any list arrives, because it attaches the adapter and the add
 * button.
 */
package com.dalnolor.zentaza.activities.manage;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.u;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.databinding.ActivityManageCategoriesBinding;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.scheduler.calendar.CalendarActivity;

import java.util.ArrayList;
import java.util.List;

class ManageCategoryUIComponent extends ManageAppsBaseUIComponent implements View.OnClickListener, CategoryEditDialog.Listener {
    private static final String TAG = ManageCategoryUIComponent.class.getSimpleName();
    /**
     * Minus one means no category is selected; the value is set by selectCategory and
     * onCategorySaved, and reset when an empty list arrives.
     */
    private long selectedId = -1;
    private List<Category> categories;
    /**
     * The adapter is built over this exact list, so it is refilled in place, never reassigned.
     */
    private List<Category> visibleCategories = new ArrayList<>();
    private CategoryAdapter categoryAdapter;
    private androidx.lifecycle.q<Category> selectedCategory = new androidx.lifecycle.q<>();
    private androidx.fragment.app.k_2 fragmentManager;

    ManageCategoryUIComponent(ActivityManageCategoriesBinding binding, CategoryViewModel model, Lifecycle lifecycle, androidx.fragment.app.k_2 fragmentManager) {
        super(binding, model, lifecycle);
        this.fragmentManager = fragmentManager;
        // The adapter gets visibleCategories, not the incoming list, so new lists from the view
        // model never replace the adapter's reference.
        categoryAdapter = new CategoryAdapter(visibleCategories);
        categoryAdapter.setListener(new CategoryAdapter.Listener() {
            @Override
            public void onDeleteClicked(Category category) {
               onDeleteCategory(category);
            }

            @Override
            public void onEditClicked(Category category) {
                showEditDialog(category);
            }

            @Override
            public void onScheduleClicked(Category category) {
                openCategory(category);
            }
        });
    }


    private void selectCategory(Category category) {
        selectedCategory.n(category);
        selectedId = category.getId();
    }
    private void showEditDialog(Category category){
        // onClick passes null here for the add button, while the edit row passes the existing
        // category.
        CategoryEditDialog.newInstance(category,this).k2(
                fragmentManager, null);
    }
    /**
     * The raw List goes to setCategories as an unchecked conversion, so every element must be a
     * Category.
     */
    public static void applyCategories(ManageCategoryUIComponent component, List categories) {
        component.setCategories(categories);
    }

    private void refreshCategoryList(long deletedId) {
        // Locking on the source list requires setCategories to have stored a list first, because
        // synchronizing on a null reference throws NullPointerException.
        synchronized (categories) {
            visibleCategories.clear();
            visibleCategories.addAll(categories);
            categoryAdapter.j();

        }
    }

    private void setCategories(List<Category> categories) {
        this.categories = categories;
        // On an empty list, the visible rows and the selection are cleared.
        if (categories.isEmpty()) {
            selectedCategory.n(null);
            selectedId = -1;
            refreshCategoryList(selectedId);
            return;
        }
        // Example: with nothing selected, the list [A, B] selects A and copies A's id; a later
        // list [C] keeps A as the selection, because only a null selection triggers this step.
        if (selectedCategory.e() == null) {
            selectCategory(categories.get(0));
        }
        refreshCategoryList(selectedId);
    }

    private void openCategory(Category category) {
        // Scheduling is a paid feature: send unlicensed free users to the in-app purchase screen
        if (Utility.isFreeVersion(context) && !Utility.isPremiumUnlocked(context)) {
            Intent intent = new Intent(context, InAppStartUpActivity.class);
            intent.putExtra("EXTRA_TITLE", context.getString(R.string.menu_lock_now));
            intent.putExtra("EXTRA_CONTENT_TEXT", context.getString(R.string.kpstDesc));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        Intent intent = new Intent(context, CalendarActivity.class);
        intent.putExtra("PrfCatId", category.getId());
        context.startActivity(intent);
    }

    @Override
    public boolean onValidateName(String categoryName) {
        Utility.logMsg("CategoryName" + categoryName, TAG);
        for (Category category : categories) {
            // The comparison ignores case, so "work" is rejected when "Work" already exists.
            if (category.getName().equalsIgnoreCase(categoryName)) {
                Toast.makeText(context.getApplicationContext(),
                        R.string.category_e_same_name, Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    @Override
    public void onCategorySaved(Category category) {
        viewModel.saveCategory(category);
        // Only the id is updated; the held selected category stays the same object.
        selectedId = category.getId();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_category) {
            showEditDialog(null);
        }

    }

    @u(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        viewModel.getCategories().h(this, new CategoriesObserver(this));
        binding.categoryList.setLayoutManager(new LinearLayoutManager(context));
        binding.categoryList.setAdapter(categoryAdapter);
        binding.addCategory.setOnClickListener(this);
    }

    @u(Lifecycle.Event.ON_CREATE)
    public void onResume() {

    }

    @Override
    public void onDeleteCategory(Category category) {
        viewModel.deleteCategory(category);
    }

    @Override
    public void onScheduleRequested() {
        // After an empty list the selection is null, so a licensed user reaching openCategory here
        // gets a NullPointerException from category.getId().
        openCategory(selectedCategory.e());
    }
}

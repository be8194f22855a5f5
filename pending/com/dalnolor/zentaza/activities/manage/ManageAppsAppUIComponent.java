/*
 * Runs the app grid on the manage screen. It owns a ManageAppsAdapter and fills it with the app
 * and category lists it observes from the controller. It turns search text and the filter and sort
 * choices into adapter flags, then runs a fresh filter pass. Tapping an app changes its selection
 * and category before the app goes to controller.saveAppSelection. Timer and wifi taps check
 * premium status first, and either show an upsell or go ahead. The active category comes only
 * through setCategory, and the user id reaches the controller only through setUser.
 */
package com.dalnolor.zentaza.activities.manage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.SearchView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.GridLayoutManager;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;
import com.dalnolor.zentaza.inapp.PremiumBottomSheetDialog;
import com.dalnolor.zentaza.model.Category;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.model.User;
import com.dalnolor.zentaza.scheduler.calendar.ManageScheduleActivity;

import databinding.ManageAppsBinding;

import java.util.List;

import util.ProfileIds;

class ManageAppsAppUIComponent extends ManageAppsBaseUIComponent
    implements ManageAppsAdapter.Listener, SearchView.OnQueryTextListener {
  private static final String TAG = ManageAppsAppUIComponent.class.getSimpleName();
  /**
   * Smallest width of one grid cell in scaled units, used by computeGridSpan to work out how many
   * columns fit.
   */
  private final float minDpWidth = 320f;
  private ManageAppsAdapter appAdapter;
  private User user;
  private FragmentManager fragmentManager;
  private Category category;
  private ManageAppsActivity.Callback callback;

  ManageAppsAppUIComponent(
      FragmentManager fragmentManager,
      ManageAppsBinding binding,
      ManageAppsController controller,
      Lifecycle lifecycle,
      ManageAppsActivity.Callback callback) {
    super(binding, controller, lifecycle);
    // The adapter gets the activity callback, and this component listens for its item events. Both
    // are wired up before onCreate starts feeding it data.
    appAdapter = new ManageAppsAdapter(callback);
    appAdapter.setListener(this);
    binding.searchView.setOnQueryTextListener(this);
    this.callback = callback;
    this.fragmentManager = fragmentManager;
  }

  /**
   * Maps the dialog choice to the adapter's two filter flags, so at most one flag is true: 0 shows
   * all, 1 selected only, 2 unselected only. Any other index leaves the flags as they were.
   */
  private void onFilterChosen(DialogInterface dialogInterface, int itemIndex) {
    switch (itemIndex) {
      case 0:
        appAdapter.showSelectedOnly.getAndSet(false);
        appAdapter.showUnselectedOnly.getAndSet(false);
        break;
      case 1:
        appAdapter.showSelectedOnly.getAndSet(true);
        appAdapter.showUnselectedOnly.getAndSet(false);
        break;
      case 2:
        appAdapter.showSelectedOnly.getAndSet(false);
        appAdapter.showUnselectedOnly.getAndSet(true);
        break;
    }
    // Clears the query without submitting it, then filters with an empty string. The new flags
    // then apply to the whole list and not to the last search text.
    binding.searchView.setQuery("", false);
    appAdapter.getFilter().filter("");
    dialogInterface.dismiss();
  }

  /**
   * Maps the sort choice to the adapter's two sort flags: 0 turns both off (alphabetical), 1 is
   * recently installed, 2 is recently used. As with filtering, the query is cleared and an empty
   * filter pass re-sorts the full list.
   */
  private void onSortChosen(DialogInterface dialogInterface, int itemIndex) {
    switch (itemIndex) {
      case 0:
        appAdapter.sortRecentlyInstalled.getAndSet(false);
        appAdapter.sortRecentlyUsed.getAndSet(false);
        break;
      case 1:
        appAdapter.sortRecentlyInstalled.getAndSet(true);
        appAdapter.sortRecentlyUsed.getAndSet(false);
        break;
      case 2:
        appAdapter.sortRecentlyInstalled.getAndSet(false);
        appAdapter.sortRecentlyUsed.getAndSet(true);
        break;
    }
    binding.searchView.setQuery("", false);
    appAdapter.getFilter().filter("");
    dialogInterface.dismiss();
    dialogInterface.dismiss();
  }

  /**
   * Columns are screen width divided by (scaledDensity × 320). The count is rounded up only when
   * the fraction is at least 0.8. Example: 1080 px at 3.0 gives 1.125, so 1 column. 1520 px at 2.5
   * gives 1.9, so 2 columns. Below 1.0 the floor is 0, so the modulo gives NaN. The comparison
   * then fails and Math.max returns 1.
   */
  private int computeGridSpan() {
    DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
    double spanCount =
        displayMetrics.widthPixels / (displayMetrics.scaledDensity * (double) minDpWidth);
    double leftOver = spanCount % Math.floor(spanCount);
    return Math.max(1, leftOver >= 0.8 ? (int) Math.round(spanCount) : (int) Math.floor(spanCount));
  }

  public void setCategory(Category category) {
    this.category = category;
  }

  /**
   * Sends the id to the controller only when the new user is not equal to the stored one. The
   * first call always sends it, because the stored user starts as null. A null argument throws.
   */
  public void setUser(User user) {
    if (!user.equals(this.user)) {
      controller.setUserId(user.getId());
    }
    this.user = user;
  }

  @Override
  public void onTimerClicked(KidsApplication selectedApp) {
    Utility.logEvent("ManageAppsTimerClicked");
    // When premium is required but not active, a pitch sheet is shown in place of the schedule
    // screen. Its result listener ignores the reload flag.
    if (Utility.requiresPremium(context) && !Utility.isPremiumActive(context)) {
      Utility.logEvent("PitchTimerFromManageApps");
      PremiumBottomSheetDialog fragment =
          PremiumBottomSheetDialog.Companion.newInstance(
              R.drawable.timer_pitch,
              context.getString(R.string.restrict_usage),
              context.getString(R.string.restrict_usage_detail),
              TAG,
              Utility.getPitchSource(context),
              false);
      fragment.setResultListener(ManageAppsAppUIComponent::onPitchDismissed);
      fragment.Q2(fragmentManager, TAG);
    } else {
      // Opens the schedule screen for this app's package with profile id 0.
      Intent intent = new Intent(context, ManageScheduleActivity.class);
      intent.putExtra("AppName", selectedApp.getPackageName());
      intent.putExtra("PrfId", 0);
      context.startActivity(intent);
    }
  }

  private static void onPitchDismissed(boolean reload) {}

  /**
   * Runs when the supplied lifecycle reaches CREATED. Observers registered with this component as
   * owner follow that lifecycle.
   */
  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  void onCreate() {
    // keeps the search view expanded without taking focus
    binding.searchView.setFocusable(false);
    binding.searchView.setIconified(false);
    binding.searchView.clearFocus();
    // The span is computed once, here, from the screen width at creation time.
    binding.appsRecyclerView.setLayoutManager(
        new GridLayoutManager(context, computeGridSpan()) {
          @Override
          public boolean g2() {
            return false;
          }
        });
    binding.appsRecyclerView.setHasFixedSize(true);
    binding.appsRecyclerView.setAdapter(appAdapter);
    binding.filterButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Works out which option to pre-check from the adapter flags. Selected-only wins if
            // both flags were somehow true.
            int filterIndex = 0;
            if (appAdapter.showSelectedOnly.get()) {
              filterIndex = 1;
            } else if (appAdapter.showUnselectedOnly.get()) {
              filterIndex = 2;
            }
            showFilterDialog(filterIndex);
          }
        });

    binding.sortButton.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // Same lookup for sorting. Recently installed wins over recently used.
            int filterIndex = 0;
            if (appAdapter.sortRecentlyInstalled.get()) {
              filterIndex = 1;
            } else if (appAdapter.sortRecentlyUsed.get()) {
              filterIndex = 2;
            }
            showSortDialog(filterIndex);
          }
        });

    controller
        .getApps()
        .i(
            this,
            new Observer<List<KidsApplication>>() {
              @Override
              public void onChanged(List<KidsApplication> kidsApplications) {
                // Each new app list replaces the adapter's apps.
                appAdapter.setApps(kidsApplications);
              }
            });
    controller
        .getCategories()
        .i(
            ManageAppsAppUIComponent.this,
            new Observer<List<Category>>() {
              @Override
              public void onChanged(List<Category> categories) {
                // Each category update replaces the adapter's category list before the adapter's
                // follow-up call.
                appAdapter.setCategories(categories);
                appAdapter.s();
              }
            });
  }

  /**
   * The label order must match the cases in onSortChosen. An exception while building or showing
   * the dialog is logged, and no dialog appears.
   */
  private void showSortDialog(int selectedIndex) {
    try {
      AlertDialog.Builder dialogBuilder =
          new AlertDialog.Builder(context, R.style.AppThemeV3_Dialog);
      Resources resources = context.getResources();
      dialogBuilder.setTitle(resources.getString(R.string.filter_by));
      String[] lables =
          new String[] {
            resources.getString(R.string.alphabetical),
            resources.getString(R.string.recently_installed),
            resources.getString(R.string.recently_used)
          };
      dialogBuilder.setSingleChoiceItems(
          lables, selectedIndex, (dialog, which) -> onSortChosen(dialog, which));
      AlertDialog dialog = dialogBuilder.create();
      dialog.show();
    } catch (Exception ex) {
      ex.printStackTrace();
      Utility.logException("Manage apps sorting error", TAG, ex);
    }
  }

  /**
   * The label order must match the cases in onFilterChosen. Failures are logged, and no dialog
   * appears.
   */
  private void showFilterDialog(int selectedIndex) {
    try {
      AlertDialog.Builder dialogBuilder =
          new AlertDialog.Builder(context, R.style.AppThemeV3_Dialog);
      Resources resources = context.getResources();
      dialogBuilder.setTitle(resources.getString(R.string.filter_by));
      String[] lables =
          new String[] {
            resources.getString(R.string.show_all_apps),
            resources.getString(R.string.only_selected),
            resources.getString(R.string.unselected)
          };
      dialogBuilder.setSingleChoiceItems(
          lables, selectedIndex, (dialog, which) -> onFilterChosen(dialog, which));
      AlertDialog dialog = dialogBuilder.create();
      dialog.show();
    } catch (Exception ex) {
      ex.printStackTrace();
      Utility.logException("Manage apps filter error", TAG, ex);
    }
  }

  /**
   * Returning false leaves submit handling to SearchView, since filtering already runs on every
   * change.
   */
  @Override
  public boolean onQueryTextSubmit(String s) {
    return false;
  }

  @Override
  public boolean onQueryTextChange(String s) {
    // Each text change reruns the adapter filter with the current query.
    appAdapter.getFilter().filter(s);
    return true;
  }

  @Override
  public void onWifiToggled(KidsApplication selectedApp, boolean selected) {
    // A user without active premium, where premium is required, is sent to the upsell screen in a
    // new task. Only other users reach updateWifiAccess.
    if (Utility.requiresPremium(context) && !Utility.isPremiumActive(context)) {
      Intent intent = new Intent(context, InAppStartUpActivity.class);
      intent.putExtra("EXTRA_TITLE", context.getString(R.string.settings_advance));
      intent.putExtra("EXTRA_CONTENT_TEXT", context.getString(R.string.app_wifi));
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(intent);
    } else {
      controller.updateWifiAccess(selectedApp);
    }
  }

  /**
   * A selected app from another category moves into the active category and stays selected. A
   * selected app already in that category, or one tapped with no active category, is deselected.
   * An unselected app takes the active category only if its id is 0 or below, or -2 when no
   * category is set, and is then selected. Example: app in category 3, active category 5,
   * selected, becomes category 5 and stays selected.
   */
  @Override
  public void onAppClicked(KidsApplication app) {
    if (app.isSelected()) {
      if (category != null && app.getCategoryId() != category.getId()) {
        // This app is selected in a different category, add to this category
        app.setCategoryId(category.getId());
        ProfileIds.update(context);
      } else {
        app.setSelected(false);
      }
    } else {
      if (category != null) {
        if (app.getCategoryId() <= 0) {
          app.setCategoryId(category.getId());
        }
      } else {
        app.setCategoryId(-2);
      }
      app.setSelected(true);
    }
    // The final selected state is always saved, whichever branch ran.
    controller.saveAppSelection(app.isSelected(), app);
  }
}

/*
 * Concrete binding for the apps layout, which has no variables or expressions. mapBindings fills a
 * five-slot array from the id table, with slot 0 as the root ConstraintLayout. The constructor
 * casts the other slots into the base class positions. The dirty flags only signal a pending
 * rebind and are cleared by executeBindings.
 */
package com.dalnolor.zentaza.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.view.CirclePageIndicator;

public class LauncherappsBindingImpl extends LauncherappsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    // Slot 1 is category_flyout_root, 2 category_flyout_item_root, 3 view_pager and 4 indicator.
    // The constructor passes them as 2, 1, 4, 3 to match the base parameters root,
    // categoryFlyoutRoot, indicator, viewPager.
    sViewsWithIds.put(R.id.category_flyout_root, 1);
    sViewsWithIds.put(R.id.category_flyout_item_root, 2);
    sViewsWithIds.put(R.id.view_pager, 3);
    sViewsWithIds.put(R.id.indicator, 4);
  }
  // views
  @NonNull
  private final ConstraintLayout rootLayout;
  /**
   * All bits are set at the start, so a rebind is pending from construction.
   */
  private long mDirtyFlags = -1L;

  public LauncherappsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots: the root at 0 plus the four listed ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private LauncherappsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[2]
        , (RelativeLayout) bindings[1]
        , (CirclePageIndicator) bindings[4]
        , (ViewPager2) bindings[3]
        );
    // Slot 0 must be a ConstraintLayout or the cast throws.
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets a single dirty bit and schedules a rebind that executeBindings consumes.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout has no variables, so every variable id is refused.
    return false;
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    // Resets the flags under the lock that hasPendingBindings reads; with no expressions, no view
    // changes.
    synchronized(this) {
      long dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
  }
}

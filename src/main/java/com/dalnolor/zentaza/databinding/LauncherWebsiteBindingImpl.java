/*
 * Concrete binding for the website layout, which has no variables or expressions. mapBindings
 * fills a five-slot array using the id table, with slot 0 as the root ConstraintLayout. The
 * constructor casts slots 1 to 4 into the base class positions. The dirty flags only signal a
 * pending rebind and are cleared by executeBindings.
 */
package com.dalnolor.zentaza.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.activities.launcher.StartPageViewPager;

public class LauncherWebsiteBindingImpl extends LauncherWebsiteBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slot 1 (addressbar_layout) becomes root, 2 (editTextSearch) the EditText, 3 (btnSearchUrl) the
   * Button and 4 (view_pager) the pager. The constructor reads them in base-parameter order 1, 3,
   * 2, 4.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.addressbar_layout, 1);
    sViewsWithIds.put(R.id.editTextSearch, 2);
    sViewsWithIds.put(R.id.btnSearchUrl, 3);
    sViewsWithIds.put(R.id.view_pager, 4);
  }
  // views
  @NonNull
  private final ConstraintLayout rootLayout;
  /**
   * All bits are set at the start, so a rebind is pending from construction.
   */
  private long mDirtyFlags = -1L;

  public LauncherWebsiteBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Five slots: the root at 0 plus the four listed ids.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }
  private LauncherWebsiteBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[1]
        , (Button) bindings[3]
        , (EditText) bindings[2]
        , (StartPageViewPager) bindings[4]
        );
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    // Sets a single dirty bit and schedules a rebind that executeBindings consumes.
    synchronized(this) {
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
    // Resets the flags under the same lock that hasPendingBindings reads; with no expressions, no
    // view changes.
    synchronized(this) {
      long dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
  }
}

/*
 * Concrete binding for the launcher layout, which has no variables or expressions. The static
 * table assigns each view id a slot, and mapBindings fills a 17-slot array from the inflated tree,
 * with slot 0 as the root. The constructor casts the slots into the base class's positional
 * parameters. The dirty flags only track whether a rebind is pending; executeBindings clears them
 * without touching any view.
 */
package com.dalnolor.zentaza.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.view.CircularBackImageView;

public class LauncherBindingImpl extends LauncherBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Slot numbers index the array that mapBindings returns, and each must match the cast at the
   * same index in the private constructor. The array size of 17 covers slots 0 to 16.
   */
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.launcher_toolbar, 1);
    sViewsWithIds.put(R.id.launcher_timer, 2);
    sViewsWithIds.put(R.id.main_txt_timer, 3);
    sViewsWithIds.put(R.id.upgrade_option, 4);
    sViewsWithIds.put(R.id.btnUpgrade, 5);
    sViewsWithIds.put(R.id.upgrade_tv, 6);
    sViewsWithIds.put(R.id.upgrade_iv, 7);
    sViewsWithIds.put(R.id.launcher_container, 8);
    sViewsWithIds.put(R.id.bottom_layout, 9);
    sViewsWithIds.put(R.id.linearBottomLayout, 10);
    sViewsWithIds.put(R.id.radioGroupBottom, 11);
    sViewsWithIds.put(R.id.radioApps, 12);
    sViewsWithIds.put(R.id.radioWebsites, 13);
    sViewsWithIds.put(R.id.btn_settings, 14);
    sViewsWithIds.put(R.id.toolbartitle, 15);
    sViewsWithIds.put(R.id.main_img_avatar, 16);
  }
  // views
  @NonNull
  private final ConstraintLayout rootLayout;
  /**
   * Starts with all bits set, so the binding reports pending work even before invalidateAll runs.
   */
  private long mDirtyFlags = -1L;

  public LauncherBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // mapBindings walks the view tree once and puts each view whose id is listed in the table into
    // its slot.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
  }
  private LauncherBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    // A local field count of 0 means no observable fields are tracked. Slot 10,
    // linearBottomLayout, is passed as root. A layout view whose type differs from its cast throws
    // ClassCastException here.
    super(bindingComponent, root, 0
        , (LinearLayout) bindings[9]
        , (ImageButton) bindings[14]
        , (TextView) bindings[5]
        , (FrameLayout) bindings[8]
        , (FrameLayout) bindings[2]
        , (Toolbar) bindings[1]
        , (LinearLayout) bindings[10]
        , (CircularBackImageView) bindings[16]
        , (TextView) bindings[3]
        , (RadioButton) bindings[12]
        , (RadioGroup) bindings[11]
        , (RadioButton) bindings[13]
        , (TextView) bindings[15]
        , (ImageView) bindings[7]
        , (RelativeLayout) bindings[4]
        , (TextView) bindings[6]
        );
    // Slot 0 is the inflated root, which must be a ConstraintLayout.
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    // Links this binding to the root view so it can be looked up from that view later.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets a single dirty bit and asks for a rebind; executeBindings later resets the flags to
        // zero.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables, so every id is refused with false.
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
    // Clears the pending state under the lock that invalidateAll and hasPendingBindings use. The
    // layout has no expressions, so no view is updated.
    synchronized(this) {
      long dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0L;
    }
  }
}

/*
 * Data-binding base class for the apps tab that holds a ViewPager2, its CirclePageIndicator, a
 * category flyout and a container as public final fields. They are set from constructor arguments
 * in the order LauncherappsBindingImpl passes them.
 */
package com.dalnolor.zentaza.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.dalnolor.zentaza.view.CirclePageIndicator;

public abstract class LauncherappsBinding extends ViewDataBinding {
  @NonNull
  public final CirclePageIndicator indicator;

  @NonNull
  public final RelativeLayout categoryFlyoutRoot;

  /**
   * Filled from category_flyout_item_root, not from the layout root.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ViewPager2 viewPager;

  protected LauncherappsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout root, RelativeLayout categoryFlyoutRoot, CirclePageIndicator indicator,
      ViewPager2 viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.indicator = indicator;
    this.categoryFlyoutRoot = categoryFlyoutRoot;
    this.root = root;
    this.viewPager = viewPager;
  }
}

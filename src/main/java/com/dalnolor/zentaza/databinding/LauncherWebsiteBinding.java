/*
 * Data-binding base class for the website tab that exposes the search field, search button,
 * container and StartPageViewPager as public final fields. They are assigned from constructor
 * arguments whose order LauncherWebsiteBindingImpl must follow.
 */
package com.dalnolor.zentaza.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.activities.launcher.StartPageViewPager;

public abstract class LauncherWebsiteBinding extends ViewDataBinding {
  @NonNull
  public final Button searchButton;

  @NonNull
  public final EditText searchEditText;

  /**
   * Not the layout root; the implementation fills it from addressbar_layout.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final StartPageViewPager viewPager;

  protected LauncherWebsiteBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout root, Button searchButton, EditText searchEditText,
      StartPageViewPager viewPager) {
    super(_bindingComponent, _root, _localFieldCount);
    this.searchButton = searchButton;
    this.searchEditText = searchEditText;
    this.root = root;
    this.viewPager = viewPager;
  }
}

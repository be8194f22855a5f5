/*
 * Data-binding base class for one row in app management. It exposes the toggle, checkbox, icon,
 * separator, label and action button as public final fields, and keeps the row's KidsApplication
 * in mApp. setApp is abstract, so a concrete binding decides how the app is stored and shown.
 */
package com.dalnolor.zentaza.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.view.CircularBackImageView;

public abstract class ManageAppsAppItemBinding extends ViewDataBinding {
  @NonNull
  public final Button actionButton;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final CircularBackImageView iconImage;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final View separator;

  @NonNull
  public final ToggleButton toggleButton;

  @Bindable
  protected KidsApplication mApp;

  /**
   * The views arrive in this parameter order, which differs from the field order; callers must
   * pass them positionally in the same order.
   */
  protected ManageAppsAppItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ToggleButton toggleButton, CheckBox checkBox, CircularBackImageView iconImage, View separator,
      TextView labelText, Button actionButton) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.checkBox = checkBox;
    this.iconImage = iconImage;
    this.labelText = labelText;
    this.separator = separator;
    this.toggleButton = toggleButton;
  }

  public abstract void setApp(@Nullable KidsApplication app);
}

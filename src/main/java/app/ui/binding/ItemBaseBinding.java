/*
 * Declares the abstract binding for an item layout, holding its four views as public fields and a
 * bindable TaskRewards view model. inflate loads item_base and wraps it in ItemCardBinding2.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.R;
import app.tasks2.TaskRewards;

public abstract class ItemBaseBinding extends androidx.databinding.ViewDataBinding {
  @NonNull
  public final android.widget.ImageView iconView;
  @NonNull
  public final android.widget.TextView titleView;
  @NonNull
  public final android.widget.TextView subtitleView;
  @NonNull
  public final android.widget.TextView durationView;
  /**
   * The subclass's setViewModel sets this field and requests a rebind.
   */
  @Bindable
  protected TaskRewards viewModel;

  /**
   * The views arrive already cast from the layout, and _localFieldCount is the number of
   * observable slots the subclass uses.
   */
  protected ItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconView, TextView titleView, TextView subtitleView, TextView durationView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = iconView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.durationView = durationView;
  }

  public abstract void setViewModel(@Nullable TaskRewards viewModel);

  /**
   * This overload uses DataBindingUtil's default component, and attachToParent goes straight to
   * LayoutInflater.inflate.
   */
  @NonNull
  public static ItemBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object component) {
    // The concrete class returned is ItemCardBinding2, the binding made for R.layout.item_base.
    return new ItemCardBinding2((androidx.databinding.DataBindingComponent) component, inflater.inflate(R.layout.item_base, parent, attachToParent));
  }
}

/*
 * Declares the typed holder for the item card layout. It keeps four view references, fixed at
 * construction, and a bindable TaskRewards model that a concrete subclass pushes into those views
 * through setViewModel. Callers get an instance from inflate, which looks the layout up by its id
 * and casts the binding the data binding library builds for it.
 */
package app.binding;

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

import app.data.TaskRewards;

public abstract class ItemCardBinding extends ViewDataBinding {
  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView detailView;

  @Bindable
  protected TaskRewards viewModel;

  protected ItemCardBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView iconView, TextView titleView, TextView subtitleView, TextView detailView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.iconView = iconView;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.detailView = detailView;
  }

  public abstract void setViewModel(@Nullable TaskRewards viewModel);

  @NonNull
  public static ItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passes the process-wide default binding component, which is null unless one was registered
    // with DataBindingUtil.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast holds only if the library maps this layout id to an ItemCardBinding subclass. A
    // different layout id would fail here with a ClassCastException.
    return (ItemCardBinding) ViewDataBinding.inflateInternal(inflater, app.tasks.LayoutIds.itemCard, root, attachToRoot, component);
  }
}

/*
 * Declares the views and variables of the item_action layout. Callers use this abstract type, and
 * ItemCardBinding supplies the binding logic. The inflate methods build the view tree, attach it
 * if asked, and return an ItemCardBinding wrapped around it. setItem and setChecked are the two
 * inputs a caller provides.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.R;
import app.tasks2.TaskRewards;

public abstract class ItemActionBinding extends ViewDataBinding {

  @NonNull
  public final Button button;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageButton closeButton;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final TextView labelView;

  /**
   * Both are written by the setters in the subclass and read by its executeBindings.
   */
  protected TaskRewards item;

  protected boolean checked;

  protected ItemActionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button button, ImageView icon, ImageButton closeButton, TextView titleView,
      TextView subtitleView, TextView labelView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.button = button;
    this.icon = icon;
    this.closeButton = closeButton;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.labelView = labelView;
  }

  public abstract void setChecked(boolean checked);

  public abstract void setItem(TaskRewards item);

  @NonNull
  public static ItemActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default DataBindingComponent is passed on, and it may be null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ItemActionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout is inflated with attachToRoot false and added by hand, so the binding's root is
    // the item view and not the parent; a null root only skips the add.
    View view = inflater.inflate(R.layout.item_action, root, false);
    if (attachToRoot && root != null) {
      root.addView(view);
    }
    return new ItemCardBinding((androidx.databinding.DataBindingComponent) component, view);
  }
}

/*
 * Declares the view handles and two bound variables for the card-actions layout, and inflates that
 * layout into a concrete binding. Callers inflate through inflateView, which passes the default
 * binding component on to inflateViewWithComponent. The library then builds the matching subclass,
 * which supplies setExpanded and setCardModel and redraws the views from those two values.
 */
package app.binding;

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

import app.data.TaskRewards;
import app.tasks.LayoutIds;

public abstract class CardActionsBinding extends ViewDataBinding {

  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView subtitleView;

  /**
   * Last value given to setExpanded; the subclass reads it when it rebinds the menu button.
   */
  protected boolean expanded;

  @NonNull
  public final TextView detailView;

  /**
   * Last model given to setCardModel, possibly null; the subclass reads its task for the button,
   * icon and text views.
   */
  protected TaskRewards cardModel;

  protected CardActionsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton, ImageView iconView, ImageButton menuButton, TextView titleView,
      TextView subtitleView, TextView detailView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.iconView = iconView;
    this.menuButton = menuButton;
    this.titleView = titleView;
    this.subtitleView = subtitleView;
    this.detailView = detailView;
  }

  public abstract void setExpanded(boolean expanded);

  public abstract void setCardModel(@Nullable TaskRewards cardModel);

  @NonNull
  public static CardActionsBinding inflateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflateViewWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CardActionsBinding inflateViewWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout is found through LayoutIds.cardActions, and attachToRoot decides whether the
    // inflated view is added to root, as with LayoutInflater.
    return ViewDataBinding.inflateInternal(inflater, LayoutIds.cardActions, root, attachToRoot, component);
  }
}

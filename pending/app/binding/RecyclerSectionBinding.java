/*
 * Declares the handles for a section layout holding an icon, a title, a subtitle, a badge, a
 * content row and a RecyclerView, plus one TaskListViewModel variable. inflateView passes the
 * default binding component to inflateViewWithComponent, which inflates LayoutIds.recyclerSection.
 * The concrete subclass supplies setViewModel and drives the views from the model's LiveData.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks.LayoutIds;
import app.tasklist.TaskListViewModel;

public abstract class RecyclerSectionBinding extends ViewDataBinding {

  @NonNull
  public final TextView titleView;

  @NonNull
  public final TextView badgeView;

  @NonNull
  public final RecyclerView itemsList;

  @NonNull
  public final TextView subtitleView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ImageView iconView;

  /**
   * Model last given to setViewModel, possibly null; the subclass reads its selected-user and
   * empty-state LiveData on rebind.
   */
  protected TaskListViewModel viewModel;

  /**
   * The parameter order differs from the field order; the subclass passes views by slot in this
   * order, so both must change together.
   */
  protected RecyclerSectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleView, RecyclerView itemsList, LinearLayout contentLayout, ImageView iconView,
      TextView subtitleView, TextView badgeView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
    this.itemsList = itemsList;
    this.contentLayout = contentLayout;
    this.iconView = iconView;
    this.subtitleView = subtitleView;
    this.badgeView = badgeView;
  }

  public abstract void setViewModel(@Nullable TaskListViewModel viewModel);

  @NonNull
  public static RecyclerSectionBinding inflateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflateViewWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static RecyclerSectionBinding inflateViewWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, LayoutIds.recyclerSection, root, attachToRoot, component);
  }
}

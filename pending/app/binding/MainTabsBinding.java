/*
 * Declares the typed holder for the main tabs screen. It keeps eleven view references, fixed at
 * construction, and a bindable TabViewModel that a concrete subclass binds into them. inflate
 * resolves the layout by its id and casts the binding the library creates. Views bound to no
 * expression, such as the action and menu buttons, are exposed here so callers can reach them
 * directly, for example to attach listeners.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.tasks.LayoutIds;
import app.viewmodel.TabViewModel;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

public abstract class MainTabsBinding extends ViewDataBinding {
  @NonNull
  public final Button actionButton;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final MaterialCardView cardView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout tabContainer;

  @NonNull
  public final ImageView iconView;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView subtitleText;

  @Bindable
  protected TabViewModel viewModel;

  /**
   * Every view is passed in already resolved, so each public field is set exactly once and never
   * changes after construction.
   */
  protected MainTabsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button actionButton, ImageButton menuButton, MaterialCardView cardView,
      TabLayout tabLayout, TextView titleText, ViewPager2 viewPager,
      RecyclerView recyclerView, LinearLayout tabContainer, ImageView iconView,
      TextView labelText, TextView subtitleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionButton = actionButton;
    this.menuButton = menuButton;
    this.cardView = cardView;
    this.tabLayout = tabLayout;
    this.titleText = titleText;
    this.viewPager = viewPager;
    this.recyclerView = recyclerView;
    this.tabContainer = tabContainer;
    this.iconView = iconView;
    this.labelText = labelText;
    this.subtitleText = subtitleText;
  }

  /**
   * Implementations store the model and schedule a rebind. Calling it again with a new model
   * replaces the previous one.
   */
  public abstract void setViewModel(@Nullable TabViewModel viewModel);

  @NonNull
  public static MainTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Falls back to the default binding component registered with DataBindingUtil, which may be
    // null.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static MainTabsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The cast succeeds only when the library's binding for this layout id is a MainTabsBinding.
    return (MainTabsBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.mainTabs, root, attachToRoot, component);
  }
}

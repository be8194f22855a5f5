/*
 * Declares the views of the tabs_pager layout and a TasksViewModel variable as an abstract binding
 * whose concrete type is TabsPagerBindingImpl. Each public view field is set once in the
 * constructor from views passed in by the subclass, and setViewModel is left to that subclass. The
 * inflate methods inflate the layout without attaching it, add it to the parent only when asked
 * and a parent exists, and wrap it in a TabsPagerBindingImpl.
 */
package app.ui.binding;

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
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import com.dalnolor.zentaza.R;
import app.tasks.screen.TasksViewModel;

public abstract class TabsPagerBinding extends ViewDataBinding {

  @NonNull
  public final Button addButton;

  @NonNull
  public final MaterialCardView firstCard;

  @NonNull
  public final ImageButton menuButton;

  @NonNull
  public final MaterialCardView secondCard;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final TextView titleView;

  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final RecyclerView recycler;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final TextView emptyText;

  @NonNull
  public final TextView countText;

  /**
   * Starts null; setViewModel is declared to accept null as well.
   */
  protected TasksViewModel viewModel;

  protected TabsPagerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button addButton, MaterialCardView firstCard, ImageButton menuButton,
      MaterialCardView secondCard, TabLayout tabLayout, TextView titleView, ViewPager2 pager,
      RecyclerView recycler, LinearLayout container, ImageView imageView, TextView emptyText,
      TextView countText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addButton = addButton;
    this.firstCard = firstCard;
    this.menuButton = menuButton;
    this.secondCard = secondCard;
    this.tabLayout = tabLayout;
    this.titleView = titleView;
    this.pager = pager;
    this.recycler = recycler;
    this.container = container;
    this.imageView = imageView;
    this.emptyText = emptyText;
    this.countText = countText;
  }

  public abstract void setViewModel(@Nullable TasksViewModel viewModel);

  @NonNull
  public static TabsPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default DataBindingComponent is used here, and it may be null when none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static TabsPagerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The parent is passed only for layout parameters; attachToRoot is handled by the addView
    // below, so the binding's root stays the inflated view.
    View view = inflater.inflate(R.layout.tabs_pager, root, false);
    if (attachToRoot && root != null) {
      root.addView(view);
    }
    // The component is cast to DataBindingComponent, so any other object type passed here fails at
    // this line.
    return new TabsPagerBindingImpl((androidx.databinding.DataBindingComponent) component, view);
  }
}

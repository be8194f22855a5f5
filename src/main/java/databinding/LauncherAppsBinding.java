package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;
import com.dalnolor.zentaza.view.CirclePageIndicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.R;

/**
 * Binding for the apps tab (launcherapps layout): the app pages, category bar and search row.
 * No variables: it looks the views up once (by id) and writes no data into them.
 */
public class LauncherAppsBinding extends ViewDataBinding {
  public final ViewPager2 pager;
  public final ViewPager2 appsPager;
  public final LinearLayout categoryContainer;
  public final View categoryBar;
  public final View loadingView;
  public final CirclePageIndicator pageIndicator;
  public final View searchContainer;
  public final ImageView searchIcon;
  public final TextView searchText;

  public LauncherAppsBinding(@NonNull View root) {
    super(null, root, 0);
    this.pager = root.findViewById(R.id.view_pager);
    this.appsPager = root.findViewById(R.id.view_pager);
    this.categoryContainer = root.findViewById(R.id.category_container);
    this.categoryBar = root.findViewById(R.id.category_bar);
    this.loadingView = root.findViewById(R.id.loading_view);
    this.pageIndicator = root.findViewById(R.id.indicator);
    this.searchContainer = root.findViewById(R.id.search_container);
    this.searchIcon = root.findViewById(R.id.search_icon);
    this.searchText = root.findViewById(R.id.search_text);
  }

  @NonNull
  public static LauncherAppsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return new LauncherAppsBinding(inflater.inflate(R.layout.launcherapps, parent, attachToParent));
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}

package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import com.dalnolor.zentaza.activities.launcher.StartPageViewPager;
import com.dalnolor.zentaza.view.CirclePageIndicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.R;

/**
 * Binding for the websites tab (launcher_website layout): the start pages and the search row.
 * No variables: it looks the views up once (by id) and writes no data into them.
 */
public class LauncherVideoLayout extends ViewDataBinding {
  public final StartPageViewPager pager;
  public final EditText searchText;
  public final EditText inputField;
  public final Button searchButton;
  public final View container;
  public final ImageView iconView;
  public final CirclePageIndicator pageIndicator;

  public LauncherVideoLayout(@NonNull View root) {
    super(null, root, 0);
    this.pager = root.findViewById(R.id.view_pager);
    this.searchText = root.findViewById(R.id.editTextSearch);
    this.inputField = root.findViewById(R.id.editTextSearch);
    this.searchButton = root.findViewById(R.id.btnSearchUrl);
    this.container = root.findViewById(R.id.addressbar_layout);
    this.iconView = root.findViewById(R.id.search_icon);
    this.pageIndicator = root.findViewById(R.id.indicator);
  }

  @NonNull
  public static LauncherVideoLayout inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return new LauncherVideoLayout(inflater.inflate(R.layout.launcher_website, parent, attachToParent));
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

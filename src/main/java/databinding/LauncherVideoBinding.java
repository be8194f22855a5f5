package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.dalnolor.zentaza.view.CirclePageIndicator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.R;

/**
 * Binding for the videos tab (launcher_video layout): the video pages and their states.
 * No variables: it looks the views up once (by id) and writes no data into them.
 */
public class LauncherVideoBinding extends ViewDataBinding {
  public final ViewPager viewPager;
  public final TextView emptyView;
  public final CirclePageIndicator pageIndicator;
  public final ViewGroup contentArea;
  public final View loadingView;

  public LauncherVideoBinding(@NonNull View root) {
    super(null, root, 0);
    this.viewPager = root.findViewById(R.id.view_pager);
    this.emptyView = root.findViewById(R.id.empty_view);
    this.pageIndicator = root.findViewById(R.id.indicator);
    this.contentArea = root.findViewById(R.id.content_area);
    this.loadingView = root.findViewById(R.id.loading_view);
  }

  @NonNull
  public static LauncherVideoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return new LauncherVideoBinding(inflater.inflate(R.layout.launcher_video, parent, attachToParent));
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

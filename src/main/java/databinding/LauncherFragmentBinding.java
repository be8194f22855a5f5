package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.R;

/**
 * Binding for the category bar of the apps tab.
 * No variables: it looks the views up once (by id) and writes no data into them.
 */
public class LauncherFragmentBinding extends ViewDataBinding {
  public final LinearLayout categoryContainer;

  public LauncherFragmentBinding(@NonNull View root) {
    super(null, root, 0);
    this.categoryContainer = root.findViewById(R.id.category_container);
  }

  @NonNull
  public static LauncherFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return new LauncherFragmentBinding(inflater.inflate(R.layout.launcherapps, parent, attachToParent));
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

/*
 * Abstract binding for the icon-and-text layout: it holds one IconTextModel variable and inflates
 * the layout found through LayoutIds.iconText. inflateView passes the default binding component
 * on, and the concrete subclass implements setIconText and draws the model's icon and label.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.tasks.LayoutIds;
import app.ui.IconTextModel;

public abstract class IconTextBinding extends ViewDataBinding {

  /**
   * Model last given to setIconText; the subclass reads its label and icon resource ids on each
   * rebind.
   */
  protected IconTextModel iconText;

  protected IconTextBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setIconText(@Nullable IconTextModel iconText);

  @NonNull
  public static IconTextBinding inflateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflateViewWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static IconTextBinding inflateViewWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.inflateInternal(inflater, LayoutIds.iconText, root, attachToRoot, component);
  }
}

package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.BR;
import app.tasks.TaskViewBindingsKt;
import app.tasks2.TaskRewards;

/**
 * What the DataBinding compiler would generate for item_base: the task's icon (its type key in the
 * note), name, reward text and reward value.
 */
public class ItemBaseBindingImpl extends ItemBaseBinding {
  private long dirtyFlags = -1;

  public ItemBaseBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, null));
  }

  private ItemBaseBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[1], (TextView) bindings[2],
        (TextView) bindings[3], (TextView) bindings[4]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void setViewModel(@Nullable TaskRewards viewModel) {
    this.viewModel = viewModel;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.viewModel);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variableId != BR.viewModel) return false;
    setViewModel((TaskRewards) variable);
    return true;
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      dirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirtyFlags != 0;
    }
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      dirtyFlags = 0;
    }
    TaskRewards item = viewModel;
    TaskViewBindingsKt.setTaskIcon(iconView, item != null ? item.getTask().getNote() : null);
    titleView.setText(item != null ? item.getTask().getName() : null);
    TaskViewBindingsKt.setTaskDescription(subtitleView, item);
    TaskViewBindingsKt.setSecondaryText(durationView, item);
  }
}

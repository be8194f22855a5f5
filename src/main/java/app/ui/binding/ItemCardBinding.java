/*
 * Binds a TaskRewards item and a checked flag onto a card of task views. setItem and setChecked
 * store their value, set a dirty bit (0x1 for the item, 0x2 for checked) and request a rebind;
 * invalidateAll sets 0x4, which counts for both. executeBindings takes and clears the bits, then
 * updates the item-driven views when 0x1 or 0x4 is set and the close button when 0x2 or 0x4 is
 * set. No observable fields are registered, so changes inside the item show only after setItem is
 * called again.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

import app.BR;
import app.tasks.TaskViewBindingsKt;
import app.tasks2.Task;
import app.tasks2.TaskRewards;

public class ItemCardBinding extends ItemActionBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  /**
   * Null: no view is looked up by its id alone.
   */
  private static final SparseIntArray sViewsWithIds = null;

  @NonNull
  private final MaterialCardView cardView;

  /**
   * -1 sets every bit until the constructor's invalidateAll replaces it with 0x4.
   */
  private long dirtyFlags = -1;

  @Override
  public void setChecked(boolean checked) {
    this.checked = checked;
    synchronized(this) {
        dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.checked);
    super.requestRebind();
  }

  @Override
  public void setItem(TaskRewards item) {
    this.item = item;
    synchronized(this) {
        dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  public boolean setVariable(int variableId, Object variable) {
    if (variableId == BR.item) {
      setItem((TaskRewards) variable);
    } else if (variableId == BR.checked) {
      setChecked((Boolean) variable);
    } else {
      return false;
    }
    return true;
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return dirtyFlags != 0;
    }
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      dirtyFlags = 0x4L;
    }
    requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Always false, because no LiveData or observable field is registered; this matches the local
    // field count of 0 passed to the base constructor.
    return false;
  }

  public ItemCardBinding(DataBindingComponent _bindingComponent, View _root) {
    this(_bindingComponent, _root, ViewDataBinding.mapBindings(_bindingComponent, _root, 7, sIncludes, sViewsWithIds));
  }
  private ItemCardBinding(DataBindingComponent _bindingComponent, View _root, Object[] _bindings) {
    super(_bindingComponent, _root, 0
        , (Button) _bindings[5]
        , (ImageView) _bindings[2]
        , (ImageButton) _bindings[6]
        , (TextView) _bindings[3]
        , (TextView) _bindings[4]
        , (TextView) _bindings[1]
        );
    this.button.setTag(null);
    this.cardView = (MaterialCardView) _bindings[0];
    this.cardView.setTag(null);
    this.icon.setTag(null);
    this.closeButton.setTag(null);
    this.titleView.setTag(null);
    this.subtitleView.setTag(null);
    this.labelView.setTag(null);
    setRootTag(_root);
    invalidateAll();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags;
    // The bits are copied and cleared under the lock, so a setter called during binding schedules
    // a fresh pass.
    synchronized(this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    TaskRewards item = this.item;
    boolean checked = this.checked;
    // 0x5 is the item bit or the full-refresh bit.
    long itemDirty = dirtyFlags & 0x5L;
    Task itemTask = null;
    boolean showButton = false;
    String taskGetName;
    boolean rewarded;
    String note;

    if (itemDirty != 0) {
      if (item != null) {
        itemTask = item.getTask();
      } else {
        itemTask = null;
      }
      if (itemTask != null) {
        rewarded = itemTask.getRewarded();
        taskGetName = itemTask.getName();
        note = itemTask.getNote();
      } else {
        taskGetName = null;
        note = null;
        rewarded = false;
      }
      if (itemDirty != 0) {
        if (rewarded) {
          // 0x10 marks a rewarded task; only then is getApproved read below.
          dirtyFlags |= 0x10L;
        } else {
          dirtyFlags |= 0x8L;
        }
      }
    } else {
      note = null;
      taskGetName = null;
      rewarded = false;
    }
    long checkedDirty = dirtyFlags & 0x6L;
    // the button is shown for rewarded tasks that are not approved yet
    boolean notApproved = (dirtyFlags & 0x10L) != 0 ? !(itemTask != null ? itemTask.getApproved() : false) : false;
    long itemDirtyAgain = dirtyFlags & 0x5L;
    // Example: rewarded true and approved false show the button; rewarded with approved true, a
    // null item or a null task all leave it hidden.
    if (itemDirtyAgain != 0 && rewarded) {
      showButton = notApproved;
    }
    if (itemDirtyAgain != 0) {
      TaskViewBindingsKt.setVisible(this.button, showButton);
      // The task note is the source handed to setTaskIcon for the icon.
      TaskViewBindingsKt.setTaskIcon(this.icon, note);
      TaskViewBindingsKt.setTaskDescription(this.titleView, item);
      TaskViewBindingsKt.setSecondaryText(this.subtitleView, item);
      androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelView, taskGetName);
    }
    // checked comes from the snapshot taken at the start of this pass, and it is applied only when
    // 0x2 or 0x4 was set.
    if (checkedDirty != 0) {
      TaskViewBindingsKt.setCheckedStyle(this.closeButton, checked);
    }
  }

}

/*
 * Binds one TaskRewards model onto the card's icon, title, subtitle and detail views. A 64-bit
 * dirty mask records what changed: bit 0x1 is set by setViewModel and bit 0x2 by invalidateAll.
 * Each change schedules a rebind. executeBindings then clears the mask under the lock, reads the
 * model's item once, and writes all four views whenever either bit was set. No observable fields
 * are registered, so only an explicit setViewModel or invalidateAll refreshes the card.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.google.android.material.card.MaterialCardView;

import dalnolor.tasks.ViewBindingsKt;
import app.data.Task2;
import app.data.TaskRewards;
import app.tasks.BindingIds;

public class ItemCardBindingImpl extends ItemCardBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds = null;

  // views
  @NonNull
  private final MaterialCardView rootCard;

  /**
   * Starts with every bit set, so a binding pass is pending from the moment the object exists,
   * even before the constructor's invalidateAll runs.
   */
  private long mDirtyFlags = -1L;

  public ItemCardBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Five slots: the root card at index 0, then detail, icon, title and subtitle at 1 to 4. With
    // no id table, each view is found by its binding tag alone.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private ItemCardBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The local field count of 0 means no LiveData or observable slots. This is why onFieldChange
    // below never reports a change.
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[2]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[1]
        );
    // Binding tags are cleared once the views are mapped, so the views do not keep tag values that
    // were only needed to locate them.
    this.detailView.setTag(null);
    this.iconView.setTag(null);
    this.rootCard = (com.google.android.material.card.MaterialCardView) bindings[0];
    this.rootCard.setTag(null);
    this.subtitleView.setTag(null);
    this.titleView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Replaces the mask rather than OR-ing into it. 0x2 is enough because the single binding
        // test uses 0x3, which covers both bits.
        mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // With zero local fields registered there is never a field change to handle.
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only the taskRewards binding id is accepted. Returning false for any other id tells the
    // caller this layout has no such variable.
    if (BindingIds.taskRewards == variableId) {
        setViewModel((TaskRewards) variable);
    }
    else {
        variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable TaskRewards ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
        // The field is assigned before the bit is set, so the rebind that follows always reads the
        // new model.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BindingIds.taskRewards);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Copying and zeroing the mask under the lock means a change made during this pass sets a
        // fresh bit and triggers another pass instead of being lost.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    java.lang.String viewModelItemGetDetail = null;
    Task2 viewModelItem = null;
    TaskRewards viewModel = this.viewModel;
    java.lang.String viewModelItemGetTaskIcon = null;

    // A null model or a null item leaves the icon and detail strings null, and those nulls are
    // still written to the views below, which clears them.
    if ((dirtyFlags & 0x3L) != 0) {
        if (viewModel != null) {
            // read viewModel.item
            viewModelItem = viewModel.getItem();
        }

        if (viewModelItem != null) {
            // read viewModel.item.detail
            viewModelItemGetDetail = viewModelItem.getDetail();
            // read viewModel.item.taskIcon
            viewModelItemGetTaskIcon = viewModelItem.getTaskIcon();
        }
    }
    // batch finished
    if ((dirtyFlags & 0x3L) != 0) {
        ViewBindingsKt.setTaskIcon(this.iconView, viewModelItemGetTaskIcon);
        // Title and subtitle receive the whole model, not one of its strings, so those helpers
        // choose the text themselves.
        ViewBindingsKt.setDescription(this.titleView, viewModel);
        ViewBindingsKt.bindOptionalText(this.subtitleView, viewModel);
        TextViewBindingAdapter.setText(this.detailView, viewModelItemGetDetail);
    }
  }
}

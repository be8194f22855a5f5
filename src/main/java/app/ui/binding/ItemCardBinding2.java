/*
 * Concrete binding for item_base that fills an item card's icon, title, subtitle and duration
 * views from a TaskRewards and its Task. It observes no LiveData, so only setViewModel,
 * setVariable with BR.task, or invalidateAll mark it dirty. executeBindings then clears the flags
 * and passes the task note, the task name and the view model to binding helpers.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.BR;
import app.tasks2.Task;
import app.tasks2.TaskRewards;
import app.tasks.TaskViewBindingsKt;

public class ItemCardBinding2 extends ItemBaseBinding {
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;

    @NonNull
    private final com.google.android.material.card.MaterialCardView cardView;
    /**
     * Bit 0x1 means a new view model and 0x2 a full rebind; the starting value of -1 counts as
     * pending until invalidateAll replaces it.
     */
    private long dirtyFlags = -1L;

    public ItemCardBinding2(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent,
                root, 5, sIncludes, sViewsWithIds));
    }

    private ItemCardBinding2(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The local field count of 0 means nothing is observed, which is why onFieldChange returns
        // false.
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[1]
        );
        this.cardView = (com.google.android.material.card.MaterialCardView) bindings[0];
        this.cardView.setTag(null);
        this.iconView.setTag(null);
        this.titleView.setTag(null);
        this.subtitleView.setTag(null);
        this.durationView.setTag(null);

        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setViewModel(@Nullable TaskRewards ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        // This notifies under BR.task, the same id that setVariable accepts.
        notifyPropertyChanged(BR.task);
        super.requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Lets generic code set the view model by id; any other id returns false and changes
        // nothing.
        if (variableId != BR.task) return false;
        setViewModel((TaskRewards) variable);
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String taskNote = null;
        TaskRewards viewModel = this.viewModel;
        Task task = null;
        java.lang.String taskName = null;

        // Mask 0x3 matches either flag, so any pending work re-reads the whole chain from the view
        // model to the task.
        if ((dirtyFlags & 0x3L) != 0) {
                if (viewModel != null) {
                    // read viewModel.task
                    task = viewModel.getTask();
                }

                // With a null view model or task, the note and name stay null. durationView
                // then gets null text, and the helpers receive null values.
                if (task != null) {
                    // read viewModel.task.name
                    taskName = task.getName();
                    // read viewModel.task.note
                    taskNote = task.getNote();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // The icon is chosen from the task note and durationView shows the task name, while
            // the title and subtitle helpers take the whole TaskRewards.
            TaskViewBindingsKt.setTaskIcon(this.iconView, taskNote);
            TaskViewBindingsKt.setTaskDescription(this.titleView, viewModel);
            TaskViewBindingsKt.setSecondaryText(this.subtitleView, viewModel);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.durationView, taskName);
        }
    }
}

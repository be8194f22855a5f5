/*
 * Binds an onboarding app row to a KidsApplication but updates only the selection checkbox. setApp
 * records the app, sets a dirty bit and requests a rebind. The executeBindings pass that follows
 * reads and clears the bits under the lock, then writes isSelected into the checkbox. The icon,
 * name and wifi views are exposed but not written here.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.model.KidsApplication;

import androidx.databinding.adapters.CompoundButtonBindingAdapter;

public class OnboardingAppItemBindingImpl extends OnboardingAppItemBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Ids fill slots 2 to 4; slot 1, the checkbox, is not listed, and slot 0 is the root, so
        // five slots are mapped.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon, 2);
        sViewsWithIds.put(R.id.name, 3);
        sViewsWithIds.put(R.id.app_item_wifi, 4);
    }

    // views
    @NonNull
    private final ConstraintLayout mRootView;
    // pending rebind flags: bit 0 = app changed, bit 1 = full rebind
    private long mDirtyFlags = -1L;

    public OnboardingAppItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private OnboardingAppItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageButton) bindings[4]
                , (android.widget.CheckBox) bindings[1]
                , (com.dalnolor.zentaza.view.CircularBackImageView) bindings[2]
                , (android.widget.TextView) bindings[3]
        );
        // Only the checkbox and the root have their tags cleared.
        this.selectedCheckBox.setTag(null);
        this.mRootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        setRootTag(root);
        // Sets bit 1 so the first pass writes the checkbox even with no app.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // 2 is the app variable's id, the one setApp notifies.
        if (variableId == 2) {
            // A non-null value of another type throws ClassCastException here, while null is
            // accepted and clears the app. ManageAppsAppItemBindingImpl differs by matching on
            // type instead of id.
            setApp((KidsApplication) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setApp(@Nullable KidsApplication App) {
        this.mApp = App;
        synchronized (this) {
            // OR-ing in bit 0 keeps a pending bit 1 from invalidateAll.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing together under the lock means a setApp arriving later sets new bits
        // for another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean appSelected = false;
        KidsApplication app = this.mApp;

        // Mask 0x3: flags of 0x1 from setApp or 0x2 from invalidateAll both give a nonzero result
        // and update the box; a null app leaves it unchecked.
        if ((dirtyFlags & 0x3L) != 0) {
            if (app != null) {
                // read app.selected
                appSelected = app.isSelected();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.selectedCheckBox, appSelected);
        }
    }
}

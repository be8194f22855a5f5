/*
 * Binds one app row in the manage-apps list to a KidsApplication, driving its checkbox, icon tint
 * and label. The view tree is mapped into an array once, and the bound views are handed to the
 * superclass fields. setApp and invalidateAll only set dirty bits and request a rebind. A later
 * executeBindings pass takes and clears those bits under the lock and then writes the app's values
 * into the views. The two bits in mDirtyFlags are the only state shared between the setters and
 * that pass.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.button.MaterialButton;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.model.KidsApplication;
import com.dalnolor.zentaza.view.CircularBackImageView;

import androidx.core.widget.ImageViewCompat;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class ManageAppsAppItemBindingImpl extends ManageAppsAppItemBinding {

    @Nullable
    private static final IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 4 to 9 come from these ids and slot 0 is cast to the root; slots 1 to 3 are not
        // listed here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.icon, 4);
        sViewsWithIds.put(R.id.name_container, 5);
        sViewsWithIds.put(R.id.browser_label, 6);
        sViewsWithIds.put(R.id.app_item_wifi, 7);
        sViewsWithIds.put(R.id.app_item_wifi_browser_badge, 8);
        sViewsWithIds.put(R.id.time_btn, 9);
    }

    // views
    @NonNull
    private final ConstraintLayout mRootView;
    // pending rebind flags: bit 0 = app changed, bit 1 = full rebind
    private long mDirtyFlags = -1L;

    public ManageAppsAppItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The array size 10 must exceed the highest slot used, 9, or the casts below go out of
        // range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    private ManageAppsAppItemBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts must follow the superclass constructor's parameter order; a slot changed here
        // but not there puts the wrong view in a field or throws ClassCastException.
        super(bindingComponent, root, 0
                , (android.widget.ImageButton) bindings[7]
                , (android.widget.ImageView) bindings[8]
                , (android.widget.TextView) bindings[6]
                , (android.widget.CheckBox) bindings[2]
                , (CircularBackImageView) bindings[4]
                , (android.view.View) bindings[3]
                , (android.widget.TextView) bindings[1]
                , (android.widget.LinearLayout) bindings[5]
                , (MaterialButton) bindings[9]
        );
        this.selectedCheckBox.setTag(null);
        this.iconImage.setTag(null);
        this.mRootView = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mRootView.setTag(null);
        this.nameText.setTag(null);
        setRootTag(root);
        // Sets bit 1 so the first pass writes every bound view, even before any app is set.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the initial -1.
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
        // The variable id is ignored; a null value fails this test and returns false, so the
        // current app stays in place.
        if (variable instanceof KidsApplication) {
            setApp((KidsApplication) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setApp(@Nullable KidsApplication App) {
        this.app = App;
        synchronized (this) {
            // Bit 0 marks the app as changed; OR-ing it in keeps a pending full rebind from
            // invalidateAll.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags in one locked step means a setApp during this pass sets a
        // fresh bit and gets its own later pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String appDisplayName = null;
        boolean appSelected = false;
        int appCategoryColorFilter = 0;
        KidsApplication app = this.app;

        // Mask 0x3 covers both bits: after invalidateAll the flags are 0x2, 0x2 & 0x3 = 2, so the
        // views update; setApp alone gives 0x1, which also passes.
        if ((dirtyFlags & 0x3L) != 0) {
            // With a null app the defaults stand: an unchecked box, tint color 0 and a null label.
            if (app != null) {
                // read app.displayLabel
                appDisplayName = app.getDisplayLabel();
                // read app.categoryColorFilter
                appCategoryColorFilter = app.getCategoryColorFilter();
                // read app.selected
                appSelected = app.isSelected();
            }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.selectedCheckBox, appSelected);
            // The tint is a single-color list built from the app's filter value.
            ImageViewCompat.setImageTintList(this.iconImage, android.content.res.ColorStateList.valueOf(appCategoryColorFilter));
            TextViewBindingAdapter.setText(this.nameText, appDisplayName);
        }
    }
}

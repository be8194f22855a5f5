/*
 * Binds one app row in the manage-apps list. The views are resolved once, and changes are tracked
 * in a dirty-flag word: setApp marks bit 0x1 and invalidateAll sets bit 0x2. On the next pass,
 * executeBindings snapshots and clears those flags under the lock. It then copies the
 * KidsApplication's wifi flag, label, blocked flag and separator color into the checkbox, label,
 * toggle button and separator. With a null app the views get false, null text and color 0.
 */
package com.dalnolor.zentaza.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.R;

public class ManageAppsAppItemBindingImpl extends ManageAppsAppItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    /**
     * Starts at -1 so every bit is set until the first executeBindings clears it.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // These two views have ids but no bound expression, so mapBindings puts them at slots 5
        // and 6 of the bindings array.
        sViewsWithIds.put(R.id.icon, 5);
        sViewsWithIds.put(R.id.time_btn, 6);
    }

    public ManageAppsAppItemBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the bindings array size: slots 0 to 4 come from tagged views, and slots 5 and 6
        // come from sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private ManageAppsAppItemBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ToggleButton) bindings[3]
                , (android.widget.CheckBox) bindings[2]
                , (com.dalnolor.zentaza.view.CircularBackImageView) bindings[5]
                , (android.view.View) bindings[4]
                , (android.widget.TextView) bindings[1]
                , (android.widget.Button) bindings[6]
        );
        // The views were located by their binding tags, and those tags are cleared now that the
        // references are stored.
        this.toggleButton.setTag(null);
        this.checkBox.setTag(null);
        this.separator.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.labelText.setTag(null);
        setRootTag(root);
        // Sets bit 0x2 so the first pass writes every view even before setApp is called.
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
            // Assigns 2 rather than OR-ing it in, but executeBindings tests the mask 0x3, so the
            // full rebind still happens.
            mDirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a field change never triggers a rebind.
        return false;
    }

    @Override
    public void setApp(@Nullable com.dalnolor.zentaza.model.KidsApplication App) {
        // The field is written outside the lock, and executeBindings reads mApp only after taking
        // its flag snapshot.
        this.mApp = App;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // property id of the app variable
        notifyPropertyChanged(1);
        // Schedules executeBindings rather than running it here, so several setApp calls before
        // the pass collapse into one pass.
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Snapshot-and-clear under the lock means a setApp that arrives during the pass sets a
        // fresh bit and gets its own pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String appLabelText = null;
        int appSeparatorColor = 0;
        com.dalnolor.zentaza.model.KidsApplication app = mApp;
        boolean appWifiEnabled = false;
        boolean appBlocked = false;

        // 0x3 covers the app bit 0x1 and the invalidate bit 0x2; after only setApp the flags are
        // 0x1, and 0x1 & 0x3 = 1, so the views update.
        if ((dirtyFlags & 0x3L) != 0) {
                if (app != null) {
                    // read app.wifiEnabled
                    appWifiEnabled = app.isWifiEnabled();
                    // read app.label
                    appLabelText = app.getLabel();
                    // read app.blocked
                    appBlocked = app.isBlocked();
                    // read app.separatorColor
                    appSeparatorColor = app.getSeparatorColor();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.toggleButton, appBlocked);
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, appWifiEnabled);
            // The int color becomes a ColorDrawable background, and the null-app default 0 gives a
            // fully transparent separator.
            androidx.databinding.adapters.ViewBindingAdapter.setBackground(this.separator, androidx.databinding.adapters.Converters.convertColorToDrawable(appSeparatorColor));
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelText, appLabelText);
        }
    }
}

/*
 * Binds the manage-apps screen. It maps 19 view slots, where slot 2 holds an included app-row
 * binding and the rest become fields of ManageAppsBinding. The screen has no expressions of its
 * own, so executeBindings only clears its dirty flags and runs the included row's pending pass.
 * invalidateAll and hasPendingBindings also forward to that included binding, so the row refreshes
 * together with this layout. setActivity stores the activity but neither marks a dirty bit nor
 * requests a rebind.
 */
package com.dalnolor.zentaza.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.R;

public class ManageAppsBindingImpl extends ManageAppsBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    private long mDirtyFlags = -1L;
    @NonNull
    private final android.widget.RelativeLayout mboundView1;
    @Nullable
    private final com.dalnolor.zentaza.databinding.ManageAppsAppItemBinding mboundView2;

    static {
        // 19 matches the bindings array size; setIncludes records that the layout at slot 1
        // contains manage_apps_app_item, whose binding goes into slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(19);
        sIncludes.setIncludes(1
                , new String[]{"manage_apps_app_item"}
                , new int[]{2}
                , new int[]{R.layout.manage_apps_app_item});
        // Slots 3 to 18 are views referenced only by id, with no bound expression.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.main_toolbar_vg, 3);
        sViewsWithIds.put(R.id.main_toolbar, 4);
        sViewsWithIds.put(R.id.manage_apps_user, 5);
        sViewsWithIds.put(R.id.manage_apps_user_txt, 6);
        sViewsWithIds.put(R.id.manage_apps_user_img, 7);
        sViewsWithIds.put(R.id.category_flyout_root, 8);
        sViewsWithIds.put(R.id.manage_apps_top_bar_buttons, 9);
        sViewsWithIds.put(R.id.time_category, 10);
        sViewsWithIds.put(R.id.add_category, 11);
        sViewsWithIds.put(R.id.edit_category, 12);
        sViewsWithIds.put(R.id.category_flyout_item_root, 13);
        sViewsWithIds.put(R.id.searchView2, 14);
        sViewsWithIds.put(R.id.manage_recycler, 15);
        sViewsWithIds.put(R.id.manage_recycler_selected, 16);
        sViewsWithIds.put(R.id.manage_progress, 17);
        sViewsWithIds.put(R.id.btnAppSetupDone, 18);
    }

    public ManageAppsBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills the 19-slot array from tagged views, from sViewsWithIds and from the
        // include table above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds));
    }

    private ManageAppsBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts follow the parameter order of the ManageAppsBinding constructor, not slot
        // order; for example, slot 0 is the fifth argument, rootLayout.
        super(bindingComponent, root, 0
                , (android.widget.ImageButton) bindings[11]
                , (android.widget.Button) bindings[18]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.RelativeLayout) bindings[8]
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.ImageButton) bindings[12]
                , (androidx.appcompat.widget.Toolbar) bindings[4]
                , (android.widget.FrameLayout) bindings[3]
                , (android.widget.LinearLayout) bindings[9]
                , (android.widget.LinearLayout) bindings[5]
                , (android.widget.ImageView) bindings[7]
                , (android.widget.TextView) bindings[6]
                , (android.widget.ProgressBar) bindings[17]
                , (androidx.recyclerview.widget.RecyclerView) bindings[15]
                , (androidx.recyclerview.widget.RecyclerView) bindings[16]
                , (android.widget.SearchView) bindings[14]
                , (android.widget.ImageButton) bindings[10]
        );
        this.rootLayout.setTag(null);
        this.mboundView1 = (android.widget.RelativeLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (com.dalnolor.zentaza.databinding.ManageAppsAppItemBinding) bindings[2];
        // Registers the included row as a child of this binding, so it takes part in this
        // binding's lifecycle.
        setContainedBinding(this.mboundView2);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Work is pending if either this binding or the included row still has dirty flags.
        if (mboundView2.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 2;
        }
        // The included row is invalidated too, so its views are rewritten on the next pass.
        mboundView2.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void setActivity(@Nullable com.dalnolor.zentaza.activities.manage.ManageAppsActivity Activity) {
        // No dirty bit is set and nothing is notified, and no expression here reads the activity,
        // so setting it triggers no rebind.
        this.mActivity = Activity;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs the included row's executeBindings if it has pending work; this is the only view
        // work this layout performs.
        ViewDataBinding.executeBindingsOn(mboundView2);
    }
}

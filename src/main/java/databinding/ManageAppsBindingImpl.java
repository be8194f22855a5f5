/*
 * Wires the manage-apps screen by mapping 24 slots of the view tree and passing the named views to
 * the superclass. It also keeps the included app-row layout as a child binding. Invalidation,
 * pending checks and binding passes are all forwarded to that child, so this binding mostly
 * coordinates the inner one. The activity variable is stored but triggers no rebind.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.activities.manage.ManageAppsActivity;

public class ManageAppsBindingImpl extends ManageAppsBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // 24 slots cover indexes 0 to 23; the include entry says the view in slot 1 holds the
        // app-row layout, whose binding lands in slot 2.
        sIncludes = new IncludedLayouts(24);
        sIncludes.setIncludes(1
                , new String[]{"manage_apps_app_item"}
                , new int[]{2}
                , new int[]{R.layout.manage_apps_app_item});
        // Ids fill slots 3 to 23; slot 0 is the root container, and slots 1 and 2 come from the
        // include set-up above.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.container, 3);
        sViewsWithIds.put(R.id.main_toolbar_vg, 4);
        sViewsWithIds.put(R.id.main_toolbar, 5);
        sViewsWithIds.put(R.id.manage_apps_user, 6);
        sViewsWithIds.put(R.id.manage_apps_user_txt, 7);
        sViewsWithIds.put(R.id.manage_apps_user_img, 8);
        sViewsWithIds.put(R.id.category_flyout_root, 9);
        sViewsWithIds.put(R.id.manage_apps_top_bar_buttons, 10);
        sViewsWithIds.put(R.id.time_category, 11);
        sViewsWithIds.put(R.id.add_category, 12);
        sViewsWithIds.put(R.id.edit_category, 13);
        sViewsWithIds.put(R.id.category_flyout_item_root, 14);
        sViewsWithIds.put(R.id.searchView2, 15);
        sViewsWithIds.put(R.id.app_action_buttons, 16);
        sViewsWithIds.put(R.id.app_sort, 17);
        sViewsWithIds.put(R.id.app_filter, 18);
        sViewsWithIds.put(R.id.app_auto_approve, 19);
        sViewsWithIds.put(R.id.manage_recycler, 20);
        sViewsWithIds.put(R.id.manage_recycler_selected, 21);
        sViewsWithIds.put(R.id.manage_progress, 22);
        sViewsWithIds.put(R.id.btnAppSetupDone, 23);
    }

    // views
    @NonNull
    private final FrameLayout mContainer;
    /**
     * The included row's binding, which keeps its own dirty flags apart from mDirtyFlags.
     */
    @NonNull
    private final ManageAppsAppItemBinding mManageAppItem;
    // pending rebind flags
    private long mDirtyFlags = -1L;

    public ManageAppsBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }

    private ManageAppsBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the superclass parameter order; for instance slot 12 becomes
        // addCategoryButton and slot 23 becomes doneButton.
        super(bindingComponent, root, 0
                , (ImageButton) bindings[12]
                , (HorizontalScrollView) bindings[16]
                , (MaterialButton) bindings[19]
                , (MaterialButton) bindings[18]
                , (MaterialButton) bindings[17]
                , (RelativeLayout) bindings[1]
                , (Button) bindings[23]
                , (LinearLayout) bindings[14]
                , (RelativeLayout) bindings[9]
                , (RelativeLayout) bindings[3]
                , (ImageButton) bindings[13]
                , (Toolbar) bindings[5]
                , (FrameLayout) bindings[4]
                , (LinearLayout) bindings[10]
                , (LinearLayout) bindings[6]
                , (ImageView) bindings[8]
                , (TextView) bindings[7]
                , (ProgressBar) bindings[22]
                , (RecyclerView) bindings[20]
                , (RecyclerView) bindings[21]
                , (SearchView) bindings[15]
                , (ImageButton) bindings[11]
        );
        this.manageAppsRoot.setTag(null);
        this.mContainer = (android.widget.FrameLayout) bindings[0];
        this.mContainer.setTag(null);
        // Slot 2 holds a binding object rather than a view, because the include mapping places the
        // child binding there.
        this.mManageAppItem = (ManageAppsAppItemBinding) bindings[2];
        // The child is registered here, before invalidateAll below runs, which also invalidates
        // it.
        setContainedBinding(mManageAppItem);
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
        // Work pending only in the child still counts, so a caller waiting on this binding also
        // waits for the row.
        if (mManageAppItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 is the full-rebind flag; the child is invalidated too, so both layouts are
            // rebuilt on the next pass.
            mDirtyFlags = 0x2L;
        }
        mManageAppItem.invalidateAll();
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
        // Any variable id is accepted; null passes so the activity can be cleared, and any other
        // type returns false.
        if (variable == null || variable instanceof ManageAppsActivity) {
            setActivity((ManageAppsActivity) variable);
            return true;
        }
        return false;
    }

    @Override
    public void setActivity(@Nullable ManageAppsActivity Activity) {
        // Only stores the reference: no dirty bit is set, no rebind is requested, and
        // executeBindings does not read it.
        this.mActivity = Activity;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flags are cleared without being read because this layout binds no values of its
            // own.
            mDirtyFlags = 0;
        }
        // Runs the child's pending bindings at once inside this pass, rather than waiting for the
        // child's own scheduled rebind.
        ViewDataBinding.executeBindingsOn(mManageAppItem);
    }
}

/*
 * Abstract base for the manage-apps screen binding. It holds public final references to the
 * screen's views plus a bindable activity variable. A subclass resolves each view from the
 * inflated layout and passes it to the constructor, which stores it unchanged. Subclasses also
 * implement setActivity.
 */
package com.dalnolor.zentaza.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;

public abstract class ManageAppsBinding extends androidx.databinding.ViewDataBinding {
    @NonNull
    public final android.widget.ImageButton addCategory;
    @NonNull
    public final android.widget.Button btnAppSetupDone;
    @NonNull
    public final android.widget.LinearLayout categoryFlyoutItemRoot;
    @NonNull
    public final android.widget.RelativeLayout categoryFlyoutRoot;
    @Bindable
    protected com.dalnolor.zentaza.activities.manage.ManageAppsActivity mActivity;
    @NonNull
    public final android.widget.ImageButton editCategory;
    @NonNull
    public final androidx.appcompat.widget.Toolbar mainToolbar;
    @NonNull
    public final android.widget.FrameLayout mainToolbarVg;
    @NonNull
    public final android.widget.LinearLayout manageAppsTopBarButtons;
    @NonNull
    public final android.widget.LinearLayout manageAppsUser;
    @NonNull
    public final android.widget.ImageView manageAppsUserImg;
    @NonNull
    public final android.widget.TextView manageAppsUserTxt;
    @NonNull
    public final android.widget.ProgressBar manageProgress;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView manageRecycler;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView manageRecyclerSelected;
    @NonNull
    public final android.widget.SearchView searchView;
    @NonNull
    public final android.widget.ImageButton timeCategory;
    /**
     * The layout root; it is declared last among the fields but passed fifth in the constructor.
     */
    @NonNull
    public final android.widget.RelativeLayout rootLayout;

    /**
     * localFieldCount is the number of observable fields the base tracks, and the subclass passes
     * 0. Argument order must match the subclass casts exactly, because several parameters share a
     * type and would be silently swapped.
     */
    protected ManageAppsBinding(Object bindingComponent, View root, int localFieldCount
        , android.widget.ImageButton addCategory
        , android.widget.Button btnAppSetupDone
        , android.widget.LinearLayout categoryFlyoutItemRoot
        , android.widget.RelativeLayout categoryFlyoutRoot
        , android.widget.RelativeLayout rootLayout
        , android.widget.ImageButton editCategory
        , androidx.appcompat.widget.Toolbar mainToolbar
        , android.widget.FrameLayout mainToolbarVg
        , android.widget.LinearLayout manageAppsTopBarButtons
        , android.widget.LinearLayout manageAppsUser
        , android.widget.ImageView manageAppsUserImg
        , android.widget.TextView manageAppsUserTxt
        , android.widget.ProgressBar manageProgress
        , androidx.recyclerview.widget.RecyclerView manageRecycler
        , androidx.recyclerview.widget.RecyclerView manageRecyclerSelected
        , android.widget.SearchView searchView
        , android.widget.ImageButton timeCategory
    ) {
        // The base records the component and root and sizes its per-field listener storage from
        // localFieldCount.
        super(bindingComponent, root, localFieldCount);
        this.addCategory = addCategory;
        this.btnAppSetupDone = btnAppSetupDone;
        this.categoryFlyoutItemRoot = categoryFlyoutItemRoot;
        this.categoryFlyoutRoot = categoryFlyoutRoot;
        this.rootLayout = rootLayout;
        this.editCategory = editCategory;
        this.mainToolbar = mainToolbar;
        this.mainToolbarVg = mainToolbarVg;
        this.manageAppsTopBarButtons = manageAppsTopBarButtons;
        this.manageAppsUser = manageAppsUser;
        this.manageAppsUserImg = manageAppsUserImg;
        this.manageAppsUserTxt = manageAppsUserTxt;
        this.manageProgress = manageProgress;
        this.manageRecycler = manageRecycler;
        this.manageRecyclerSelected = manageRecyclerSelected;
        this.searchView = searchView;
        this.timeCategory = timeCategory;
    }
    /**
     * The implementation decides whether setting the activity marks anything dirty or triggers a
     * rebind.
     */
    public abstract void setActivity(@Nullable com.dalnolor.zentaza.activities.manage.ManageAppsActivity Activity);
}

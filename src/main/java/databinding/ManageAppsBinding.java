/*
 * Declares the bindable view references of the manage-apps screen and its activity variable,
 * leaving the binding logic to a subclass. The subclass constructor resolves most views from its
 * mapped array and passes them in. Two more views are looked up by id from the root here. The
 * subclass also supplies setActivity, which stores the activity in mActivity.
 */
package databinding;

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

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.dalnolor.zentaza.activities.manage.ManageAppsActivity;

public abstract class ManageAppsBinding extends ViewDataBinding {

    /**
     * Each field is final and set once in the constructor, so the view it holds cannot be swapped
     * after construction.
     */
    public final ImageButton addCategoryButton;
    public final HorizontalScrollView appActionButtonsScroll;
    public final MaterialButton appAutoApproveButton;
    public final MaterialButton appFilterButton;
    public final MaterialButton appSortButton;
    public final RelativeLayout manageAppsRoot;
    public final Button doneButton;
    public final LinearLayout categoryFlyoutItemRoot;
    public final RelativeLayout categoryFlyoutRoot;
    public final RelativeLayout containerLayout;
    public final ImageButton editCategoryButton;
    public final Toolbar mainToolbar;
    public final FrameLayout mainToolbarContainer;
    public final LinearLayout manageAppsTopBarButtons;
    public final LinearLayout manageAppsUserLayout;
    public final ImageView manageAppsUserImage;
    public final TextView manageAppsUserText;
    public final ProgressBar manageProgress;
    public final RecyclerView manageRecycler;
    public final RecyclerView manageRecyclerSelected;
    public final SearchView searchView;
    public final ImageButton timeCategoryButton;
    /**
     * These two are not constructor parameters; they are found by id under the root and stay null
     * if the layout has no view with that id.
     */
    public final TextView onboardingHint;
    public final View contentView;

    /**
     * In the shown subclass setActivity writes here, and its executeBindings does not read the
     * value.
     */
    protected ManageAppsActivity mActivity;

    /**
     * The view parameters arrive in a fixed order that the subclass's casts must match. Parameters
     * of the same type, such as the three MaterialButton ones, would take each other's views with
     * no error if reordered.
     */
    protected ManageAppsBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ImageButton addCategoryButton
            , HorizontalScrollView appActionButtonsScroll
            , MaterialButton appAutoApproveButton
            , MaterialButton appFilterButton
            , MaterialButton appSortButton
            , RelativeLayout manageAppsRoot
            , Button doneButton
            , LinearLayout categoryFlyoutItemRoot
            , RelativeLayout categoryFlyoutRoot
            , RelativeLayout containerLayout
            , ImageButton editCategoryButton
            , Toolbar mainToolbar
            , FrameLayout mainToolbarContainer
            , LinearLayout manageAppsTopBarButtons
            , LinearLayout manageAppsUserLayout
            , ImageView manageAppsUserImage
            , TextView manageAppsUserText
            , ProgressBar manageProgress
            , RecyclerView manageRecycler
            , RecyclerView manageRecyclerSelected
            , SearchView searchView
            , ImageButton timeCategoryButton
    ) {
        // The superclass is set up first with the root and field count, then each view field is
        // assigned in parameter order.
        super(_bindingComponent, _root, _localFieldCount);
        this.addCategoryButton = addCategoryButton;
        this.appActionButtonsScroll = appActionButtonsScroll;
        this.appAutoApproveButton = appAutoApproveButton;
        this.appFilterButton = appFilterButton;
        this.appSortButton = appSortButton;
        this.manageAppsRoot = manageAppsRoot;
        this.doneButton = doneButton;
        this.categoryFlyoutItemRoot = categoryFlyoutItemRoot;
        this.categoryFlyoutRoot = categoryFlyoutRoot;
        this.containerLayout = containerLayout;
        this.editCategoryButton = editCategoryButton;
        this.mainToolbar = mainToolbar;
        this.mainToolbarContainer = mainToolbarContainer;
        this.manageAppsTopBarButtons = manageAppsTopBarButtons;
        this.manageAppsUserLayout = manageAppsUserLayout;
        this.manageAppsUserImage = manageAppsUserImage;
        this.manageAppsUserText = manageAppsUserText;
        this.manageProgress = manageProgress;
        this.manageRecycler = manageRecycler;
        this.manageRecyclerSelected = manageRecyclerSelected;
        this.searchView = searchView;
        this.timeCategoryButton = timeCategoryButton;
        // findViewById searches the root and all its descendants and returns the first match, or
        // null when none exists.
        this.onboardingHint = _root.findViewById(com.dalnolor.zentaza.R.id.manage_apps_onboarding_hint);
        this.contentView = _root.findViewById(com.dalnolor.zentaza.R.id.manage_apps_content);
    }

    /**
     * Receives the activity for this layout; null is accepted.
     */
    public abstract void setActivity(@Nullable ManageAppsActivity Activity);
}

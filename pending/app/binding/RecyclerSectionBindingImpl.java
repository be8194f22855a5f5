/*
 * Binds a TaskListViewModel to a section that either plays an animation with its title or shows
 * the item list, and that shows the selected user through the icon and subtitle. Two LiveData
 * slots are watched: slot 0 holds the selected user and sets bit 0x1, and slot 1 holds the
 * empty-state flag and sets 0x2. setViewModel sets 0x4 and invalidateAll sets 0x8. executeBindings
 * clears the mask under the lock and redraws only the views whose inputs changed.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.airbnb.lottie.LottieAnimationView;

import app.tasklist.TaskListViewModel;
import app.data.ZentaZaUser;
import app.tasks.BindingIds;
import app.tasks.ViewIds;

import dalnolor.tasks.ViewBindingsKt;

public class RecyclerSectionBindingImpl extends RecyclerSectionBinding {
  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // badgeView and contentLayout have no bound expression, so they are found by id and placed in
    // slots 6 and 7; the other six slots hold bound views.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(ViewIds.badgeView, 6);
    sViewsWithIds.put(ViewIds.contentLayout, 7);
  }
  // views
  @NonNull
  private final ConstraintLayout rootLayout;
  @NonNull
  private final LottieAnimationView animationView;

  public RecyclerSectionBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
  }
  private RecyclerSectionBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // 2 is the number of LiveData slots, matching the two cases of onFieldChange.
    super(bindingComponent, root, 2
        , (android.widget.TextView) bindings[4]
        , (androidx.recyclerview.widget.RecyclerView) bindings[5]
        , (android.widget.LinearLayout) bindings[7]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[6]
        );
    // The root and the animation view are bound but not exposed, so this class keeps them
    // privately. badgeView and contentLayout are not cleared because they were found by id.
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.animationView = (com.airbnb.lottie.LottieAnimationView) bindings[3];
    this.animationView.setTag(null);
    this.titleView.setTag(null);
    this.itemsList.setTag(null);
    this.iconView.setTag(null);
    this.subtitleView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // 0x8 lies inside both 0xd and 0xe, so a full invalidation rebinds everything; the
      // constructor calls this to schedule the first pass.
      bindings = 0x8L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (bindings != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    if (BindingIds.model == variableId) {
      setViewModel((TaskListViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setViewModel(@Nullable TaskListViewModel ViewModel) {
    this.viewModel = ViewModel;
    synchronized(this) {
      // 0x4 also lies inside both tests, so a new model re-registers both LiveData.
      bindings |= 0x4L;
    }
    notifyPropertyChanged(BindingIds.model);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Returning true from a slot handler lets the base class schedule a rebind; unknown slots
    // return false.
    switch (localFieldId) {
      case 0 :
        return onChangeStatusObservable((androidx.lifecycle.LiveData<ZentaZaUser>) object, fieldId);
      case 1 :
        return onChangeEnabledObservable((androidx.lifecycle.LiveData<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeStatusObservable(LiveData<ZentaZaUser> Status, int fieldId) {
    // Only a change reported as BindingIds.value marks the user bit; other field ids are ignored.
    if (fieldId == BindingIds.value) {
      synchronized(this) {
        bindings |= 0x1L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeEnabledObservable(LiveData<Boolean> Enabled, int fieldId) {
    if (fieldId == BindingIds.value) {
      synchronized(this) {
        bindings |= 0x2L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = bindings;
      bindings = 0;
    }
    int animationViewVisibleGone = 0;
    int itemsListGoneVisible = 0;
    ZentaZaUser statusValue = null;
    java.lang.Boolean enabledValue = null;
    final TaskListViewModel viewModel = this.viewModel;

    if ((dirtyFlags & 0xfL) != 0) {


        if ((dirtyFlags & 0xdL) != 0) {
            LiveData<ZentaZaUser> status = null;
            if (viewModel != null) {
                status = viewModel.getSelectedUser();
            }
            // Registering slot 0 with the model's current LiveData moves the observer to it. With
            // no model, null is registered, so the old LiveData stops notifying.
            updateLiveDataRegistration(0, status);

            if (status != null) {
                statusValue = status.getValue();
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            LiveData<Boolean> enabled = null;
            if (viewModel != null) {
                enabled = viewModel.getEmptyState();
            }
            updateLiveDataRegistration(1, enabled);

            if (enabled != null) {
                enabledValue = enabled.getValue();
            }
            // safeUnbox turns a null Boolean into false, so an unset or missing empty state counts
            // as false and the list is shown.
            boolean enabledGetBoolean = ViewDataBinding.safeUnbox(enabledValue);
            if((dirtyFlags & 0xeL) != 0) {
                if(enabledGetBoolean) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x10L;
                }
            }

            // the animation and title show when the flag is set, the list otherwise
            animationViewVisibleGone = enabledGetBoolean ? View.VISIBLE : View.GONE;
            itemsListGoneVisible = enabledGetBoolean ? View.GONE : View.VISIBLE;
        }
    }
    // Example: an empty state of true makes the animation and title VISIBLE and the list GONE;
    // false or null gives the reverse.
    if ((dirtyFlags & 0xeL) != 0) {
        this.animationView.setVisibility(animationViewVisibleGone);
        this.titleView.setVisibility(animationViewVisibleGone);
        this.itemsList.setVisibility(itemsListGoneVisible);
    }
    if ((dirtyFlags & 0xdL) != 0) {
        // statusValue may be null when there is no model or no user yet, and both adapters are
        // still called with it.
        ViewBindingsKt.loadImage(this.iconView, statusValue);
        ViewBindingsKt.setTextValue(this.subtitleView, statusValue);
    }
  }
  // dirty flag
  private  long bindings = -1;
}

/*
 * Binds the main screen's views to a TasksViewModel. It finds the inflated views, observes six
 * LiveData values from the view model, and pushes their current values into label text, view
 * visibility, the user image and the first card. Change notices and setViewModel only set bits in
 * dirtyFlags under the object lock and ask for a rebind. executeBindings later takes and clears
 * those bits in one step. It then re-reads each LiveData, and moves its observer, only when the
 * bits that feed it are set, and writes to a view only when one of that view's input bits is set.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import app.BR;
import app.R;
import model.User;
import app.tasks.screen.TasksViewModel;
import app.tasks.TaskViewBindingsKt;

/**
 * The field slot count of 6 passed to the base class matches the six LiveData slots 0-5 that
 * executeBindings registers and onFieldChange dispatches.
 */
public class MainScreenBinding extends TabsPagerBinding {
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // These views have ids but no bound expressions, and they take slots 12-15 of the 16-entry
        // bindings array; slots 0-11 are the bound views that mapBindings finds through the
        // layout's binding tags.
        sViewsWithIds.put(R.id.caption, 12);
        sViewsWithIds.put(R.id.container, 13);
        sViewsWithIds.put(R.id.icon_button, 14);
        sViewsWithIds.put(R.id.button, 15);
    }

    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;
    @NonNull
    private final android.widget.TextView primaryLabel;
    @NonNull
    private final android.widget.TextView secondaryLabel;
    @NonNull
    private final android.widget.TextView tertiaryLabel;
    // 0x1-0x20: observed LiveData fields 0-5, 0x40: view model, 0x80: full rebind
    private long dirtyFlags = -1L;

    /**
     * mapBindings walks the root's view tree into a 16-slot array, and the private constructor
     * then casts it slot by slot, so the slot numbers must match the layout.
     */
    public MainScreenBinding(@NonNull androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, androidx.databinding.ViewDataBinding.mapBindings(bindingComponent,
                root, 16, sIncludes, sViewsWithIds));
    }

    private MainScreenBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 6
                , (android.widget.Button) bindings[15]
                , (com.google.android.material.card.MaterialCardView) bindings[7]
                , (android.widget.ImageButton) bindings[14]
                , (com.google.android.material.card.MaterialCardView) bindings[3]
                , (com.google.android.material.tabs.TabLayout) bindings[10]
                , (android.widget.TextView) bindings[8]
                , (androidx.viewpager2.widget.ViewPager2) bindings[9]
                , (androidx.recyclerview.widget.RecyclerView) bindings[11]
                , (android.widget.LinearLayout) bindings[13]
                , (android.widget.ImageView) bindings[1]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[12]
        );

        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.primaryLabel = (android.widget.TextView) bindings[4];
        this.primaryLabel.setTag(null);
        this.secondaryLabel = (android.widget.TextView) bindings[5];
        this.secondaryLabel.setTag(null);
        this.tertiaryLabel = (android.widget.TextView) bindings[6];
        this.tertiaryLabel.setTag(null);
        this.addButton.setTag(null);
        this.secondCard.setTag(null);
        this.tabLayout.setTag(null);
        this.titleView.setTag(null);
        this.pager.setTag(null);
        this.bodyLayout.setTag(null);
        this.imageView.setTag(null);
        this.firstCard.setTag(null);

        // invalidateAll queues a first pass with the full-rebind bit set, so every branch runs and
        // the screen shows the view model's state as soon as bindings execute.
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Any set bit counts as pending, and the field starts at -1, so a new binding reports pending
     * work even before invalidateAll runs.
     */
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
            // This assigns rather than ORs, because 0x80 is in every mask in executeBindings and
            // so already implies every other bit.
            dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    /**
     * localFieldId is the slot given to updateLiveDataRegistration: 0 current user, 1 isLoading, 2
     * isPlaying, 3 getCanAddTask, 4 isTasksPresent, 5 isHidden. Returning true makes the base
     * class schedule a rebind, and unknown slots return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCurrentUser((LiveData<User>) object, fieldId);
            case 1 :
                return onChangeIsLoading((LiveData<Boolean>) object, fieldId);
            case 2 :
                return onChangeIsPlaying((MutableLiveData<Boolean>) object, fieldId);
            case 3 :
                return onChangeIsExpanded((LiveData<Boolean>) object, fieldId);
            case 4 :
                return onChangeIsEmpty((LiveData<Boolean>) object, fieldId);
            case 5 :
                return onChangeIsHidden((LiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeCurrentUser(LiveData<User> object, int fieldId) {
        // Only a whole-value change, reported as BR._all, marks the slot dirty; any other fieldId
        // returns false, so no rebind is requested.
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIsLoading(LiveData<Boolean> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIsPlaying(MutableLiveData<Boolean> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIsExpanded(LiveData<Boolean> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIsEmpty(LiveData<Boolean> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIsHidden(LiveData<Boolean> object, int fieldId) {
        if (fieldId == BR._all) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x40 is in every LiveData block's mask, so a new view model makes each LiveData be
     * fetched again and its observer moved to the new source.
     */
    @Override
    public void setViewModel(@Nullable TasksViewModel ViewModel) {
        this.viewModel = ViewModel;
        synchronized (this) {
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        // The flags are copied and zeroed in one locked step, so a change that arrives while the
        // views are updated sets a fresh bit and causes another pass instead of being wiped by
        // this one.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        TasksViewModel viewModel = this.viewModel;
        User viewModelCurrentUserLiveDataValue;
        int viewModelIsLoadingVisibility;
        String primaryLabelText;
        String secondaryLabelText;
        String tertiaryLabelText;
        int viewModelCanAddTaskVisibility;
        boolean viewModelIsHiddenValueNot;
        int viewModelIsHiddenVisibility;
        int viewModelIsHiddenGoneVisibility;

        // With no bit in 0xff set, every value takes its default, and all the view writes at the
        // end are skipped because their masks lie inside 0xff.
        if ((dirtyFlags & 0xffL) != 0) {
            // Worked case: a current-user change alone leaves 0x1, and 0x1 & 0xc1 is nonzero, so
            // only this block runs; the other values keep their defaults and their views are not
            // written.
            if ((dirtyFlags & 0xc1L) != 0) {
                LiveData<User> viewModelCurrentUserLiveData = null;
                if (viewModel != null) {
                    viewModelCurrentUserLiveData = viewModel.getCurrentUserLiveData();
                }
                // This moves the slot-0 observer to the LiveData just fetched; with a null view
                // model the LiveData is null and the user value stays null.
                updateLiveDataRegistration(0, viewModelCurrentUserLiveData);
                if (viewModelCurrentUserLiveData != null) {
                    viewModelCurrentUserLiveDataValue = viewModelCurrentUserLiveData.getValue();
                } else {
                    viewModelCurrentUserLiveDataValue = null;
                }
            } else {
                viewModelCurrentUserLiveDataValue = null;
            }

            if ((dirtyFlags & 0xc2L) != 0) {
                LiveData<Boolean> viewModelIsLoading = null;
                if (viewModel != null) {
                    viewModelIsLoading = viewModel.isLoading();
                }
                updateLiveDataRegistration(1, viewModelIsLoading);
                // safeUnbox turns a null Boolean into false, so a missing view model or an unset
                // value hides secondCard with GONE.
                boolean viewModelIsLoadingValue = ViewDataBinding.safeUnbox(viewModelIsLoading != null ? viewModelIsLoading.getValue() : null);
                if ((dirtyFlags & 0xc2L) != 0) {
                    dirtyFlags |= viewModelIsLoadingValue ? 0x200000L : 0x100000L;
                }
                viewModelIsLoadingVisibility = viewModelIsLoadingValue ? View.VISIBLE : View.GONE;
            } else {
                viewModelIsLoadingVisibility = View.VISIBLE;
            }

            if ((dirtyFlags & 0xc4L) != 0) {
                LiveData<Boolean> viewModelIsPlaying = null;
                if (viewModel != null) {
                    viewModelIsPlaying = viewModel.isPlaying();
                }
                updateLiveDataRegistration(2, viewModelIsPlaying);
                boolean viewModelIsPlayingValue = ViewDataBinding.safeUnbox(viewModelIsPlaying != null ? viewModelIsPlaying.getValue() : null);
                if ((dirtyFlags & 0xc4L) != 0) {
                    dirtyFlags |= viewModelIsPlayingValue ? 0x880800L : 0x440400L;
                }
                // isPlaying true picks the *_active string for all three labels, and false or null
                // picks *_inactive.
                primaryLabelText = ((viewModelIsPlayingValue) ? (primaryLabel.getResources().getString(R.string.primary_label_active)) : (primaryLabel.getResources().getString(R.string.primary_label_inactive)));
                tertiaryLabelText = ((viewModelIsPlayingValue) ? (tertiaryLabel.getResources().getString(R.string.tertiary_label_active)) : (tertiaryLabel.getResources().getString(R.string.tertiary_label_inactive)));
                secondaryLabelText = ((viewModelIsPlayingValue) ? (secondaryLabel.getResources().getString(R.string.secondary_label_active)) : (secondaryLabel.getResources().getString(R.string.secondary_label_inactive)));
            } else {
                primaryLabelText = null;
                secondaryLabelText = null;
                tertiaryLabelText = null;
            }

            if ((dirtyFlags & 0xc8L) != 0) {
                LiveData<Boolean> viewModelCanAddTask = null;
                if (viewModel != null) {
                    viewModelCanAddTask = viewModel.getCanAddTask();
                }
                updateLiveDataRegistration(3, viewModelCanAddTask);
                boolean viewModelCanAddTaskValue = ViewDataBinding.safeUnbox(viewModelCanAddTask != null ? viewModelCanAddTask.getValue() : null);
                if ((dirtyFlags & 0xc8L) != 0) {
                    dirtyFlags |= viewModelCanAddTaskValue ? 0x200L : 0x100L;
                }
                viewModelCanAddTaskVisibility = viewModelCanAddTaskValue ? View.VISIBLE : View.GONE;
            } else {
                viewModelCanAddTaskVisibility = View.VISIBLE;
            }

            // The mask includes slot 4 because the title visibility below depends on isHidden and
            // isTasksPresent together, so a tasks-present change must re-read isHidden as well.
            if ((dirtyFlags & 0xf0L) != 0) {
                LiveData<Boolean> viewModelIsHidden = null;
                if (viewModel != null) {
                    viewModelIsHidden = viewModel.isHidden();
                }
                updateLiveDataRegistration(5, viewModelIsHidden);
                boolean viewModelIsHiddenValue = ViewDataBinding.safeUnbox(viewModelIsHidden != null ? viewModelIsHidden.getValue() : null);
                if ((dirtyFlags & 0xe0L) != 0) {
                    dirtyFlags |= viewModelIsHiddenValue ? 0x2002000L : 0x1001000L;
                }
                viewModelIsHiddenValueNot = !viewModelIsHiddenValue;
                // Only the not-hidden outcome sets 0x20000, the bit checked before isTasksPresent
                // is fetched.
                if ((dirtyFlags & 0xf0L) != 0) {
                    if (!viewModelIsHiddenValue) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0xe0L) != 0) {
                    // The two visibilities are complementary: isHidden true shows tabLayout and
                    // pager and removes bodyLayout with GONE, and false or null does the reverse.
                    viewModelIsHiddenVisibility = viewModelIsHiddenValue ? View.VISIBLE : View.GONE;
                    viewModelIsHiddenGoneVisibility = viewModelIsHiddenValue ? View.GONE : View.VISIBLE;
                } else {
                    viewModelIsHiddenGoneVisibility = View.VISIBLE;
                    viewModelIsHiddenVisibility = View.VISIBLE;
                }
            } else {
                viewModelIsHiddenGoneVisibility = View.VISIBLE;
                viewModelIsHiddenValueNot = false;
                viewModelIsHiddenVisibility = View.VISIBLE;
            }
        } else {
            viewModelIsLoadingVisibility = View.VISIBLE;
            primaryLabelText = null;
            viewModelCurrentUserLiveDataValue = null;
            secondaryLabelText = null;
            tertiaryLabelText = null;
            viewModelCanAddTaskVisibility = View.VISIBLE;
            viewModelIsHiddenGoneVisibility = View.VISIBLE;
            viewModelIsHiddenValueNot = false;
            viewModelIsHiddenVisibility = View.VISIBLE;
        }

        // the task list is only observed while the hidden flag is false
        boolean viewModelIsTasksPresentValue;
        if ((dirtyFlags & 0x20000L) != 0) {
            LiveData<Boolean> viewModelIsTasksPresent = null;
            if (viewModel != null) {
                viewModelIsTasksPresent = viewModel.isTasksPresent();
            }
            updateLiveDataRegistration(4, viewModelIsTasksPresent);
            viewModelIsTasksPresentValue = ViewDataBinding.safeUnbox(viewModelIsTasksPresent != null ? viewModelIsTasksPresent.getValue() : null);
        } else {
            viewModelIsTasksPresentValue = false;
        }

        int titleViewVisibility;
        if ((dirtyFlags & 0xf0L) != 0) {
            // If isHidden is true, the value is forced to false and titleView is GONE; if isHidden
            // is false and isTasksPresent is true, the value stays true and titleView is VISIBLE.
            if (!viewModelIsHiddenValueNot) {
                viewModelIsTasksPresentValue = false;
            }
            if ((dirtyFlags & 0xf0L) != 0) {
                dirtyFlags |= viewModelIsTasksPresentValue ? 0x8000L : 0x4000L;
            }
            titleViewVisibility = viewModelIsTasksPresentValue ? View.VISIBLE : View.GONE;
        } else {
            titleViewVisibility = View.VISIBLE;
        }

        // Each write checks the same mask as its read block, so a value left at its default is
        // never written to a view.
        if ((dirtyFlags & 0xc4L) != 0) {
            TextViewBindingAdapter.setText(this.primaryLabel, primaryLabelText);
            TextViewBindingAdapter.setText(this.secondaryLabel, secondaryLabelText);
            TextViewBindingAdapter.setText(this.tertiaryLabel, tertiaryLabelText);
        }
        if ((dirtyFlags & 0xc8L) != 0) {
            this.addButton.setVisibility(viewModelCanAddTaskVisibility);
        }
        if ((dirtyFlags & 0xc2L) != 0) {
            this.secondCard.setVisibility(viewModelIsLoadingVisibility);
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            this.tabLayout.setVisibility(viewModelIsHiddenVisibility);
            this.pager.setVisibility(viewModelIsHiddenVisibility);
            this.bodyLayout.setVisibility(viewModelIsHiddenGoneVisibility);
        }
        if ((dirtyFlags & 0xf0L) != 0) {
            this.titleView.setVisibility(titleViewVisibility);
        }
        // Both helpers receive the current user value, which is null when there is no view model
        // or the LiveData holds nothing.
        if ((dirtyFlags & 0xc1L) != 0) {
            TaskViewBindingsKt.loadImage(this.imageView, viewModelCurrentUserLiveDataValue);
            TaskViewBindingsKt.setTitleText(this.firstCard, viewModelCurrentUserLiveDataValue);
        }
    }
}

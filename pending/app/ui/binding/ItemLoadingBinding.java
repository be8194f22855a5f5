/*
 * Binds a TasksViewModel's eight LiveData values to the views of a loading item layout, using a
 * bit mask of dirty flags so that only changed views are redrawn. Each LiveData has a slot index
 * from 0 to 7 and its own dirty bit (slot 0 is 0x1, slot 7 is 0x80); 0x100 marks a new view model
 * and 0x200 a full invalidation. Setters and LiveData callbacks only set bits and request a
 * rebind. executeBindings later takes and clears the mask, re-registers observers for the groups
 * it touches, reads the current values and pushes them to the views. With a null view model every
 * group reads null, zero or false.
 */
package app.ui.binding;

import android.content.res.Resources;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import app.BR;
import app.StringResIds;
import app.ViewIds;
import app.tasks.TaskViewBindingsKt;
import app.tasks2.UserProfile;
import app.tasks3.TasksViewModel;

public class ItemLoadingBinding extends BindingBase  {

    /**
     * No included layouts, so the 17 slots are filled only from this layout's own views.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression, keyed by id to their slot in the bindings
     * array (slots 12 to 16 here).
     */
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(ViewIds.footerText, 12);
        sViewsWithIds.put(ViewIds.contentLayout, 13);
        sViewsWithIds.put(ViewIds.footerLayout, 14);
        sViewsWithIds.put(ViewIds.headerLayout, 15);
        sViewsWithIds.put(ViewIds.itemsList, 16);
    }
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    private final TextView titleView;
    @NonNull
    private final TextView subtitleView;
    @NonNull
    private final ProgressBar progressBar;
    @NonNull
    private final LottieAnimationView lottieView;

    public ItemLoadingBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the inflated tree once and returns 17 views by slot; the private
        // constructor casts each slot to a fixed view type, so these slot numbers must match the
        // layout.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private ItemLoadingBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 8 is the count of local observable fields and matches the LiveData slots 0 to 7 that
        // executeBindings registers; the other slots go to BindingBase in the order its
        // constructor takes them.
        super(bindingComponent, root, 8
            , (LinearLayout) bindings[15]
            , (TextView) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[10]
            , (RecyclerView) bindings[16]
            , (RecyclerView) bindings[11]
            , (LinearLayout) bindings[13]
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            , (LinearLayout) bindings[5]
            , (LinearLayout) bindings[14]
            , (TextView) bindings[12]
            );
        this.rootView = (ConstraintLayout) bindings[0];
        // Each tag is cleared once mapBindings has used it to find the view, so no binding marker
        // is left on the views.
        this.rootView.setTag(null);
        this.titleView = (TextView) bindings[6];
        this.titleView.setTag(null);
        this.subtitleView = (TextView) bindings[7];
        this.subtitleView.setTag(null);
        this.progressBar = (ProgressBar) bindings[8];
        this.progressBar.setTag(null);
        this.lottieView = (LottieAnimationView) bindings[9];
        this.lottieView.setTag(null);
        this.summaryView.setTag(null);
        this.statusView.setTag(null);
        this.labelView.setTag(null);
        this.recyclerView.setTag(null);
        this.imageView.setTag(null);
        this.emptyView.setTag(null);
        this.completionView.setTag(null);
        // setRootTag ties the root view to this binding, and invalidateAll schedules the first
        // full bind, so the views are filled before any setter is called.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // This assigns instead of OR-ing because 0x200 is inside every group mask in
                // executeBindings, so it alone already refreshes every view.
                mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including the view model and full-refresh bits; the
            // read holds the same lock the writers use.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void setViewModel(TasksViewModel ViewModel) {
        // Bit 0x100 is inside every group mask, so a new view model makes the next bind fetch all
        // eight LiveData objects again and move each observer over to them.
        this.viewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateLiveDataRegistration in executeBindings,
        // so each case's cast matches the LiveData registered in that slot; unknown slots return
        // false and schedule nothing.
        switch (localFieldId) {
            case 0 :
                return onChangeTitleText((LiveData<String>) object, fieldId);
            case 1 :
                return onChangeSubtitleText((LiveData<String>) object, fieldId);
            case 2 :
                return onChangeItem((LiveData<UserProfile>) object, fieldId);
            case 3 :
                return onChangeProgress((LiveData<Integer>) object, fieldId);
            case 4 :
                return onChangeLabelText((LiveData<String>) object, fieldId);
            case 5 :
                return onChangeHasChanged((LiveData<Boolean>) object, fieldId);
            case 6 :
                return onChangeCheckedFlag((LiveData<Boolean>) object, fieldId);
            case 7 :
                return onChangeIconText((LiveData<String>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeTitleText(LiveData<String> ViewModelTitleText, int fieldId) {
        // A LiveData change arrives with fieldId BR._all; only then is the slot's bit set and true
        // returned, which lets the base class request a rebind. Any other field id is ignored.
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSubtitleText(LiveData<String> ViewModelSubtitleText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 drives both the image and the user name, which are always set together from the same
     * UserProfile value.
     */
    private boolean onChangeItem(LiveData<UserProfile> ViewModelItem, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeProgress(LiveData<Integer> ViewModelProgress, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLabelText(LiveData<String> ViewModelLabelText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x20 lies inside both the 0x320 and 0x360 masks, so a hasChanged update refreshes the
     * label text and also the animation's visibility.
     */
    private boolean onChangeHasChanged(LiveData<Boolean> ViewModelHasChanged, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x40 lies inside 0x340 and 0x360, so a checkedFlag update changes the three
     * visibility-driven views and the animation.
     */
    private boolean onChangeCheckedFlag(LiveData<Boolean> ViewModelCheckedFlag, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIconText(LiveData<String> ViewModelIconText, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The mask is copied and cleared under the lock before any view work, so a change that
        // arrives during binding sets a fresh bit and schedules another pass instead of being
        // lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Reading the field once keeps every group in this pass on the same view model even if
        // setViewModel runs meanwhile.
        TasksViewModel viewModel = this.viewModel;
        String viewModelIconTextGetValue = null;
        LiveData<Boolean> viewModelHasChanged = null;
        String viewModelTitleTextGetValue;
        String viewModelSubtitleTextGetValue;
        int viewModelProgressGetValue;
        String viewModelLabelTextGetValue;
        Boolean viewModelHasChangedGetValue;
        String hasChangedText;
        boolean viewModelCheckedFlagGetValue;
        int checkedVisibility;
        UserProfile viewModelItemGetValue;
        int uncheckedVisibility;

        // 0x3ff covers the eight slot bits plus the view model and full-refresh bits; when none of
        // them is set, every value falls to its empty default below.
        if ((dirtyFlags & 0x3ffL) != 0L) {
            if ((dirtyFlags & 0x301L) != 0L) {
                LiveData<String> viewModelTitleText;
                if (viewModel != null) {
                    viewModelTitleText = viewModel.getTitleText();
                } else {
                    viewModelTitleText = null;
                }
                // Registering slot 0 with the current LiveData replaces any observer on an earlier
                // one; passing null when there is no view model leaves the slot unobserved.
                updateLiveDataRegistration(0, viewModelTitleText);
                if (viewModelTitleText != null) {
                    viewModelTitleTextGetValue = viewModelTitleText.getValue();
                } else {
                    viewModelTitleTextGetValue = null;
                }
            } else {
                viewModelTitleTextGetValue = null;
            }
            if ((dirtyFlags & 0x302L) != 0L) {
                LiveData<String> viewModelSubtitleText;
                if (viewModel != null) {
                    viewModelSubtitleText = viewModel.getSubtitleText();
                } else {
                    viewModelSubtitleText = null;
                }
                updateLiveDataRegistration(1, viewModelSubtitleText);
                if (viewModelSubtitleText != null) {
                    viewModelSubtitleTextGetValue = viewModelSubtitleText.getValue();
                } else {
                    viewModelSubtitleTextGetValue = null;
                }
            } else {
                viewModelSubtitleTextGetValue = null;
            }
            if ((dirtyFlags & 0x304L) != 0L) {
                LiveData<UserProfile> viewModelItem;
                if (viewModel != null) {
                    viewModelItem = viewModel.getItem();
                } else {
                    viewModelItem = null;
                }
                updateLiveDataRegistration(2, viewModelItem);
                if (viewModelItem != null) {
                    viewModelItemGetValue = viewModelItem.getValue();
                } else {
                    viewModelItemGetValue = null;
                }
            } else {
                viewModelItemGetValue = null;
            }
            if ((dirtyFlags & 0x308L) != 0L) {
                LiveData<Integer> viewModelProgress;
                if (viewModel != null) {
                    viewModelProgress = viewModel.getProgress();
                } else {
                    viewModelProgress = null;
                }
                updateLiveDataRegistration(3, viewModelProgress);
                // safeUnbox turns a missing or null Integer into 0, so the bar shows 0 until
                // progress is posted.
                viewModelProgressGetValue = ViewDataBinding.safeUnbox(viewModelProgress != null ? viewModelProgress.getValue() : null);
            } else {
                viewModelProgressGetValue = 0;
            }
            if ((dirtyFlags & 0x310L) != 0L) {
                LiveData<String> viewModelLabelText;
                if (viewModel != null) {
                    viewModelLabelText = viewModel.getLabelText();
                } else {
                    viewModelLabelText = null;
                }
                updateLiveDataRegistration(4, viewModelLabelText);
                if (viewModelLabelText != null) {
                    viewModelLabelTextGetValue = viewModelLabelText.getValue();
                } else {
                    viewModelLabelTextGetValue = null;
                }
            } else {
                viewModelLabelTextGetValue = null;
            }
            long hasChangedDirty = dirtyFlags & 0x320L;
            if (hasChangedDirty != 0L) {
                if (viewModel != null) {
                    viewModelHasChanged = viewModel.getHasChanged();
                } else {
                    viewModelHasChanged = null;
                }
                updateLiveDataRegistration(5, viewModelHasChanged);
                if (viewModelHasChanged != null) {
                    viewModelHasChangedGetValue = viewModelHasChanged.getValue();
                } else {
                    viewModelHasChangedGetValue = null;
                }
                // A null or missing value unboxes to false, so the label shows the unchanged
                // string; posting true switches it to the changed string from the label view's
                // resources.
                boolean hasChangedValue = ViewDataBinding.safeUnbox(viewModelHasChangedGetValue);
                if (hasChangedDirty != 0L) {
                    if (hasChangedValue) {
                        dirtyFlags |= 0x20000L;
                    } else {
                        dirtyFlags |= 0x10000L;
                    }
                }
                Resources resources;
                int stringId;
                if (hasChangedValue) {
                    resources = labelView.getResources();
                    stringId = StringResIds.changed;
                } else {
                    resources = labelView.getResources();
                    stringId = StringResIds.unchanged;
                }
                hasChangedText = resources.getString(stringId);
            } else {
                hasChangedText = null;
                viewModelHasChanged = null;
                viewModelHasChangedGetValue = null;
            }
            // The checked group also reruns on bit 0x20 because the animation's visibility depends
            // on hasChanged too; the view visibilities are computed only when 0x40 or a refresh
            // bit is set.
            if ((dirtyFlags & 0x360L) != 0L) {
                LiveData<Boolean> viewModelCheckedFlag;
                if (viewModel != null) {
                    viewModelCheckedFlag = viewModel.getCheckedFlag();
                } else {
                    viewModelCheckedFlag = null;
                }
                updateLiveDataRegistration(6, viewModelCheckedFlag);
                viewModelCheckedFlagGetValue = ViewDataBinding.safeUnbox(viewModelCheckedFlag != null ? viewModelCheckedFlag.getValue() : null);
                if ((dirtyFlags & 0x340L) != 0L) {
                    dirtyFlags |= viewModelCheckedFlagGetValue ? 10240L : 5120L;
                }
                if ((dirtyFlags & 0x360L) != 0L) {
                    if (viewModelCheckedFlagGetValue) {
                        // Bit 0x80000 records that the flag is true in this pass, the only case in
                        // which the animation block below reads hasChanged.
                        dirtyFlags |= 0x80000L;
                    } else {
                        dirtyFlags |= 0x40000L;
                    }
                }
                if ((dirtyFlags & 0x340L) != 0L) {
                    // Example: checked true makes the label VISIBLE and the list and completion
                    // views GONE, and false swaps them. Outside the 0x340 case both stay 0 and are
                    // never applied.
                    checkedVisibility = viewModelCheckedFlagGetValue ? View.VISIBLE : View.GONE;
                    if (viewModelCheckedFlagGetValue) {
                        uncheckedVisibility = View.GONE;
                    } else {
                        uncheckedVisibility = View.VISIBLE;
                    }
                } else {
                    checkedVisibility = 0;
                    uncheckedVisibility = 0;
                }
            } else {
                viewModelCheckedFlagGetValue = false;
                checkedVisibility = 0;
                uncheckedVisibility = 0;
            }
            if ((dirtyFlags & 0x380L) != 0L) {
                LiveData<String> viewModelIconText;
                if (viewModel != null) {
                    viewModelIconText = viewModel.getIconText();
                } else {
                    viewModelIconText = null;
                }
                updateLiveDataRegistration(7, viewModelIconText);
                if (viewModelIconText != null) {
                    // The value was set to null where it was declared, so a missing LiveData
                    // leaves the subtitle text null.
                    viewModelIconTextGetValue = viewModelIconText.getValue();
                }
            }
        } else {
            viewModelIconTextGetValue = null;
            viewModelSubtitleTextGetValue = null;
            viewModelTitleTextGetValue = null;
            viewModelLabelTextGetValue = null;
            hasChangedText = null;
            viewModelItemGetValue = null;
            viewModelHasChangedGetValue = null;
            viewModelProgressGetValue = 0;
            viewModelCheckedFlagGetValue = false;
            checkedVisibility = 0;
            uncheckedVisibility = 0;
        }
        // the animation is shown only while checked and not changed
        boolean showLottie;
        if ((dirtyFlags & 0x80000L) != 0L) {
            // hasChanged is fetched and slot 5 registered again here because the hasChanged group
            // above is skipped when only 0x40 is dirty; with no view model this falls back to the
            // values read earlier.
            LiveData<Boolean> viewModelHasChanged1 = viewModel != null ? viewModel.getHasChanged() : viewModelHasChanged;
            updateLiveDataRegistration(5, viewModelHasChanged1);
            boolean hasChangedValue = ViewDataBinding.safeUnbox(viewModelHasChanged1 != null ? viewModelHasChanged1.getValue() : viewModelHasChangedGetValue);
            if ((dirtyFlags & 0x320L) != 0L) {
                if (hasChangedValue) {
                    dirtyFlags |= 0x20000L;
                } else {
                    dirtyFlags |= 0x10000L;
                }
            }
            showLottie = !hasChangedValue;
        } else {
            showLottie = false;
        }
        long checkedDirty = dirtyFlags & 0x360L;
        int lottieVisibility;
        // Traces: checked true and hasChanged false give VISIBLE; checked true and hasChanged true
        // give GONE; checked false forces GONE without reading hasChanged.
        if (checkedDirty != 0L) {
            if (!viewModelCheckedFlagGetValue) {
                showLottie = false;
            }
            if (checkedDirty != 0L) {
                dirtyFlags |= showLottie ? 32768L : 16384L;
            }
            lottieVisibility = showLottie ? View.VISIBLE : View.GONE;
        } else {
            lottieVisibility = 0;
        }

        // Each view is written only when its group bit or a refresh bit is set. The label text
        // goes to titleView, the icon text to subtitleView, the title text to summaryView and the
        // subtitle text to statusView.
        if ((dirtyFlags & 0x310L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.titleView, viewModelLabelTextGetValue);
        }
        if ((dirtyFlags & 0x380L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleView, viewModelIconTextGetValue);
        }
        if ((dirtyFlags & 0x308L) != 0L) {
            this.progressBar.setProgress(viewModelProgressGetValue);
        }
        if ((dirtyFlags & 0x360L) != 0L) {
            this.lottieView.setVisibility(lottieVisibility);
        }
        if ((dirtyFlags & 0x301L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.summaryView, viewModelTitleTextGetValue);
        }
        if ((dirtyFlags & 0x302L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.statusView, viewModelSubtitleTextGetValue);
        }
        if ((dirtyFlags & 0x320L) != 0L) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelView, hasChangedText);
        }
        // These three change together, so labelView is shown exactly when recyclerView and
        // completionView are hidden.
        if ((dirtyFlags & 0x340L) != 0L) {
            this.labelView.setVisibility(checkedVisibility);
            this.recyclerView.setVisibility(uncheckedVisibility);
            this.completionView.setVisibility(uncheckedVisibility);
        }
        if ((dirtyFlags & 0x304L) != 0L) {
            // Both adapters receive the same UserProfile, which is null when there is no view
            // model or the LiveData holds no value.
            TaskViewBindingsKt.setImageUrl(this.imageView, viewModelItemGetValue);
            TaskViewBindingsKt.setUserName(this.emptyView, viewModelItemGetValue);
        }
    }
    /**
     * Starts with every bit set, but the constructor's invalidateAll replaces it with 0x200 before
     * the first bind. Every read and write holds this binding's monitor.
     */
    private  long mDirtyFlags = 0xffffffffffffffffL;
}

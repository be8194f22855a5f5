/*
 * Binds a TabViewModel's LiveData values onto the tabs screen: loading shows the card, selected
 * switches three label texts, enabled swaps the tab views and the recycler list, enabled together
 * with flag shows the title, and item fills the icon and label. Five LiveData slots, 0 to 4,
 * report changes through onFieldChange. Each handler sets one dirty bit, from 0x1 for item to 0x10
 * for enabled. setViewModel sets 0x20 and invalidateAll sets 0x40. executeBindings tests each
 * group of views against a mask that combines its own bit with 0x20 and 0x40, then re-reads and
 * rewrites only the groups that match.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;

import dalnolor.tasks.ViewBindingsKt;
import app.data.User;
import app.tasks.BindingIds;
import app.tasks.StringIds;
import app.tasks.ViewIds;
import app.viewmodel.TabViewModel;

public class MainTabsBindingImpl extends MainTabsBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    // These four views are looked up by view id at the given binding indexes instead of by binding
    // tag. Because no tag was placed on them, the constructor does not clear theirs.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(ViewIds.subtitleText, 11);
    sViewsWithIds.put(ViewIds.tabContainer, 12);
    sViewsWithIds.put(ViewIds.menuButton, 13);
    sViewsWithIds.put(ViewIds.actionButton, 14);
  }

  // views
  @NonNull
  private final ConstraintLayout rootLayout;

  @NonNull
  private final TextView firstLabel;

  @NonNull
  private final TextView secondLabel;

  @NonNull
  private final TextView thirdLabel;

  /**
   * All bits start set, so a full binding pass is pending from construction.
   */
  private long mDirtyFlags = -1L;

  public MainTabsBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Fifteen slots: index 0 is the root, 1 to 10 hold tagged views, and 11 to 14 hold the views
    // found by id.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
  }

  private MainTabsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // A local field count of 5 reserves the five LiveData slots that executeBindings registers and
    // that onFieldChange handles by index.
    super(bindingComponent, root, 5
        , (android.widget.Button) bindings[14]
        , (android.widget.ImageButton) bindings[13]
        , (com.google.android.material.card.MaterialCardView) bindings[3]
        , (com.google.android.material.tabs.TabLayout) bindings[9]
        , (android.widget.TextView) bindings[7]
        , (androidx.viewpager2.widget.ViewPager2) bindings[8]
        , (androidx.recyclerview.widget.RecyclerView) bindings[10]
        , (android.widget.LinearLayout) bindings[12]
        , (android.widget.ImageView) bindings[1]
        , (android.widget.TextView) bindings[2]
        , (android.widget.TextView) bindings[11]
        );
    this.cardView.setTag(null);
    this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.firstLabel = (android.widget.TextView) bindings[4];
    this.firstLabel.setTag(null);
    this.secondLabel = (android.widget.TextView) bindings[5];
    this.secondLabel.setTag(null);
    this.tabLayout.setTag(null);
    this.thirdLabel = (android.widget.TextView) bindings[6];
    this.thirdLabel.setTag(null);
    this.titleText.setTag(null);
    this.viewPager.setTag(null);
    this.recyclerView.setTag(null);
    this.iconView.setTag(null);
    this.labelText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x40 is part of every mask in executeBindings, so one assignment makes the next pass
        // refresh every view group.
        mDirtyFlags = 0x40L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The slot index is the first argument given to updateLiveDataRegistration, so each case must
    // match the index used where that LiveData is registered. An unknown slot reports no change.
    switch (localFieldId) {
        case 0 :
            return onChangeViewModelItem((LiveData<User>) object, fieldId);
        case 1 :
            return onChangeViewModelFlag((LiveData<java.lang.Boolean>) object, fieldId);
        case 2 :
            return onChangeViewModelLoading((LiveData<java.lang.Boolean>) object, fieldId);
        case 3 :
            return onChangeViewModelSelected((LiveData<java.lang.Boolean>) object, fieldId);
        case 4 :
            return onChangeViewModelEnabled((LiveData<java.lang.Boolean>) object, fieldId);
    }
    return false;
  }

  private boolean onChangeViewModelItem(LiveData<User> ViewModelItem,
      int fieldId) {
    // Only a change notified with BindingIds.all counts. Returning true tells the base class to
    // schedule a rebind, and the bit limits that rebind to the views that depend on this value.
    if (fieldId == BindingIds.all) {
      synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelFlag(LiveData<java.lang.Boolean> ViewModelFlag,
      int fieldId) {
    if (fieldId == BindingIds.all) {
      synchronized(this) {
          mDirtyFlags |= 0x2L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelLoading(LiveData<java.lang.Boolean> ViewModelLoading,
      int fieldId) {
    if (fieldId == BindingIds.all) {
      synchronized(this) {
          mDirtyFlags |= 0x4L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelSelected(LiveData<java.lang.Boolean> ViewModelSelected,
      int fieldId) {
    if (fieldId == BindingIds.all) {
      synchronized(this) {
          mDirtyFlags |= 0x8L;
      }
      return true;
    }
    return false;
  }

  private boolean onChangeViewModelEnabled(LiveData<java.lang.Boolean> ViewModelEnabled,
      int fieldId) {
    if (fieldId == BindingIds.all) {
      synchronized(this) {
          mDirtyFlags |= 0x10L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void setViewModel(@Nullable TabViewModel ViewModel) {
    // Replacing the model sets 0x20, which every group mask includes. The next pass therefore
    // re-reads each LiveData from the new model and moves its registration over to it.
    this.viewModel = ViewModel;
    synchronized(this) {
        mDirtyFlags |= 0x20L;
    }
    notifyPropertyChanged(BindingIds.viewModel);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Copying and clearing the mask under the lock keeps changes that arrive during this pass
        // for the next pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    TabViewModel viewModel = this.viewModel;
    int gone = View.GONE;
    User viewModelItemValue;
    int cardViewVisibility;
    String secondLabelText;
    String firstLabelText;
    String thirdLabelText;
    boolean viewModelEnabledInverse;
    int recyclerViewVisibility;
    int tabLayoutVisibility;

    // 0x7f is the union of all seven low bits. If none is set, the else branch at the end gives
    // every computed value a neutral default.
    if ((dirtyFlags & 0x7fL) != 0) {
        // 0x61 is item, viewModel or invalidate. For example, a change to loading alone (0x4)
        // skips this block, so the icon and label are left as they are.
        if ((dirtyFlags & 0x61L) != 0) {
            // read viewModel.item
            LiveData<User> viewModelItem = viewModel != null ? viewModel.getItem() : null;
            // Registering the LiveData, or null when there is no model, in slot 0 is what routes
            // later item changes to onChangeViewModelItem.
            updateLiveDataRegistration(0, viewModelItem);
            // read viewModel.item.value
            viewModelItemValue = viewModelItem != null ? viewModelItem.getValue() : null;
        } else {
            viewModelItemValue = null;
        }
        if ((dirtyFlags & 0x64L) != 0) {
            // read viewModel.loading
            LiveData<java.lang.Boolean> viewModelLoading = viewModel != null ? viewModel.getLoading() : null;
            updateLiveDataRegistration(2, viewModelLoading);
            // read isTrue(viewModel.loading.value)
            boolean viewModelLoadingValue = ViewDataBinding.safeUnbox(viewModelLoading != null ? viewModelLoading.getValue() : null);
            if ((dirtyFlags & 0x64L) != 0) {
                if (viewModelLoadingValue) {
                        dirtyFlags |= 0x400000L;
                }
                else {
                        dirtyFlags |= 0x200000L;
                }
            }
            // read isTrue(viewModel.loading.value) ? View.VISIBLE : View.GONE
            cardViewVisibility = viewModelLoadingValue ? View.VISIBLE : View.GONE;
        } else {
            cardViewVisibility = 0;
        }
        // 0x68 is selected, viewModel or invalidate. All three label texts are chosen from the
        // same selected value, so they always switch together.
        if ((dirtyFlags & 0x68L) != 0) {
            // read viewModel.selected
            LiveData<java.lang.Boolean> viewModelSelected = viewModel != null ? viewModel.getSelected() : null;
            updateLiveDataRegistration(3, viewModelSelected);
            // read isTrue(viewModel.selected.value)
            boolean viewModelSelectedValue = ViewDataBinding.safeUnbox(viewModelSelected != null ? viewModelSelected.getValue() : null);
            if ((dirtyFlags & 0x68L) != 0) {
                if (viewModelSelectedValue) {
                        dirtyFlags |= 0x40500L;
                }
                else {
                        dirtyFlags |= 0x20280L;
                }
            }
            // read selected ? @string/second_label_enabled : @string/second_label_disabled
            secondLabelText = viewModelSelectedValue ? secondLabel.getResources().getString(StringIds.secondLabelEnabled) : secondLabel.getResources().getString(StringIds.secondLabelDisabled);
            // read selected ? @string/first_label_enabled : @string/first_label_disabled
            firstLabelText = viewModelSelectedValue ? firstLabel.getResources().getString(StringIds.firstLabelEnabled) : firstLabel.getResources().getString(StringIds.firstLabelDisabled);
            // read selected ? @string/third_label_enabled : @string/third_label_disabled
            thirdLabelText = viewModelSelectedValue ? thirdLabel.getResources().getString(StringIds.thirdLabelEnabled) : thirdLabel.getResources().getString(StringIds.thirdLabelDisabled);
        } else {
            secondLabelText = null;
            firstLabelText = null;
            thirdLabelText = null;
        }
        // 0x72 adds the flag bit 0x2 to the enabled group. A flag change by itself still re-reads
        // enabled here, because the title depends on both values.
        if ((dirtyFlags & 0x72L) != 0) {
            // read viewModel.enabled
            LiveData<java.lang.Boolean> viewModelEnabled = viewModel != null ? viewModel.getEnabled() : null;
            updateLiveDataRegistration(4, viewModelEnabled);
            // read isTrue(viewModel.enabled.value)
            boolean viewModelEnabledValue = ViewDataBinding.safeUnbox(viewModelEnabled != null ? viewModelEnabled.getValue() : null);
            // The narrower 0x70 test leaves out the flag bit, so a flag-only change does not reset
            // the tab or recycler visibility.
            if ((dirtyFlags & 0x70L) != 0) {
                if (viewModelEnabledValue) {
                        dirtyFlags |= 0x101000L;
                }
                else {
                        dirtyFlags |= 0x80800L;
                }
            }
            // read !enabled
            viewModelEnabledInverse = !viewModelEnabledValue;
            if ((dirtyFlags & 0x72L) != 0) {
                // Bit 0x10000, set only when enabled is false, is what the flag block below
                // checks. It decides whether the flag LiveData is read and observed on this pass.
                if (!viewModelEnabledValue) {
                        dirtyFlags |= 0x10000L;
                }
                else {
                        dirtyFlags |= 0x8000L;
                }
            }
            // The two visibilities are exact opposites. With enabled true, the tab layout and
            // pager show and the recycler is gone; with enabled false, the reverse.
            if ((dirtyFlags & 0x70L) != 0) {
                // read enabled ? View.GONE : View.VISIBLE
                recyclerViewVisibility = viewModelEnabledValue ? View.GONE : View.VISIBLE;
                // read enabled ? View.VISIBLE : View.GONE
                tabLayoutVisibility = viewModelEnabledValue ? View.VISIBLE : View.GONE;
            } else {
                recyclerViewVisibility = 0;
                tabLayoutVisibility = 0;
            }
        } else {
            recyclerViewVisibility = 0;
            viewModelEnabledInverse = false;
            tabLayoutVisibility = 0;
        }
    } else {
        // Nothing relevant is dirty, so the defaults below are never written, because every write
        // is guarded by the same masks.
        cardViewVisibility = 0;
        secondLabelText = null;
        viewModelItemValue = null;
        thirdLabelText = null;
        firstLabelText = null;
        recyclerViewVisibility = 0;
        viewModelEnabledInverse = false;
        tabLayoutVisibility = 0;
    }
    // the flag is only observed while the view model is not enabled
    boolean viewModelFlagValue;
    // With enabled true the flag is neither read nor registered in slot 1 on this pass, so its
    // value plays no part in the title.
    if ((dirtyFlags & 0x10000L) != 0) {
        // read viewModel.flag
        LiveData<java.lang.Boolean> viewModelFlag = viewModel != null ? viewModel.getFlag() : null;
        updateLiveDataRegistration(1, viewModelFlag);
        // read isTrue(viewModel.flag.value)
        viewModelFlagValue = ViewDataBinding.safeUnbox(viewModelFlag != null ? viewModelFlag.getValue() : null);
    } else {
        viewModelFlagValue = false;
    }
    // Captured after the high marker bits were OR-ed in. The 0x72 mask ignores those bits, so the
    // result depends only on the change bits.
    long titleDirtyFlags = dirtyFlags & 0x72L;
    int titleTextVisibility;
    if (titleDirtyFlags != 0) {
        // read !enabled && isTrue(viewModel.flag.value)
        if (!viewModelEnabledInverse) {
            viewModelFlagValue = false;
        }
        if (titleDirtyFlags != 0) {
            if (viewModelFlagValue) {
                    dirtyFlags |= 0x4000L;
            }
            else {
                    dirtyFlags |= 0x2000L;
            }
        }
        titleTextVisibility = viewModelFlagValue ? View.VISIBLE : gone;
    } else {
        titleTextVisibility = 0;
    }
    // batch finished
    if ((dirtyFlags & 0x68L) != 0) {
        TextViewBindingAdapter.setText(this.firstLabel, firstLabelText);
        TextViewBindingAdapter.setText(this.secondLabel, secondLabelText);
        TextViewBindingAdapter.setText(this.thirdLabel, thirdLabelText);
    }
    if ((dirtyFlags & 0x64L) != 0) {
        this.cardView.setVisibility(cardViewVisibility);
    }
    if ((dirtyFlags & 0x70L) != 0) {
        this.tabLayout.setVisibility(tabLayoutVisibility);
        this.viewPager.setVisibility(tabLayoutVisibility);
        this.recyclerView.setVisibility(recyclerViewVisibility);
    }
    if ((dirtyFlags & 0x72L) != 0) {
        this.titleText.setVisibility(titleTextVisibility);
    }
    // Both helpers receive the same User value, which is null when the model or its item value is
    // missing.
    if ((dirtyFlags & 0x61L) != 0) {
        ViewBindingsKt.loadImage(this.iconView, viewModelItemValue);
        ViewBindingsKt.setTextValue(this.labelText, viewModelItemValue);
    }
  }
}

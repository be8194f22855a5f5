/*
 * Binds a TaskDetailsViewModel to the details form, watching three of its LiveData strings and its
 * editing flag. setPermission and the three LiveData callbacks each set one bit in a shared mask
 * and request a rebind. executeBindings clears the mask and updates only the views whose inputs
 * are marked. The layout's 18 views sit in slots: 0 to 5 hold the root and the bound views, and 6
 * to 17 hold the views listed by id in sViewsWithIds.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.lifecycle.LiveData;

import app.adapters.TextBindingAdapter;
import app.tasks.BindingIds;
import app.tasks.ViewIds;

import com.dalnolor.zentaza.tasks.parent.details.TaskDetailsViewModel;

public class PermissionDetailsBindingImpl extends PermissionDetailsBinding {
  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Views with an id but no bound expression get fixed slots here; mapBindings finds them by id
    // so the constructor can hand them to the base class.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(ViewIds.startGuideline, 6);
    sViewsWithIds.put(ViewIds.endGuideline, 7);
    sViewsWithIds.put(ViewIds.titleLayout, 8);
    sViewsWithIds.put(ViewIds.subtitleLayout, 9);
    sViewsWithIds.put(ViewIds.activityLayout, 10);
    sViewsWithIds.put(ViewIds.activityInput, 11);
    sViewsWithIds.put(ViewIds.packageLayout, 12);
    sViewsWithIds.put(ViewIds.packageInput, 13);
    sViewsWithIds.put(ViewIds.descriptionLayout, 14);
    sViewsWithIds.put(ViewIds.activityLabel, 15);
    sViewsWithIds.put(ViewIds.packageLabel, 16);
    sViewsWithIds.put(ViewIds.cancelButton, 17);
  }
  // views
  @NonNull
  private final ScrollView scrollView;

  public PermissionDetailsBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // 18 is the slot count: the six bound views plus the twelve listed by id.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 18, sIncludes, sViewsWithIds));
  }
  private PermissionDetailsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // 3 is the number of LiveData slots used by updateLiveDataRegistration and onFieldChange: 0
    // for the title, 1 for the reward title and 2 for the reward value.
    super(bindingComponent, root, 3
        , (android.widget.AutoCompleteTextView) bindings[13]
        , (com.google.android.material.textfield.TextInputLayout) bindings[12]
        , (android.widget.AutoCompleteTextView) bindings[11]
        , (com.google.android.material.textfield.TextInputLayout) bindings[10]
        , (android.widget.Button) bindings[5]
        , (android.widget.Button) bindings[17]
        , (android.widget.TextView) bindings[16]
        , (android.widget.TextView) bindings[15]
        , (androidx.constraintlayout.widget.Guideline) bindings[6]
        , (com.google.android.material.textfield.TextInputLayout) bindings[8]
        , (android.widget.AutoCompleteTextView) bindings[2]
        , (android.widget.TextView) bindings[1]
        , (android.widget.AutoCompleteTextView) bindings[3]
        , (com.google.android.material.textfield.TextInputLayout) bindings[9]
        , (androidx.constraintlayout.widget.Guideline) bindings[7]
        , (com.google.android.material.textfield.TextInputEditText) bindings[4]
        , (com.google.android.material.textfield.TextInputLayout) bindings[14]
        );
    // Only the six bound views are cleared here; the views mapped by id are left untouched.
    this.saveButton.setTag(null);
    this.scrollView = (android.widget.ScrollView) bindings[0];
    this.scrollView.setTag(null);
    this.titleInput.setTag(null);
    this.subtitleValue.setTag(null);
    this.subtitleInput.setTag(null);
    this.descriptionInput.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // Bit 0x10 lies inside every test in executeBindings, so a full invalidation reloads all
      // LiveData registrations and all views.
      bindings = 0x10L;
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
    // The model is accepted under BindingIds.model; any other id returns false.
    if (BindingIds.model == variableId) {
      setPermission((TaskDetailsViewModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setPermission(@Nullable TaskDetailsViewModel Permission) {
    this.permission = Permission;
    synchronized(this) {
      // Bit 0x8 also reaches every branch, so a new model re-reads and re-registers all three
      // LiveData and the editing state.
      bindings |= 0x8L;
    }
    notifyPropertyChanged(BindingIds.model);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // The slot number tells which LiveData changed: slot 0 sets 0x1 for the title, slot 1 sets 0x2
    // for the reward title and slot 2 sets 0x4 for the reward value. Returning true lets the base
    // class schedule a rebind.
    switch (localFieldId) {
      case 0 :
        return onChangeNameObservable((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
      case 1 :
        return onChangeTitleObservable((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
      case 2 :
        return onChangeSubtitleObservable((androidx.lifecycle.LiveData<java.lang.String>) object, fieldId);
    }
    return false;
  }
  private boolean onChangeTitleObservable(LiveData<String> Title, int fieldId) {
    // Only changes reported under BindingIds.value count; any other field id is ignored and
    // returns false.
    if (fieldId == BindingIds.value) {
      synchronized(this) {
        bindings |= 0x2L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeSubtitleObservable(LiveData<String> Subtitle, int fieldId) {
    if (fieldId == BindingIds.value) {
      synchronized(this) {
        bindings |= 0x4L;
      }
      return true;
    }
    return false;
  }
  private boolean onChangeNameObservable(LiveData<String> Name, int fieldId) {
    if (fieldId == BindingIds.value) {
      synchronized(this) {
        bindings |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The mask is taken and cleared in one locked step, so a change arriving mid-pass marks the
      // next pass.
      dirtyFlags = bindings;
      bindings = 0;
    }
    int saveButtonVisibleGone = 0;
    int subtitleValueGoneVisible = 0;
    java.lang.String titleInputText = null;
    java.lang.String subtitleInputText = null;
    java.lang.String descriptionInputText = null;
    final TaskDetailsViewModel permission = this.permission;

    if ((dirtyFlags & 0x1fL) != 0) {


        if ((dirtyFlags & 0x19L) != 0) {
            LiveData<String> title = null;
            if (permission != null) {
                title = permission.getTitle();
            }
            // Registering slot 0 with the current title LiveData moves the observer to it. With no
            // model, null is registered, so the previous model's LiveData stops triggering
            // rebinds.
            updateLiveDataRegistration(0, title);

            if (title != null) {
                // getValue may be null before the LiveData holds a value; the text adapter then
                // receives null.
                titleInputText = title.getValue();
            }
        }
        if ((dirtyFlags & 0x1aL) != 0) {
            LiveData<String> rewardTitle = null;
            if (permission != null) {
                rewardTitle = permission.getRewardTitle();
            }
            updateLiveDataRegistration(1, rewardTitle);

            if (rewardTitle != null) {
                subtitleInputText = rewardTitle.getValue();
            }
        }
        // isEditing is read as a plain boolean and is not observed, so a change to it shows only
        // after setPermission or invalidateAll.
        if ((dirtyFlags & 0x18L) != 0) {
            boolean editing = false;
            if (permission != null) {
                editing = permission.isEditing();
            }
            if((dirtyFlags & 0x18L) != 0) {
                if(editing) {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x20L;
                }
            }

            // the save button shows while editing, the subtitle value otherwise
            saveButtonVisibleGone = editing ? View.VISIBLE : View.GONE;
            subtitleValueGoneVisible = editing ? View.GONE : View.VISIBLE;
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            LiveData<String> rewardValue = null;
            if (permission != null) {
                rewardValue = permission.getRewardValue();
            }
            updateLiveDataRegistration(2, rewardValue);

            if (rewardValue != null) {
                descriptionInputText = rewardValue.getValue();
            }
        }
    }
    // Example: with editing true the save button is VISIBLE and the subtitle value GONE; with no
    // model, editing is false and the result is the reverse.
    if ((dirtyFlags & 0x18L) != 0) {
        this.saveButton.setVisibility(saveButtonVisibleGone);
        this.subtitleValue.setVisibility(subtitleValueGoneVisible);
    }
    if ((dirtyFlags & 0x19L) != 0) {
        TextBindingAdapter.setText(this.titleInput, titleInputText);
    }
    if ((dirtyFlags & 0x1aL) != 0) {
        TextBindingAdapter.setText(this.subtitleInput, subtitleInputText);
    }
    if ((dirtyFlags & 0x1cL) != 0) {
        TextBindingAdapter.setText(this.descriptionInput, descriptionInputText);
    }
  }
  // dirty flag
  private  long bindings = -1;
}

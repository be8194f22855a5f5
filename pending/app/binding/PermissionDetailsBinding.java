/*
 * Declares the handles for a details form made of text input layouts, auto-complete fields, two
 * guidelines and save and cancel buttons, plus one TaskDetailsViewModel variable named permission.
 * inflateView hands the default binding component to inflateViewWithComponent, which inflates
 * LayoutIds.permissionDetails. The concrete subclass fills the title, subtitle and description
 * fields from the model's LiveData, and shows or hides the save button and subtitle value
 * according to its editing state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.tasks.LayoutIds;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.dalnolor.zentaza.tasks.parent.details.TaskDetailsViewModel;

public abstract class PermissionDetailsBinding extends ViewDataBinding {

  @NonNull
  public final AutoCompleteTextView activityInput;

  @NonNull
  public final TextInputLayout activityLayout;

  @NonNull
  public final TextView activityLabel;

  @NonNull
  public final AutoCompleteTextView titleInput;

  @NonNull
  public final TextInputLayout titleLayout;

  @NonNull
  public final Button saveButton;

  @NonNull
  public final TextView subtitleValue;

  @NonNull
  public final AutoCompleteTextView subtitleInput;

  @NonNull
  public final TextInputLayout subtitleLayout;

  @NonNull
  public final TextInputEditText descriptionInput;

  @NonNull
  public final TextInputLayout descriptionLayout;

  /**
   * Model last given to setPermission, possibly null; the subclass reads its LiveData and editing
   * flag on rebind.
   */
  protected TaskDetailsViewModel permission;

  @NonNull
  public final Guideline startGuideline;

  @NonNull
  public final AutoCompleteTextView packageInput;

  @NonNull
  public final TextInputLayout packageLayout;

  @NonNull
  public final TextView packageLabel;

  @NonNull
  public final Guideline endGuideline;

  @NonNull
  public final Button cancelButton;

  /**
   * The parameter order differs from the field order. The subclass passes views by slot in this
   * parameter order, so reordering either side means updating the other.
   */
  protected PermissionDetailsBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AutoCompleteTextView packageInput, TextInputLayout packageLayout,
      AutoCompleteTextView activityInput, TextInputLayout activityLayout, Button saveButton,
      Button cancelButton, TextView packageLabel, TextView activityLabel,
      Guideline startGuideline, TextInputLayout titleLayout, AutoCompleteTextView titleInput,
      TextView subtitleValue, AutoCompleteTextView subtitleInput, TextInputLayout subtitleLayout,
      Guideline endGuideline, TextInputEditText descriptionInput,
      TextInputLayout descriptionLayout) {
    // _localFieldCount is the number of observable slots the subclass registers.
    super(_bindingComponent, _root, _localFieldCount);
    this.activityInput = activityInput;
    this.activityLayout = activityLayout;
    this.activityLabel = activityLabel;
    this.titleInput = titleInput;
    this.titleLayout = titleLayout;
    this.saveButton = saveButton;
    this.subtitleValue = subtitleValue;
    this.subtitleInput = subtitleInput;
    this.subtitleLayout = subtitleLayout;
    this.descriptionInput = descriptionInput;
    this.descriptionLayout = descriptionLayout;
    this.startGuideline = startGuideline;
    this.packageInput = packageInput;
    this.packageLayout = packageLayout;
    this.packageLabel = packageLabel;
    this.endGuideline = endGuideline;
    this.cancelButton = cancelButton;
  }

  /**
   * The subclass implements this to store the model, mark it dirty and schedule a rebind.
   */
  public abstract void setPermission(@Nullable TaskDetailsViewModel permission);

  @NonNull
  public static PermissionDetailsBinding inflateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflateViewWithComponent(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static PermissionDetailsBinding inflateViewWithComponent(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated view is added to root, as with LayoutInflater; the
    // result is typed as this class.
    return ViewDataBinding.inflateInternal(inflater, LayoutIds.permissionDetails, root, attachToRoot, component);
  }
}

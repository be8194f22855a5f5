package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.tasks.parent.details.TaskDetailsViewModel;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binding for the task form (task_details layout): name, reward, value, category and app fields
 * with their input layouts, and the save and delete buttons. As data binding would, the name,
 * reward and value follow the view model's title, rewardTitle and rewardValue; the fragment fills
 * category and app.
 */
public class TaskDetailsBinding extends ViewDataBinding {
  public final AutoCompleteTextView nameText;
  public final TextInputLayout nameTextInputLayout;
  public final AutoCompleteTextView rewardText;
  public final TextInputLayout rewardTextInputLayout;
  public final EditText valueText;
  public final TextInputLayout valueTextInputLayout;
  public final AutoCompleteTextView categoryText;
  public final TextInputLayout categoryTextInputLayout;
  public final AutoCompleteTextView appText;
  public final TextInputLayout appTextInputLayout;
  public final Button saveButton;
  public final Button deleteButton;
  private TaskDetailsViewModel viewModel;
  // set while a pass is owed: at the start, on a new view model and on a change of its LiveData
  private boolean pending = true;

  public TaskDetailsBinding(@NonNull View root) {
    super(null, root, 3);
    this.nameText = root.findViewById(R.id.task_name_text);
    this.nameTextInputLayout = root.findViewById(R.id.task_name_input_layout);
    this.rewardText = root.findViewById(R.id.task_reward_text);
    this.rewardTextInputLayout = root.findViewById(R.id.task_reward_input_layout);
    this.valueText = root.findViewById(R.id.task_value_text);
    this.valueTextInputLayout = root.findViewById(R.id.task_value_input_layout);
    this.categoryText = root.findViewById(R.id.task_category_text);
    this.categoryTextInputLayout = root.findViewById(R.id.task_category_input_layout);
    this.appText = root.findViewById(R.id.task_app_text);
    this.appTextInputLayout = root.findViewById(R.id.task_app_input_layout);
    this.saveButton = root.findViewById(R.id.task_save_button);
    this.deleteButton = root.findViewById(R.id.task_delete_button);
  }

  @NonNull
  public static TaskDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return new TaskDetailsBinding(inflater.inflate(R.layout.task_details, parent, attachToParent));
  }

  @Nullable
  public TaskDetailsViewModel getViewModel() {
    return viewModel;
  }

  public void setViewModel(@Nullable TaskDetailsViewModel viewModel) {
    this.viewModel = viewModel;
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected void executeBindings() {
    pending = false;
    TaskDetailsViewModel vm = viewModel;
    if (vm == null) return;
    updateLiveDataRegistration(0, vm.getTitle());
    updateLiveDataRegistration(1, vm.getRewardTitle());
    updateLiveDataRegistration(2, vm.getRewardValue());
    TextViewBindingAdapter.setText(nameText, vm.getTitle().getValue());
    TextViewBindingAdapter.setText(rewardText, vm.getRewardTitle().getValue());
    TextViewBindingAdapter.setText(valueText, vm.getRewardValue().getValue());
  }

  @Override
  public void invalidateAll() {
    pending = true;
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    return pending;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    pending = true;
    return true;
  }
}

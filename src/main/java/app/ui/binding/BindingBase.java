package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.tasks3.TasksViewModel;
import com.dalnolor.zentaza.R;

/**
 * Binding for the kids' tasks screen (tasks_kids_fragment layout): the week's days and the
 * tasks of the selected day. The fragment fills both lists; the view model is only held here.
 */
public class BindingBase extends ViewDataBinding {
  public final RecyclerView daysList;
  public final RecyclerView tasksList;
  private TasksViewModel viewModel;

  public BindingBase(@NonNull View root) {
    super(null, root, 0);
    this.daysList = root.findViewById(R.id.days_list);
    this.tasksList = root.findViewById(R.id.tasks_list);
  }

  @NonNull
  public static BindingBase inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return new BindingBase(inflater.inflate(R.layout.tasks_kids_fragment, parent, attachToParent));
  }

  @Nullable
  public TasksViewModel getViewModel() {
    return viewModel;
  }

  public void setViewModel(@Nullable TasksViewModel viewModel) {
    this.viewModel = viewModel;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  protected void executeBindings() {
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }
}

package app.ui.binding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.tabs.TabLayout;

import app.BR;
import app.tasks.TaskViewBindingsKt;
import app.tasks.screen.TasksViewModel;
import app.tasks2.ZentaZaUser;

/**
 * What the DataBinding compiler would generate for tabs_pager: the selected child's name and
 * picture, the two banners, the wizard while there are no tasks, and the empty text for a child
 * without tasks, each following its LiveData in the view model.
 */
public class TabsPagerBindingImpl extends TabsPagerBinding {
  // set while a pass is owed: at the start, on a new view model and on a change of its LiveData
  private boolean pending = true;

  public TabsPagerBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, null, null));
  }

  private TabsPagerBindingImpl(DataBindingComponent bindingComponent, View root, Object[] b) {
    super(bindingComponent, root, 5, (Button) b[1], (MaterialCardView) b[2], (ImageButton) b[3],
        (MaterialCardView) b[4], (TabLayout) b[5], (TextView) b[6], (ViewPager2) b[7],
        (RecyclerView) b[8], (LinearLayout) b[9], (ImageView) b[10], (TextView) b[11], (TextView) b[12]);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void setViewModel(@Nullable TasksViewModel viewModel) {
    this.viewModel = viewModel;
    notifyPropertyChanged(BR.viewModel);
    invalidateAll();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    if (variableId != BR.viewModel) return false;
    setViewModel((TasksViewModel) variable);
    return true;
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

  @Override
  protected void executeBindings() {
    pending = false;
    TasksViewModel vm = viewModel;
    if (vm == null) return;
    updateLiveDataRegistration(0, vm.getCurrentUserLiveData());
    updateLiveDataRegistration(1, vm.getCanAddTask());
    updateLiveDataRegistration(2, vm.getCanSave());
    updateLiveDataRegistration(3, vm.getAllTasksEmpty());
    updateLiveDataRegistration(4, vm.getUserTasksEmpty());
    ZentaZaUser user = vm.getCurrentUserLiveData().getValue();
    TaskViewBindingsKt.setTitleText(titleView, user);
    TaskViewBindingsKt.loadImage(imageView, user);
    TaskViewBindingsKt.setVisible(firstCard, Boolean.TRUE.equals(vm.getCanAddTask().getValue()));
    TaskViewBindingsKt.setVisible(secondCard, Boolean.TRUE.equals(vm.getCanSave().getValue()));
    boolean noTasks = !Boolean.FALSE.equals(vm.getAllTasksEmpty().getValue());
    TaskViewBindingsKt.setVisible(container, noTasks);
    TaskViewBindingsKt.setVisible(emptyText, !noTasks && Boolean.TRUE.equals(vm.getUserTasksEmpty().getValue()));
  }
}

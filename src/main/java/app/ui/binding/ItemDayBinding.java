package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.dalnolor.zentaza.R;

/**
 * Binding for one day of the kids' task week (item_day layout). No variables: DayAdapter writes
 * the day into the views it looks up here.
 */
public class ItemDayBinding extends ViewDataBinding {
  public final ViewGroup dayContainer;
  public final TextView labelView;
  public final TextView numberView;
  public final ImageView stateIcon;

  public ItemDayBinding(@NonNull View root) {
    super(null, root, 0);
    this.dayContainer = (ViewGroup) root;
    this.labelView = root.findViewById(R.id.label_view);
    this.numberView = root.findViewById(R.id.number_view);
    this.stateIcon = root.findViewById(R.id.state_icon);
  }

  @NonNull
  public static ItemDayBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return new ItemDayBinding(inflater.inflate(R.layout.item_day, parent, attachToParent));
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

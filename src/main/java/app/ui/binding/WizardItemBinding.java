package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import app.tasks.screen.WizardItem;
import com.dalnolor.zentaza.R;

/**
 * Binding for one page of the tasks wizard (wizard_item layout): setting the item shows its
 * picture and text.
 */
public class WizardItemBinding extends ViewDataBinding {
  public final ImageView imageView;
  public final TextView textView;
  private WizardItem item;

  public WizardItemBinding(@NonNull View root) {
    super(null, root, 0);
    this.imageView = root.findViewById(R.id.wizard_item_image);
    this.textView = root.findViewById(R.id.wizard_item_text);
  }

  @NonNull
  public static WizardItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    return new WizardItemBinding(inflater.inflate(R.layout.wizard_item, parent, attachToParent));
  }

  @Nullable
  public WizardItem getItem() {
    return item;
  }

  public void setItem(@Nullable WizardItem item) {
    this.item = item;
    if (item != null) {
      imageView.setImageResource(item.getImageRes());
      textView.setText(item.getTextRes());
    }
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

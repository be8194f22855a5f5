/*
 * Draws an IconTextModel into a row holding an image and a label. setIconText stores the model,
 * sets bit 0x1 and requests a rebind, while invalidateAll sets bit 0x2. executeBindings takes and
 * clears the mask, resolves the model's two resource ids against the root view's context, and
 * passes the resulting drawable and string to the image and text adapters.
 */
package app.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingComponent;

import app.adapters.ImageBindingAdapters;
import app.adapters.TextBindingAdapter;
import app.tasks.BindingIds;
import app.ui.IconTextModel;

public class IconTextBindingImpl extends IconTextBinding {
  @Nullable
  private static final IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    sViewsWithIds = null;
  }
  // views
  @NonNull
  private final LinearLayout rootLayout;
  @NonNull
  private final ImageView iconView;
  @NonNull
  private final TextView labelView;

  public IconTextBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // The three slots are the root row, the icon and the label.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }
  private IconTextBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings
  ) {
    // No observable fields are tracked, so a change inside the model shows only after setIconText
    // or invalidateAll.
    super(bindingComponent, root, 0
        );
    this.rootLayout = (android.widget.LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.iconView = (android.widget.ImageView) bindings[1];
    this.iconView.setTag(null);
    this.labelView = (android.widget.TextView) bindings[2];
    this.labelView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // The constructor calls this, so a first pass is scheduled even before a model is set.
      bindings = 0x2L;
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
    // Returns false for any variable id other than the icon-text model.
    if (BindingIds.iconTextModel == variableId) {
      setIconText((IconTextModel) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setIconText(@Nullable IconTextModel IconText) {
    this.iconText = IconText;
    synchronized(this) {
      bindings |= 0x1L;
    }
    notifyPropertyChanged(BindingIds.iconTextModel);
    super.requestRebind();
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // The mask is read and cleared together under the lock, so a concurrent setter's bit is kept
      // for the next pass.
      dirtyFlags = bindings;
      bindings = 0;
    }
    int iconTextIconInt = 0;
    int iconTextLabelInt = 0;
    java.lang.String labelText = null;
    Drawable iconDrawable = null;
    IconTextModel iconText = this.iconText;

    // 0x3 covers both the model bit and full invalidation, so either one resolves and redraws both
    // views.
    if ((dirtyFlags & 0x3L) != 0) {


        if (iconText != null) {
            iconTextLabelInt = iconText.getLabel();
            iconTextIconInt = iconText.getIcon();
        }
        // getLabel and getIcon return int resource ids. They are resolved through the root view's
        // context each time the model bit or a full invalidation is set.
        labelText = getRoot().getContext().getString(iconTextLabelInt);
        iconDrawable = ContextCompat.getDrawable(getRoot().getContext(), iconTextIconInt);
    }
    if ((dirtyFlags & 0x3L) != 0) {
        ImageBindingAdapters.setImageDrawable(this.iconView, iconDrawable);
        TextBindingAdapter.setText(this.labelView, labelText);
    }
  }
  // dirty flag
  private  long bindings = -1;
}

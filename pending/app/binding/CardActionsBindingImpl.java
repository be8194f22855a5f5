/*
 * Keeps the card views in step with a TaskRewards model and an expanded flag, using a bitmask of
 * pending changes. Each setter stores its value, sets its bit and requests a rebind.
 * executeBindings then takes and clears the mask under the lock and redraws only the views whose
 * inputs changed. Bit 0x1 marks the model, 0x2 the expanded flag and 0x4 a full invalidation,
 * which the constructor sets so that the first pass fills every view.
 */
package app.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import app.adapters.TextBindingAdapter;
import app.data.Task;
import app.data.TaskRewards;
import app.tasks.BindingIds;

import com.google.android.material.card.MaterialCardView;

import dalnolor.tasks.ViewBindingsKt;

public class CardActionsBindingImpl extends CardActionsBinding {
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
  private final MaterialCardView cardView;

  public CardActionsBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // mapBindings collects the layout's seven views into slots; no ids or included layouts are
    // needed, so both tables are null.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }
  private CardActionsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Slot 0 is the root card and slots 1 to 6 are the bound views; the zero means no observable
    // fields are watched.
    super(bindingComponent, root, 0
        , (android.widget.Button) bindings[5]
        , (android.widget.ImageView) bindings[2]
        , (android.widget.ImageButton) bindings[6]
        , (android.widget.TextView) bindings[3]
        , (android.widget.TextView) bindings[4]
        , (android.widget.TextView) bindings[1]
        );
    // Each mapped view's tag is cleared once its slot is known.
    this.actionButton.setTag(null);
    this.cardView = (com.google.android.material.card.MaterialCardView) bindings[0];
    this.cardView.setTag(null);
    this.iconView.setTag(null);
    this.menuButton.setTag(null);
    this.titleView.setTag(null);
    this.subtitleView.setTag(null);
    this.detailView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      // This replaces the mask rather than ORing into it; 0x4 falls inside both the 0x5 and 0x6
      // tests, so the next pass rebinds every view.
      bindings = 0x4L;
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
    // Returns false for any variable id this layout does not declare, so a caller can tell that
    // the id was not taken.
    if (BindingIds.cardModel == variableId) {
      setCardModel((TaskRewards) variable);
    }
    else if (BindingIds.expanded == variableId) {
      setExpanded((boolean) variable);
    }
    else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setCardModel(@Nullable TaskRewards CardModel) {
    this.cardModel = CardModel;
    synchronized(this) {
      bindings |= 0x1L;
    }
    notifyPropertyChanged(BindingIds.cardModel);
    super.requestRebind();
  }
  @Override
  public void setExpanded(boolean Expanded) {
    this.expanded = Expanded;
    synchronized(this) {
      bindings |= 0x2L;
    }
    notifyPropertyChanged(BindingIds.expanded);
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
      // The mask is taken and zeroed in one locked step, so a setter running meanwhile sets a
      // fresh bit for the next pass instead of losing it.
      dirtyFlags = bindings;
      bindings = 0;
    }
    boolean cardModelTaskApproved = false;
    Task task = null;
    boolean actionButtonVisible = false;
    java.lang.String cardModelRewardTag = null;
    java.lang.String cardModelName = null;
    final TaskRewards cardModel = this.cardModel;
    final boolean expanded = this.expanded;

    // 0x5 is the model bit or a full invalidation. A null model or null task leaves name and
    // reward tag null and approval false, and the adapters below receive those values.
    if ((dirtyFlags & 0x5L) != 0) {


        if (cardModel != null) {
            task = cardModel.getTask();
        }


        if (task != null) {
            cardModelTaskApproved = task.isApproved();
            cardModelName = task.getName();
            cardModelRewardTag = task.getRewardTag();
        }
        // Records which branch was taken in the local mask: 0x10 for an approved task, 0x8
        // otherwise.
        if((dirtyFlags & 0x5L) != 0) {
            if(cardModelTaskApproved) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }
    }
    // 0x10 is only set for an approved task
    boolean incomplete = (dirtyFlags & 0x10L) != 0 ? !(task != null ? task.isCompleted() : false) : false;
    // The action button shows only for an approved task that is not completed. For example,
    // approved and completed gives false, and an unapproved or missing task leaves it hidden.
    if ((dirtyFlags & 0x5L) != 0 && cardModelTaskApproved) {
        actionButtonVisible = incomplete;
    }
    if ((dirtyFlags & 0x5L) != 0) {
        ViewBindingsKt.setVisible(this.actionButton, actionButtonVisible);
        ViewBindingsKt.setTaskIcon(this.iconView, cardModelRewardTag);
        ViewBindingsKt.setDescription(this.titleView, cardModel);
        ViewBindingsKt.bindOptionalText(this.subtitleView, cardModel);
        TextBindingAdapter.setText(this.detailView, cardModelName);
    }
    // 0x6 is the expanded bit or a full invalidation, so toggling expanded touches only the menu
    // button icon.
    if ((dirtyFlags & 0x6L) != 0) {
        ViewBindingsKt.setIconState(this.menuButton, expanded);
    }
  }
  // dirty flag
  private  long bindings = -1;
}

/*
 * Builds the onboarding setup binding by mapping the view tree into 21 slots by id and handing
 * each view to the superclass in parameter order. After that it has nothing to bind. The layout
 * has no variables, so setVariable always refuses and executeBindings only clears the dirty flag.
 * invalidateAll and the first pass still run, so hasPendingBindings reports true until that pass
 * is done.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import com.google.android.material.button.MaterialButton;
import com.dalnolor.zentaza.R;

public class OnboardingSetupBindingImpl extends OnboardingSetupBinding {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // No layouts are included, so null goes to mapBindings.
        sIncludes = null;
        // Ids fill slots 1 to 20 and slot 0 is the root layout, so 21 slots are needed.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.launch, 1);
        sViewsWithIds.put(R.id.skip, 2);
        sViewsWithIds.put(R.id.textView13, 3);
        sViewsWithIds.put(R.id.textView14, 4);
        sViewsWithIds.put(R.id.saveTime, 5);
        sViewsWithIds.put(R.id.textView16, 6);
        sViewsWithIds.put(R.id.icon_recommend, 7);
        sViewsWithIds.put(R.id.textView20, 8);
        sViewsWithIds.put(R.id.textView22, 9);
        sViewsWithIds.put(R.id.dailyStartTimeButton, 10);
        sViewsWithIds.put(R.id.textView17, 11);
        sViewsWithIds.put(R.id.textView18, 12);
        sViewsWithIds.put(R.id.deviceLimit, 13);
        sViewsWithIds.put(R.id.textView19, 14);
        sViewsWithIds.put(R.id.textView21, 15);
        sViewsWithIds.put(R.id.appTimeLimit, 16);
        sViewsWithIds.put(R.id.allowedUsageHoursTitle, 17);
        sViewsWithIds.put(R.id.allowedUsageUnrestrictedButton, 18);
        sViewsWithIds.put(R.id.allowedUsageRangeDescription, 19);
        sViewsWithIds.put(R.id.allowedUsageRangeSlider, 20);
    }

    // views
    @NonNull
    private final RelativeLayout mRootLayout;
    // pending rebind flags
    private long mDirtyFlags = -1L;

    public OnboardingSetupBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // If an id is added to the table above, this count must grow past its slot.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }

    private OnboardingSetupBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots map by position, not by id order: for instance slot 17 becomes
        // allowedUsageHoursTitleText, and slot 8, the textView20 view, becomes setupLabel20.
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[17]
                , (android.widget.TextView) bindings[19]
                , (com.google.android.material.slider.RangeSlider) bindings[20]
                , (MaterialButton) bindings[18]
                , (android.widget.SeekBar) bindings[16]
                , (android.widget.Button) bindings[10]
                , (android.widget.SeekBar) bindings[13]
                , (android.widget.ImageView) bindings[7]
                , (android.widget.Button) bindings[1]
                , (android.widget.TextView) bindings[5]
                , (MaterialButton) bindings[2]
                , (android.widget.TextView) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[6]
                , (android.widget.TextView) bindings[11]
                , (android.widget.TextView) bindings[12]
                , (android.widget.TextView) bindings[14]
                , (android.widget.TextView) bindings[8]
                , (android.widget.TextView) bindings[15]
                , (android.widget.TextView) bindings[9]
        );
        this.mRootLayout = (android.widget.RelativeLayout) bindings[0];
        this.mRootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Any id and any value, including null, return false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables.
        return false;
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first pass, because the initial -1 and the 0x1 from
            // invalidateAll are both nonzero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // One bit is enough, since a full rebind is the only kind this layout can request.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clearing the flag is all the pass does; afterwards hasPendingBindings returns false.
            mDirtyFlags = 0;
        }
    }
}

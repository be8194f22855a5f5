/*
 * Declares the view references of the onboarding setup screen. These include two seek bars, an
 * allowed-hours range slider, start-time, launch and skip buttons, and a set of labels. It has no
 * data variables and no binding logic. A subclass builds the view array and passes each view into
 * the constructor, which stores it in a final field.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.slider.RangeSlider;

public abstract class OnboardingSetupBinding extends ViewDataBinding {

    /**
     * No field here is bound to an expression in the shown subclass, so whatever these widgets
     * show is set on them directly.
     */
    public final TextView allowedUsageHoursTitleText;
    public final TextView allowedUsageRangeDescriptionText;
    public final RangeSlider allowedUsageRangeSlider;
    public final MaterialButton allowedUsageUnrestrictedButton;
    public final SeekBar appTimeLimitSeekBar;
    public final Button dailyStartTimeButton;
    public final SeekBar deviceLimitSeekBar;
    public final ImageView iconRecommend;
    public final Button launchButton;
    public final TextView saveTimeText;
    public final MaterialButton skipButton;
    /**
     * The label suffixes run 13, 14, then 16 to 22; each receives exactly one view, passed in this
     * order.
     */
    public final TextView setupLabel13;
    public final TextView setupLabel14;
    public final TextView setupLabel16;
    public final TextView setupLabel17;
    public final TextView setupLabel18;
    public final TextView setupLabel19;
    public final TextView setupLabel20;
    public final TextView setupLabel21;
    public final TextView setupLabel22;

    /**
     * The parameter order must match the casts in the subclass constructor; the many TextView
     * parameters would take each other's views with no error if reordered.
     */
    protected OnboardingSetupBinding(Object _bindingComponent, View _root, int _localFieldCount
            , TextView allowedUsageHoursTitleText
            , TextView allowedUsageRangeDescriptionText
            , RangeSlider allowedUsageRangeSlider
            , MaterialButton allowedUsageUnrestrictedButton
            , SeekBar appTimeLimitSeekBar
            , Button dailyStartTimeButton
            , SeekBar deviceLimitSeekBar
            , ImageView iconRecommend
            , Button launchButton
            , TextView saveTimeText
            , MaterialButton skipButton
            , TextView setupLabel13
            , TextView setupLabel14
            , TextView setupLabel16
            , TextView setupLabel17
            , TextView setupLabel18
            , TextView setupLabel19
            , TextView setupLabel20
            , TextView setupLabel21
            , TextView setupLabel22
    ) {
        // The superclass is set up with the local field count before any view field is stored.
        super(_bindingComponent, _root, _localFieldCount);
        this.allowedUsageHoursTitleText = allowedUsageHoursTitleText;
        this.allowedUsageRangeDescriptionText = allowedUsageRangeDescriptionText;
        this.allowedUsageRangeSlider = allowedUsageRangeSlider;
        this.allowedUsageUnrestrictedButton = allowedUsageUnrestrictedButton;
        this.appTimeLimitSeekBar = appTimeLimitSeekBar;
        this.dailyStartTimeButton = dailyStartTimeButton;
        this.deviceLimitSeekBar = deviceLimitSeekBar;
        this.iconRecommend = iconRecommend;
        this.launchButton = launchButton;
        this.saveTimeText = saveTimeText;
        this.skipButton = skipButton;
        this.setupLabel13 = setupLabel13;
        this.setupLabel14 = setupLabel14;
        this.setupLabel16 = setupLabel16;
        this.setupLabel17 = setupLabel17;
        this.setupLabel18 = setupLabel18;
        this.setupLabel19 = setupLabel19;
        this.setupLabel20 = setupLabel20;
        this.setupLabel21 = setupLabel21;
        this.setupLabel22 = setupLabel22;
    }
}

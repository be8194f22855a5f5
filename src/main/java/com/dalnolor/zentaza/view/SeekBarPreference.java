/*
 * Shows an integer preference as a seek bar with a value label, snapping each change to a multiple
 * of interval and keeping it between min and max. One SeekBar is created at construction, with its
 * range read from XML attributes, and is moved into whichever row view the preference binds.
 * Progress p maps to value min + p. Accepted values are stored with persistInt, and a change
 * rejected by the change listener puts the bar back on the current value.
 */
package com.dalnolor.zentaza.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

    private final String TAG = this.getClass().getName();
    private SeekBar seekBar;
    private TextView valueView;
    private int currentValue;
    /**
     * readAttributes, run from the constructor, replaces maxValue and minValue; only interval
     * keeps its default, when its attribute is absent or not a number.
     */
    private int maxValue = 320;
    private int minValue = 24;
    private int interval = 8;
    private String unitsText = "";

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        readAttributes(attrs);
        // The same attributes are passed to the SeekBar; its range is then set just below.
        seekBar = new SeekBar(context, attrs);
        // Progress runs 0 to max - min; for example min 24 and max 320 give 0 to 296.
        seekBar.setMax(maxValue - minValue);
        seekBar.setOnSeekBarChangeListener(this);
    }

    private void readAttributes(AttributeSet attrs) {
        String androidNS = "http://schemas.android.com/apk/res/android";
        // max falls back to 100 when android:max is missing.
        maxValue = attrs.getAttributeIntValue(androidNS, "max", 100);
        String auto = "http://schemas.android.com/apk/res-auto";
        // min is read as an integer resource reference, not a literal, and resolved through the
        // resources.
        int minId = attrs.getAttributeResourceValue(auto, "min", 0);
        minValue = getContext().getResources().getInteger(minId);
        try {
            String intervalString = attrs.getAttributeValue(auto, "interval");
            if (intervalString != null) {
                interval = Integer.parseInt(intervalString);
            }
        } catch (Exception e) {
            Utility.logError("Invalid interval value", TAG, e);
        }
    }

    protected void updateValueViews(View view) {
        try {
            RelativeLayout layout = (RelativeLayout) view;
            valueView = (TextView) layout.findViewById(R.id.seekBarPrefValue);
            // valueView is first assigned here, and onProgressChanged writes to it, so progress
            // handling expects a row to have been bound.
            valueView.setText(String.valueOf(currentValue));
            valueView.setMinimumWidth(30);
            // The bar holds progress, so the value is offset by min.
            seekBar.setProgress(currentValue - minValue);
            TextView unitsRight = (TextView) layout.findViewById(R.id.seekBarPrefUnitsRight);
            unitsRight.setText(unitsText);
        } catch (Exception e) {
            Utility.logError("Error updating seek bar preference", TAG, e);
        }
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        try {
            // A view can have only one parent and adding one that still has a parent throws, so
            // the shared bar is detached from any earlier row first.
            ViewParent oldContainer = this.seekBar.getParent();
            ViewGroup newContainer = (ViewGroup) view.findViewById(R.id.seekBarPrefBarContainer);
            if (oldContainer != newContainer) {
                if (oldContainer != null) {
                    ((ViewGroup) oldContainer).removeView(this.seekBar);
                }
                // Clears the container so the bar is its only child.
                newContainer.removeAllViews();
                newContainer.addView(this.seekBar, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception ex) {
            Utility.logError("Error binding view: ", TAG, ex);
        }
        updateValueViews(view);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        super.onCreateView(parent);
        try {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Becomes the row that onBindView fills; if inflation fails, null is returned after
            // logging.
            return (RelativeLayout) li.inflate(R.layout.seek_bar_preference, parent, false);
        } catch (Exception e) {
            Utility.logError("Error creating seek bar preference", TAG, e);
        }
        return null;
    }

    @Override
    public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) {
        // Example with min 24 and interval 8: progress 13 gives 37, not a multiple of 8, so 37 / 8
        // = 4.625 rounds to 5 and the value becomes 40.
        int newV = minValue + newValue;
        if (interval != 1 && newV % interval != 0) {
            newV = Math.round((float) newV / interval) * interval;
        }
        // Rounding can pass the limits; with max 100 and interval 8, 100 / 8 = 12.5 rounds to 13,
        // giving 104, which is clamped back to 100.
        if (newV > maxValue) {
            newV = maxValue;
        } else if (newV < minValue) {
            newV = minValue;
        }
        // If the listener vetoes, the bar returns to the stored value and nothing is persisted or
        // shown.
        if (!callChangeListener(newV)) {
            seek.setProgress(currentValue - minValue);
            return;
        }
        currentValue = newV;
        valueView.setText(String.valueOf(newV));
        persistInt(newV);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {
        // Asks for the row to be rebound once the drag ends, not on every step.
        notifyChanged();
    }

    @Override
    protected Object onGetDefaultValue(TypedArray ta, int index) {
        // 50 when the attribute has no value.
        return ta.getInt(index, 50);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        if (restoreValue) {
            // Restores the stored int, falling back to currentValue, which is 0 unless set
            // earlier.
            currentValue = getPersistedInt(currentValue);
        } else {
            int temp = 0;
            try {
                // A default that is not an Integer leaves temp at 0, which is then persisted and
                // used.
                temp = ((Integer) defaultValue);
            } catch (Exception ex) {
                Utility.logError("Invalid default value: " + defaultValue.toString(), TAG, ex);
            }
            persistInt(temp);
            this.currentValue = temp;
        }
    }
}

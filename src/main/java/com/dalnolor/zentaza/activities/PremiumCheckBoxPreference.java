/*
 * Behaves as a plain CheckBoxPreference with all four framework constructors. It also records in a
 * transient flag that its view has been bound at least once.
 */
package com.dalnolor.zentaza.activities;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;

public class PremiumCheckBoxPreference extends CheckBoxPreference {

    private transient boolean bound;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // The flag is false until the first bind and then stays true for the life of the object.
        bound = true;
    }

    public PremiumCheckBoxPreference(Context context, AttributeSet attrs,
                                     int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PremiumCheckBoxPreference(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PremiumCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PremiumCheckBoxPreference(Context context) {
        super(context);
    }
}

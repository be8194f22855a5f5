/*
 * Turns an edit-text preference into a premium-gated one. Once its view has been bound, a click
 * opens the normal edit dialog only for premium users, as decided by Utility.isPremium. Other
 * users are sent to InAppStartUpActivity, which receives this preference's title and summary.
 */
package com.dalnolor.zentaza.activities;

import android.content.Context;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;

public class PremiumEditTextPreference extends EditTextPreference {

    /**
     * This flag decides whether clicks are gated, so a click that arrives before the first bind is
     * never checked.
     */
    private transient boolean bound;

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        bound = true;
    }

    @Override
    protected void onClick() {
        // With bound true and a non-premium user, the dialog is skipped and the purchase screen
        // opens. With bound false, the dialog opens regardless of premium status.
        if (bound) {
            if (Utility.isPremium(getContext())) {
                super.onClick();
            } else {
                Intent intent = new Intent(getContext(),
                        InAppStartUpActivity.class);
                // Passing the title and summary lets the purchase screen describe the feature that
                // was tapped.
                intent.putExtra("EXTRA_TITLE", getTitle());
                intent.putExtra("EXTRA_CONTENT_TEXT", getSummary());
                getContext().startActivity(intent);
            }

        } else {
            super.onClick();
        }

    }

    public PremiumEditTextPreference(Context context, AttributeSet attrs,
                                     int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public PremiumEditTextPreference(Context context, AttributeSet attrs,
                                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PremiumEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PremiumEditTextPreference(Context context) {
        super(context);
    }
}

/*
 * Shows a badge with the number of active warnings and opens WarningResolverActivity when tapped.
 * It finds the AppCompatActivity behind its context and observes that activity's lifecycle. On
 * resume it runs WarningChecks and starts listening for default shared-preference changes; on
 * pause it stops listening. Each check result reaches setWarnings as a list size, which hides the
 * badge at 0 and otherwise shows the count. Outside an AppCompatActivity the badge is hidden and
 * registers nothing.
 */
package com.dalnolor.zentaza.view;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.activities.WarningResolverActivity;
import com.dalnolor.zentaza.utils.warnings.WarningChecks;

import java.util.List;

public class WarningBubble extends FrameLayout implements View.OnClickListener, LifecycleObserver, SharedPreferences.OnSharedPreferenceChangeListener {


    private FragmentActivity host;

    public WarningBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Walks the ContextWrapper chain through base contexts, since a view's context may wrap the
     * activity; returns null when the chain ends without one.
     */
    private AppCompatActivity findActivity(Context context) {
        if (context == null) {
            return null;
        } else if (context instanceof AppCompatActivity) {
            return (AppCompatActivity) context;
        } else if (context instanceof ContextWrapper) {
            return findActivity(((ContextWrapper) context).getBaseContext());
        }
        return null;
    }

    private void init() {
        View.inflate(getContext(), R.layout.warning_bubble, this);
        AppCompatActivity activityContext = findActivity(getContext());
        if (activityContext != null) {
            setClickable(true);
            setFocusable(true);
            setFocusableInTouchMode(false);
            this.host = activityContext;
            // The lifecycle drives onResume and onPause, so the preference listener is registered
            // only while the host is resumed.
            activityContext.getLifecycle().addObserver(this);
            setOnClickListener(this);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Callback for the check run on resume.
     */
    private void applyWarningCount(List warnings) {
        int numberWarnings = warnings.size();
        setWarnings(numberWarnings);
    }

    /**
     * Callback for reruns after a preference change, with the same effect as applyWarningCount.
     */
    private void refreshWarningCount(List warnings) {
        int numberWarnings = warnings.size();
        setWarnings(numberWarnings);
    }

    @Override
    public void onClick(View v) {
        // The click listener is set only when an activity was found, so findActivity returns it
        // here.
        Intent intent = new Intent(findActivity(getContext()), WarningResolverActivity.class);
        findActivity(getContext()).startActivity(intent);
    }


    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
        PreferenceManager.getDefaultSharedPreferences(getContext()).unregisterOnSharedPreferenceChangeListener(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        // Recounting on every resume gives a fresh count each time the host comes back to the
        // foreground.
        WarningChecks.runChecks(host, this::applyWarningCount);
        PreferenceManager.getDefaultSharedPreferences(getContext()).registerOnSharedPreferenceChangeListener(this);

    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key change reruns all checks; the key itself is not examined.
        WarningChecks.runChecks(host, this::refreshWarningCount);
    }

    public void setWarnings(int warnings) {
        // Zero hides the badge entirely, since GONE takes no layout space; the counter text is
        // updated only when the badge is shown.
        if (warnings == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            TextView counterView = (TextView) findViewById(R.id.warning_bubble_ctr);
            counterView.setText(String.valueOf(warnings));
        }
    }
}

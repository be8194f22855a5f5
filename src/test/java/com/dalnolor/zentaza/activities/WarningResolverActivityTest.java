package com.dalnolor.zentaza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.base.PinDialogFragment;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The warnings screen as the launcher menu opens it: each setup problem is listed, and its fix waits behind the PIN. */
@RunWith(RobolectricTestRunner.class)
public class WarningResolverActivityTest {

    private static WarningResolverActivity open() throws Exception {
        // The device's settings app, which shows the usage-access screen.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(settings);
        IntentFilter usageAccess = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        usageAccess.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(settings, usageAccess);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WarningResolverActivity.class).putExtra("PROMPT_PIN", true);
        WarningResolverActivity a = Robolectric.buildActivity(WarningResolverActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recycler);
        for (int i = 0; i < 600 && list.getAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);

        // A fresh device lacks several settings; the first is usage access.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static void press(View root, String label) {
        if (root instanceof Button && label.contentEquals(((Button) root).getText())) root.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) press(((ViewGroup) root).getChildAt(i), label);
    }

    private static void enterPin(WarningResolverActivity a, String pin) {
        PinDialogFragment dialog = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof PinDialogFragment) dialog = (PinDialogFragment) f;
        View keypad = dialog.getDialog().findViewById(R.id.pin_form);
        for (char c : pin.toCharArray()) press(keypad, String.valueOf(c));
        keypad.findViewById(R.id.pin_fragment_go).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void rightPinLeadsToTheFix() throws Exception {
        WarningResolverActivity a = open();
        enterPin(a, Utility.getPin(a));
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        a.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void wrongPinLeavesTheWarning() throws Exception {
        WarningResolverActivity a = open();
        enterPin(a, "0000");
        assertNull(shadowOf(a).getNextStartedActivity());
        a.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
    }
}

package com.dalnolor.zentaza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.base.PinDialogFragment;
import app.media.Analytics;
import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.inapp.InAppStartUpActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The stories screen as the launcher's stories tab starts it; buying a story waits behind the grown-up PIN. */
@RunWith(RobolectricTestRunner.class)
public class KPStoriesActivityTest {
    private Application app;

    @Before
    public void catalogue() {
        app = RuntimeEnvironment.getApplication();
        Analytics.saveCatalogJson(app, "[{\"title\":\"Bear\",\"desc\":\"A brave bear\",\"image\":\"file:///bear.png\","
                + "\"teaser\":\"file:///bear_t.png\",\"items\":[{\"id\":\"7\",\"title\":\"Bear and the moon\","
                + "\"desc\":\"Night walk\",\"image\":\"file:///s7.png\"}]}]", null);
    }

    private KPStoriesActivity start() {
        KPStoriesActivity a = Robolectric.buildActivity(KPStoriesActivity.class, new Intent(app, KPStoriesActivity.class)).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment shown = ((NavHostFragment) a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment))
                .getChildFragmentManager().getPrimaryNavigationFragment();
        RecyclerView characters = shown.requireView().findViewById(R.id.recyclerView);
        assertEquals(1, characters.getAdapter().getItemCount());
        // What the purchase sheet's buy button calls.
        a.onPurchaseRequested();
        ShadowLooper.idleMainLooper();
        return a;
    }

    private static void press(View root, String label) {
        if (root instanceof Button && label.contentEquals(((Button) root).getText())) root.performClick();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) press(((ViewGroup) root).getChildAt(i), label);
    }

    private static void enterPin(KPStoriesActivity a, String pin) {
        PinDialogFragment dialog = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments())
            if (f instanceof PinDialogFragment) dialog = (PinDialogFragment) f;
        View keypad = dialog.getDialog().findViewById(R.id.pin_form);
        for (char c : pin.toCharArray()) press(keypad, String.valueOf(c));
        keypad.findViewById(R.id.pin_fragment_go).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void buyingWithTheRightPinOpensTheUpgrade() {
        KPStoriesActivity a = start();
        enterPin(a, com.dalnolor.zentaza.Utility.getPin(app));
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(InAppStartUpActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IS_FOR_UPGRADE", false));
    }

    @Test
    public void wrongPinOpensNothing() {
        KPStoriesActivity a = start();
        enterPin(a, "0000");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.incorrect_pin), ShadowToast.getTextOfLatestToast());
    }
}

package com.dalnolor.zentaza.remotecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.navigation.Navigation;

import app.common.AppLog;
import com.dalnolor.zentaza.remotecontrol.onboarding_wizard.WizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Remote control as the integration's refresh opens it: the set-up wizard runs first, once. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlSetupTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static int step(WizardActivity w) {
        return Navigation.findNavController(w, remotecontrol.R.id.nav_host).getCurrentDestination().getId();
    }

    private static void next(WizardActivity w) {
        w.findViewById(remotecontrol.R.id.button_next).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wizardRunsToTheEndAndIsNotShownAgain() {
        ActivityController<KPRemoteControlActivity> rc = Robolectric.buildActivity(KPRemoteControlActivity.class,
                new Intent(app, KPRemoteControlActivity.class)).setup();
        Intent wizardIntent = shadowOf(rc.get()).getNextStartedActivityForResult().intent;
        assertEquals(WizardActivity.class.getName(), wizardIntent.getComponent().getClassName());

        WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, wizardIntent).setup().get();
        assertEquals(remotecontrol.R.id.get_started, step(wizard));
        next(wizard);
        assertEquals(remotecontrol.R.id.disclosure, step(wizard));
        next(wizard);
        assertEquals(remotecontrol.R.id.final_step, step(wizard));
        next(wizard);
        assertTrue(wizard.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard).getResultCode());

        shadowOf(rc.get()).receiveResult(wizardIntent, Activity.RESULT_OK, null);
        assertTrue(AppLog.isWizardShown(app));
    }

    @Test
    public void reopenedWizardResumesAtTheSavedStep() {
        WizardActivity first = Robolectric.buildActivity(WizardActivity.class, new Intent(app, WizardActivity.class)).setup().get();
        next(first);
        WizardActivity again = Robolectric.buildActivity(WizardActivity.class, new Intent(app, WizardActivity.class)).setup().get();
        assertEquals(remotecontrol.R.id.disclosure, step(again));
        assertFalse(again.isFinishing());
    }
}

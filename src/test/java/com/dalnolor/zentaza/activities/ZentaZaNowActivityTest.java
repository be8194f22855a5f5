package com.dalnolor.zentaza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.dalnolor.zentaza.GlobalDataHolder;
import com.dalnolor.zentaza.LaunchActivity;
import com.dalnolor.zentaza.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The grown-up dashboard LaunchActivity opens on exit: its settings button goes back through the launch router. */
@RunWith(RobolectricTestRunner.class)
public class ZentaZaNowActivityTest {

    @org.junit.Before
    public void freshViewModelFactory() {
        testutil.ViewModelFactories.reset();
    }

    @Test
    public void settingsButtonReturnsToTheLaunchRouterInSettingsMode() {
        Application app = RuntimeEnvironment.getApplication();
        GlobalDataHolder.setExiting(true);
        ZentaZaNowActivity now = Robolectric.buildActivity(ZentaZaNowActivity.class,
                new Intent(app, ZentaZaNowActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).clearNextStartedActivities();

        now.findViewById(R.id.kp_now_btn_settings).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("SETTINGS", started.getStringExtra("mode"));
        assertFalse(GlobalDataHolder.isExiting());
    }
}

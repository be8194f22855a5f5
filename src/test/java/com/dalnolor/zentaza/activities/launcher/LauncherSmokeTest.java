package com.dalnolor.zentaza.activities.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.dalnolor.zentaza.activities.manage.ManageAppsActivity;
import com.dalnolor.zentaza.activities.onboarding.OnboardingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherSmokeTest {
    Context c = RuntimeEnvironment.getApplication();

    @Test public void launcher() {
        System.setProperty("robolectric.bindRealServices", "true");
        Intent i = new Intent(c, LauncherActivity.class);
        i.putExtra("extra_starting_from_lock", false);
        Robolectric.buildActivity(LauncherActivity.class, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
    @Test public void manage() {
        Intent i = new Intent(c, ManageAppsActivity.class);
        i.putExtra("fromOnBoarding", true);
        Robolectric.buildActivity(ManageAppsActivity.class, i).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
    @Test public void onboarding() {
        Robolectric.buildActivity(OnboardingActivity.class, new Intent(c, OnboardingActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package com.dalnolor.zentaza.utils.warnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WarningCheckTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void failedCheckIsCollectedAndResolverOpensItsSettingsPage() {
        List<WarningCheck> reported = new ArrayList<>();
        List<WarningCheck> shared = new ArrayList<>();
        ShadowSettings.setCanDrawOverlays(false);
        WarningCheck overlay = new DisplayOverlayWarningCheck(activity);

        overlay.checkAsync(new FirstCheckCallback(shared, reported::addAll));

        assertEquals(1, reported.size());
        assertEquals("Display over other apps", reported.get(0).getTitle(activity));
        assertEquals("Allow the app to display over other apps.", reported.get(0).getSummary(activity));
        overlay.resolve(activity);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, next.getAction());
        assertEquals("package:" + activity.getPackageName(), next.getDataString());
    }

    @Test
    public void satisfiedCheckStillReportsTheSharedList() {
        ShadowSettings.setCanDrawOverlays(true);
        List<WarningCheck> shared = new ArrayList<>();
        List<List<WarningCheck>> reports = new ArrayList<>();

        new DisplayOverlayWarningCheck(activity).checkAsync(new SecondCheckCallback(shared, reports::add));

        assertEquals(1, reports.size());
        assertTrue(reports.get(0).isEmpty());
    }

    @Test
    public void notificationCheckFollowsThePermission() {
        PostNotificationCheck check = new PostNotificationCheck(activity);
        assertFalse(check.isSatisfied());
        check.resolve(activity);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        assertEquals(0, request.requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(check.isSatisfied());
    }

    @Test
    public void onlyUsageAccessIsCriticalAndEveryTypeButCriticalSettingHasTexts() {
        for (WarningCheck.CheckTypes type : WarningCheck.CheckTypes.values()) {
            assertEquals(type == WarningCheck.CheckTypes.USAGE_ACCESS, WarningCheck.CheckTypes.isCritical(type));
            boolean hasTexts = type != WarningCheck.CheckTypes.CRITICAL_SETTING;
            assertEquals(type.name(), hasTexts, WarningCheck.CheckTypes.titleResource(type) != 0);
            assertEquals(type.name(), hasTexts, WarningCheck.CheckTypes.descriptionResource(type) != 0);
        }
    }
}

package com.dalnolor.zentaza.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.dalnolor.zentaza.Utility;
import com.dalnolor.zentaza.activities.launcher.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Deep links as a browser hands them on: a VIEW intent that the manifest's filter resolves to the handler. */
@RunWith(RobolectricTestRunner.class)
public class ParseDeepLinkActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ParseDeepLinkActivity open(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo handler = app.getPackageManager().resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(ParseDeepLinkActivity.class.getName(), handler.activityInfo.name);
        view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        return Robolectric.buildActivity(ParseDeepLinkActivity.class, view).setup().get();
    }

    @Test
    public void linksOpenTheUpgradeOrTheStoriesAndNoLinkOpensNothing() {
        ParseDeepLinkActivity premium = open("zentaza://app/home/premium/explanation?kp_inapp_mo_sub_sku=campaign.monthly");
        Intent upgrade = shadowOf(premium).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), upgrade.getComponent().getClassName());
        assertEquals("ACTION_UPGRADE", upgrade.getAction());
        // the link's plan is the one the upgrade offers
        assertEquals("campaign.monthly", Utility.getMonthlySubscriptionSku(app));
        assertTrue(premium.isFinishing());

        ParseDeepLinkActivity stories = open("zentaza://app/home/stories");
        // the home first, the stories over it (the latest start comes back first)
        Intent story = shadowOf(stories).getNextStartedActivity();
        assertEquals(KPStoriesActivity.class.getName(), story.getComponent().getClassName());
        assertEquals("zentaza://app/home/stories", story.getDataString());
        assertEquals(LauncherActivity.class.getName(), shadowOf(stories).getNextStartedActivity().getComponent().getClassName());

        ParseDeepLinkActivity empty = Robolectric.buildActivity(ParseDeepLinkActivity.class,
                new Intent(Intent.ACTION_VIEW).setClass(app, ParseDeepLinkActivity.class)).setup().get();
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertTrue(empty.isFinishing());
    }
}

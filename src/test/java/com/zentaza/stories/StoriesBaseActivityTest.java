package com.zentaza.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import app.media.Analytics;
import com.zentaza.stories.model.Story;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The stories screens inside StoriesBaseActivity, fed the catalogue the download worker stores. */
@RunWith(RobolectricTestRunner.class)
public class StoriesBaseActivityTest {
    static final String CATALOG = "["
            + "{\"title\":\"Bear\",\"desc\":\"A brave bear\",\"image\":\"file:///bear.png\",\"teaser\":\"file:///bear_t.png\",\"items\":["
            + "{\"id\":\"7\",\"title\":\"Bear and the moon\",\"desc\":\"Night walk\",\"age_group\":\"3-5\",\"image\":\"file:///s7.png\",\"url\":\"http://127.0.0.1:9/s7.json\"},"
            + "{\"id\":\"8\",\"title\":\"Bear goes fishing\",\"desc\":\"At the lake\",\"image\":\"file:///s8.png\"}]},"
            + "{\"title\":\"Fox\",\"desc\":\"Soon here\",\"image\":\"file:///fox.png\",\"teaser\":\"file:///fox_t.png\",\"items\":[]}"
            + "]";

    /** The app's real host (KPStoriesActivity) needs the PIN and purchase code of the core part. */
    public static class HostActivity extends StoriesBaseActivity {
        String reportSubject, reportBody;
        Story detailsOf;
        @Override public void sendReportEmail(String subject, String body) { reportSubject = subject; reportBody = body; }
        int purchaseRequests;
        @Override public void onPurchaseRequested() { purchaseRequests++; }
        @Override public void onReportRequested(Story story) { detailsOf = story; }
    }

    private static HostActivity start(Intent intent) {
        ActivityController<HostActivity> c = Robolectric.buildActivity(HostActivity.class, intent).setup();
        settle();
        return c.get();
    }

    static void settle() {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until the condition holds (the downloads run on background threads), at most 10 s. */
    static void waitUntil(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(20); } catch (InterruptedException ignored) { }
        }
    }

    private static Fragment current(HostActivity a) {
        NavHostFragment host = (NavHostFragment) a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static RecyclerView list(HostActivity a, int id) {
        RecyclerView rv = current(a).requireView().findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 800);
        return rv;
    }

    @Test
    public void charactersThenStoryPickerThenTeaser() {
        Context ctx = RuntimeEnvironment.getApplication();
        Analytics.saveCatalogJson(ctx, CATALOG, null);
        HostActivity a = start(new Intent());

        RecyclerView characters = list(a, R.id.recyclerView);
        assertEquals(2, characters.getAdapter().getItemCount());
        View bear = characters.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bear", ((TextView) bear.findViewById(R.id.title)).getText().toString());

        // Two stories: the picker lists them.
        bear.findViewById(R.id.card).performClick();
        settle();
        assertEquals("StorySelectionFragment", current(a).getClass().getSimpleName());
        assertEquals("Bear", ((TextView) current(a).requireView().findViewById(R.id.title)).getText().toString());
        RecyclerView stories = list(a, R.id.recycler_view);
        assertEquals(2, stories.getAdapter().getItemCount());
        View first = stories.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Bear and the moon", ((TextView) first.findViewById(R.id.story_title)).getText().toString());

        // Back, then a character without stories: its teaser.
        a.getOnBackPressedDispatcher().onBackPressed();
        settle();
        list(a, R.id.recyclerView).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.card).performClick();
        settle();
        assertEquals("TeaserFragment", current(a).getClass().getSimpleName());
        assertEquals(a.getString(R.string.teaser_title_format, "Fox"),
                ((TextView) current(a).requireView().findViewById(R.id.teaser_title)).getText().toString());
    }

    @Test
    public void settingsShowTheStoryLanguage() {
        Analytics.saveCatalogJson(RuntimeEnvironment.getApplication(), CATALOG, null);
        Analytics.setLanguageCode(RuntimeEnvironment.getApplication(), "de");
        HostActivity a = start(new Intent());
        current(a).requireView().findViewById(R.id.settingsButton).performClick();
        settle();
        assertEquals("StorySettingsFragment", current(a).getClass().getSimpleName());
        androidx.preference.PreferenceFragmentCompat prefs = (androidx.preference.PreferenceFragmentCompat)
                current(a).getChildFragmentManager().findFragmentById(R.id.story_settings_container);
        assertEquals(a.getString(R.string.language_german), prefs.findPreference("story_language").getSummary().toString());
    }

    @Test
    public void storyWithoutFileReportsDownloadFailureAndGoesBack() {
        Analytics.saveCatalogJson(RuntimeEnvironment.getApplication(), CATALOG, null);
        HostActivity a = start(new Intent(Intent.ACTION_VIEW, Uri.parse("zentaza://stories?story_id=8")));
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        settle();
        assertEquals(a.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals("StoryCharactersFragment", current(a).getClass().getSimpleName());
    }

    @Test
    public void noCatalogueShowsErrorAndCloses() {
        HostActivity a = start(new Intent());
        assertEquals(a.getString(R.string.error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }
}

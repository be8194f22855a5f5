package com.zentaza.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;

import app.media.Analytics;
import com.sun.net.httpserver.HttpServer;
import com.zentaza.stories.story.StoryFragment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A story opened by deep link: downloaded from a loopback server, then played; premium stories behind the purchase. */
@RunWith(RobolectricTestRunner.class)
public class StoryPlayerTest {
    private HttpServer server;
    private Context ctx;

    private String story(String tier) {
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        return "{\"title\":\"Bear and the moon\",\"age_group\":\"3-5\",\"category\":\"animals\",\"access_tier\":\"" + tier + "\","
                + "\"scenes\":["
                + "{\"audio\":[\"" + base + "/a1.mp3\",\"" + base + "/a2.mp3\"],\"image\":{\"src\":\"" + base + "/p1.png\",\"style\":\"in-story\"},\"text\":[\"Bear looks up.\",\"The moon is round.\"]},"
                + "{\"audio\":[\"" + base + "/a3.mp3\"],\"image\":{\"src\":\"" + base + "/p2.png\",\"style\":\"cover\"},\"text\":[\"Good night, Bear.\"]}]}";
    }

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Narration and pictures: a few bytes each, enough for the caches.
        server.createContext("/", ex -> send(ex, "ID3"));
        android.graphics.Bitmap cover = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        cover.eraseColor(0xFF3366CC);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        cover.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        server.createContext("/s7.png", ex -> {
            ex.sendResponseHeaders(200, png.size());
            try (OutputStream os = ex.getResponseBody()) { os.write(png.toByteArray()); }
        });
        server.createContext("/free.json", ex -> send(ex, story("free")));
        server.createContext("/premium.json", ex -> send(ex, story("premium")));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        Analytics.saveCatalogJson(ctx, "[{\"title\":\"Bear\",\"desc\":\"d\",\"image\":\"file:///b.png\",\"teaser\":\"file:///t.png\",\"items\":["
                + "{\"id\":\"7\",\"title\":\"Bear and the moon\",\"desc\":\"n\",\"image\":\"" + base + "/s7.png\",\"url\":\"" + base + "/free.json\"},"
                + "{\"id\":\"9\",\"title\":\"Bear and the stars\",\"desc\":\"n\",\"image\":\"file:///s9.png\",\"url\":\"" + base + "/premium.json\"}]}]", null);
    }

    private static void send(com.sun.net.httpserver.HttpExchange ex, String body) throws java.io.IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, b.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(b); }
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static Fragment current(StoriesBaseActivityTest.HostActivity a) {
        NavHostFragment host = (NavHostFragment) a.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static Fragment open(String storyId, StoriesBaseActivityTest.HostActivity[] out) throws Exception {
        StoriesBaseActivityTest.HostActivity a = Robolectric.buildActivity(StoriesBaseActivityTest.HostActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("zentaza://stories?story_id=" + storyId))).setup().get();
        out[0] = a;
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Fragment f = current(a);
            if (f != null && f.getClass().getSimpleName().equals("StoryFragment") && f.getView() != null) break;
            Thread.sleep(20);
        }
        StoriesBaseActivityTest.settle();
        return current(a);
    }

    private static String sceneText(Fragment story) {
        androidx.viewpager2.widget.ViewPager2 pager = story.requireView().findViewById(R.id.story_pager);
        pager.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 800, 1200);
        androidx.recyclerview.widget.RecyclerView rv = (androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0);
        View page = rv.findViewHolderForAdapterPosition(pager.getCurrentItem()).itemView;
        return ((TextView) ((TextSwitcher) page.findViewById(R.id.switcher)).getCurrentView()).getText().toString();
    }

    @Test
    public void freeStoryDownloadsAndPlays() throws Exception {
        StoriesBaseActivityTest.HostActivity[] a = new StoriesBaseActivityTest.HostActivity[1];
        Fragment story = open("7", a);
        assertEquals("StoryFragment", story.getClass().getSimpleName());
        assertEquals("Bear and the moon", ((TextView) story.requireView().findViewById(R.id.story_subtitle)).getText().toString());
        assertEquals("Bear looks up.", sceneText(story));

        // Next: the next line of the scene, then the next scene, whose page is remembered.
        story.requireView().findViewById(R.id.next_button).performClick();
        StoriesBaseActivityTest.settle();
        assertEquals("The moon is round.", sceneText(story));
        story.requireView().findViewById(R.id.next_button).performClick();
        StoriesBaseActivityTest.settle();
        assertEquals("Good night, Bear.", sceneText(story));
        assertEquals(1, Analytics.getSavedPage(ctx, "7"));
        assertEquals(1f, Analytics.badgeFraction(ctx, "7"), 0.001f);

        // Past the last scene: the feedback screen.
        story.requireView().findViewById(R.id.next_button).performClick();
        StoriesBaseActivityTest.settle();
        Fragment feedback = current(a[0]);
        assertEquals("StoryFeedback", feedback.getClass().getSimpleName());
        TextView nextUp = feedback.requireView().findViewById(R.id.next_up_subtitle);
        StoriesBaseActivityTest.waitUntil(() -> "Bear and the stars".contentEquals(nextUp.getText()));
        assertEquals("Bear and the stars", nextUp.getText().toString());

        // Done (once the cover's colours are in): the story starts over next time.
        StoriesBaseActivityTest.waitUntil(() -> feedback.requireView().findViewById(R.id.submit_rating_button).hasOnClickListeners());
        feedback.requireView().findViewById(R.id.submit_rating_button).performClick();
        StoriesBaseActivityTest.settle();
        assertEquals(0, Analytics.getSavedPage(ctx, "7"));
        assertEquals(0f, Analytics.badgeFraction(ctx, "7"), 0.001f);
    }

    @Test
    public void feedbackShowsWhenTheStoredCatalogueDoesNotParse() throws Exception {
        StoriesBaseActivityTest.HostActivity[] a = new StoriesBaseActivityTest.HostActivity[1];
        Fragment story = open("7", a);
        // A later catalogue download stored a cut-off reply.
        Analytics.saveCatalogJson(ctx, "[{\"title\":\"Bear\",\"items\":[", null);
        for (int i = 0; i < 3; i++) {
            story.requireView().findViewById(R.id.next_button).performClick();
            StoriesBaseActivityTest.settle();
        }
        Fragment feedback = current(a[0]);
        assertEquals("StoryFeedback", feedback.getClass().getSimpleName());
        StoriesBaseActivityTest.settle();
        assertEquals("", ((TextView) feedback.requireView().findViewById(R.id.next_up_subtitle)).getText().toString());
    }

    @Test
    public void optionsTurnNarrationOffAndAReportGoesToTheHost() throws Exception {
        StoriesBaseActivityTest.HostActivity[] a = new StoriesBaseActivityTest.HostActivity[1];
        StoryFragment story = (StoryFragment) open("7", a);
        story.requireView().findViewById(R.id.speaker_button).performClick();
        StoriesBaseActivityTest.settle();
        Fragment options = story.getChildFragmentManager().findFragmentByTag("StoryOptionsBottomSheet");
        assertEquals(a[0].getString(R.string.remove_from_favorites),
                ((TextView) options.requireView().findViewById(R.id.favoriteText)).getText().toString());
        options.requireView().findViewById(R.id.favoriteButton).performClick();
        StoriesBaseActivityTest.settle();
        assertFalse(Analytics.isVoiceEnabled(ctx));

        // The grown-up's "report an issue": the host asks for the PIN, then the report sheet opens.
        story.requireView().findViewById(R.id.speaker_button).performClick();
        StoriesBaseActivityTest.settle();
        story.getChildFragmentManager().findFragmentByTag("StoryOptionsBottomSheet").requireView()
                .findViewById(R.id.detailsButton).performClick();
        StoriesBaseActivityTest.settle();
        assertEquals("7", a[0].detailsOf.getId());
        story.showReportDialog(a[0].detailsOf);
        StoriesBaseActivityTest.settle();
        View report = story.getChildFragmentManager().findFragmentByTag("StoryReportCategoryBottomSheet").requireView();
        assertFalse(report.findViewById(R.id.submit_report_button).isEnabled());
        ((android.widget.RadioButton) report.findViewById(R.id.issue_option_fourth)).setChecked(true);
        report.findViewById(R.id.submit_report_button).performClick();
        StoriesBaseActivityTest.settle();
        assertTrue(a[0].reportBody.contains("Issue Type: " + a[0].getString(R.string.issue_type_fourth)));
        assertTrue(a[0].reportBody.contains("Story ID: 7"));
        assertTrue(a[0].reportBody.contains("Scene Number: 1"));
    }

    @Test
    public void premiumStoryShowsThePitchUntilPurchased() throws Exception {
        StoriesBaseActivityTest.HostActivity[] a = new StoriesBaseActivityTest.HostActivity[1];
        Fragment story = open("9", a);
        Fragment pitch = story.getChildFragmentManager().findFragmentByTag("StoriesPremiumPitchBottomSheet");
        assertNotNull(pitch);
        pitch.requireView().findViewById(R.id.purchase_button).performClick();
        StoriesBaseActivityTest.settle();
        assertEquals(1, a[0].purchaseRequests);

        // Once the purchase is stored, the same story plays.
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("premiumVersion", true).commit();
        story = open("9", a);
        assertNull(story.getChildFragmentManager().findFragmentByTag("StoriesPremiumPitchBottomSheet"));
        assertEquals("Bear looks up.", sceneText(story));
    }
}

package com.zentaza.stories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import app.media.Analytics;
import app.media.Resource;
import com.zentaza.stories.model.Character;
import com.zentaza.stories.model.Story;
import com.zentaza.stories.story.StoryFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The rules the stories jobs rest on: parcelled navigation arguments, the catalogue store, the view model's routing. */
@RunWith(RobolectricTestRunner.class)
public class StoriesRulesTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    private static Story story(String id, String age, String url) {
        return new Story(id, "desc " + id, age, "img" + id, "title " + id, url);
    }

    @Test
    public void characterParcelKeepsItsStoriesInOrder() {
        Character c = new Character("d", "hero", "teaser",
                Arrays.asList(story("1", null, "u1"), story("2", "3-5", null)), "Bear");
        Parcel p = Parcel.obtain();
        c.writeToParcel(p, 0);
        p.setDataPosition(0);
        Character back = Character.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals(c, back);
        assertNull(back.getStories().get(0).getAgeGroup());
        assertNull(back.getStories().get(1).getStoryUrl());
    }

    @Test
    public void catalogueIsReadForTheStoryLanguageElseTheDefaultOneAndBadTextIsAnError() {
        Analytics.saveCatalogJson(ctx, "[{\"title\":\"Oso\",\"desc\":\"d\",\"image\":\"i\",\"teaser\":\"t\",\"items\":[]}]", "es");
        Analytics.saveCatalogJson(ctx, "[]", null);
        Analytics.setLanguageCode(ctx, "es");
        Resource<?> es = load();
        assertEquals("Oso", ((List<Character>) ((Resource.Success<?>) es).getData()).get(0).getTitle());

        Analytics.setLanguageCode(ctx, "fr");
        assertTrue(((List<?>) ((Resource.Success<?>) load()).getData()).isEmpty());

        Analytics.saveCatalogJson(ctx, "{not a catalogue", "fr");
        assertTrue(load() instanceof Resource.Error);
    }

    private Resource<?> load() {
        StoriesNavigationViewModel vm = new StoriesNavigationViewModel(ctx, null);
        for (int i = 0; i < 600 && !(vm.getCatalogState().getValue() instanceof Resource.Success)
                && !(vm.getCatalogState().getValue() instanceof Resource.Error); i++) {
            ShadowLooper.idleMainLooper();
            try { Thread.sleep(10); } catch (InterruptedException ignored) { }
        }
        return vm.getCatalogState().getValue();
    }

    @Test
    public void aCharacterOpensItsOnlyStoryItsTeaserOrThePicker() {
        Analytics.saveCatalogJson(ctx, "[]", null);
        StoriesNavigationViewModel vm = new StoriesNavigationViewModel(ctx, null);
        List<StoriesUiEvent> events = new ArrayList<>();
        vm.getNavigationEvents().observeForever(events::add);
        Story only = story("5", null, "u");
        vm.selectCharacter(new Character("d", "h", "t", Collections.singletonList(only), "One"));
        ShadowLooper.idleMainLooper();
        vm.selectCharacter(new Character("d", "h", "t", Collections.emptyList(), "None"));
        ShadowLooper.idleMainLooper();
        vm.selectCharacter(new Character("d", "h", "t", Arrays.asList(only, story("6", null, "u")), "Two"));
        ShadowLooper.idleMainLooper();
        assertEquals(new StoriesUiEvent.NavigateToStory(only), events.get(0));
        assertTrue(events.get(1) instanceof StoriesUiEvent.ShowCharacterEmpty);
        assertTrue(events.get(2) instanceof StoriesUiEvent.ShowStoryPicker);
    }

    @Test
    public void storyExitIsCountedOnlyWhenLeavingNotOnRotation() {
        assertFalse(StoryFragment.Companion.shouldTrackExit(true, true, true));
        assertTrue(StoryFragment.Companion.shouldTrackExit(false, true, false));
        assertTrue(StoryFragment.Companion.shouldTrackExit(false, false, true));
        assertFalse(StoryFragment.Companion.shouldTrackExit(false, false, false));
    }
}

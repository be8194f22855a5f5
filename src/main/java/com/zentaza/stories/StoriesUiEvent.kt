package com.zentaza.stories

import com.zentaza.stories.model.Character
import com.zentaza.stories.model.Story

/**
 * One-shot navigation events that StoriesNavigationViewModel hands to the story screens.
 */
sealed class StoriesUiEvent {
    /** A character without stories: its teaser is shown. */
    data class ShowCharacterEmpty(val character: Character) : StoriesUiEvent()

    /** A single story, or a story picked from the list: it is fetched and played. */
    data class NavigateToStory(val story: Story) : StoriesUiEvent()

    /** A character with two or more stories: the story picker is shown. */
    data class ShowStoryPicker(val character: Character) : StoriesUiEvent()
}

package com.zentaza.stories.story

import kotlin.math.min

// At most three scenes starting at the given position.
internal fun StoryPlayback.getScenesFrom(position: Int): List<Scene> {
    // With 5 scenes, position 3 gives scenes 3 and 4, and a position past the end gives an empty
    // list.
    return scenes.slice(position until min(position + 3, scenes.size))
}

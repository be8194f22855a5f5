package jf

import android.content.Context
import com.zentaza.stories.model.Story
import java.io.File

/** Where a story's downloaded playback file (its scenes, narration and music) is kept. */
object StoryFileLoader {
    @JvmStatic
    fun storyFile(story: Story, context: Context): File =
        File(context.applicationContext.filesDir, "stories").apply { mkdirs() }.let { File(it, "${story.id}.json") }
}

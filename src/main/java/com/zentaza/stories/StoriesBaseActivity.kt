package com.zentaza.stories

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.zentaza.stories.model.Story
import res.R

abstract class StoriesBaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stories)
    }

    /**
     * Subclasses implement these hooks for moving between the character list and a story.
     */
    abstract fun onCharacterSelected(characterId: String, name: String)

    abstract fun onBackToCharacters()

    abstract fun onStorySelected(story: Story)
}

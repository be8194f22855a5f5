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
     * Subclasses implement these hooks for what the stories hand to the host app: the report mail,
     * the purchase and the report dialog of a story.
     */
    abstract fun sendReportEmail(subject: String, body: String)

    abstract fun onPurchaseRequested()

    abstract fun onReportRequested(story: Story)
}

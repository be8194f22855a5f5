/*
 * A settings entry that shows the current story language as its summary and opens a language
 * dialog when tapped. It stores no value itself: the summary is read from Analytics each time it
 * is refreshed, on attach and again after the dialog reports a change.
 */
package com.zentaza.stories.settings

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import com.zentaza.stories.characters.StoryLanguageDialog
import app.media.Analytics
import res.R

class LanguagePreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Preference(context, attrs) {

    init {
        // Not persisted, so selecting this preference writes nothing to SharedPreferences.
        isPersistent = false
    }

    override fun onAttached() {
        super.onAttached()
        updateSummary()
    }

    fun updateSummary() {
        // Any code other than the four listed, including null, falls back to the default label.
        summary = when (Analytics.languageCode(context)) {
            "en" -> context.getString(R.string.language_english)
            "de" -> context.getString(R.string.language_german)
            "es" -> context.getString(R.string.language_spanish)
            "fr" -> context.getString(R.string.language_french)
            else -> context.getString(R.string.language_default)
        }
    }

    override fun onClick() {
        val activity = context as? AppCompatActivity
        // If the context is not an AppCompatActivity, the tap does nothing.
        val fragmentManager = activity?.supportFragmentManager ?: return
        StoryLanguageDialog()
            .apply { onLanguageChanged = { updateSummary() } }
            .show(fragmentManager, "StoryLanguageSelectionBottomSheet")
    }
}

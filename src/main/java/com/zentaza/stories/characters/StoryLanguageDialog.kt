package com.zentaza.stories.characters

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.media.Analytics
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zentaza.stories.R
import java.util.Locale

/**
 * Bottom sheet listing the story languages; a tap stores the language and calls onLanguageChanged.
 */
class StoryLanguageDialog : BottomSheetDialogFragment() {
    var onLanguageChanged: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = inflater.inflate(R.layout.sheet_story_language, container, false) as LinearLayout
        val current = Analytics.languageCode(inflater.context)
        for (language in Analytics.LANGUAGES) {
            val item = inflater.inflate(R.layout.item_story_language, list, false) as TextView
            val locale = Locale(language)
            item.text = locale.getDisplayLanguage(locale)
            item.isSelected = language == current
            item.setOnClickListener {
                Analytics.setLanguageCode(it.context, language)
                onLanguageChanged?.invoke()
                dismiss()
            }
            list.addView(item)
        }
        return list
    }
}

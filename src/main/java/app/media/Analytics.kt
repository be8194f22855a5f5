package app.media

import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.preference.PreferenceManager
import java.util.Locale

/**
 * The stories' stored state: the downloaded catalogue (one a language), the story language, the
 * reading progress of each story, and the stories' usage events (written to the log: no analytics
 * service is served here).
 */
object Analytics {
    private const val PREFS = "stories"
    private const val KEY_LANGUAGE = "story_language"
    private const val KEY_CATALOG = "catalog"
    private const val KEY_PROGRESS = "progress_"
    private const val KEY_PAGE = "page_"
    private const val KEY_VOICE = "voice_enabled"
    private const val KEY_SOUND = "sound_enabled"
    private const val KEY_AUTO_ADVANCE = "story_auto_advance"
    private const val KEY_PREMIUM = "premiumVersion"

    /** The languages a catalogue is fetched for (see the remote config). */
    val LANGUAGES = listOf("en", "es", "de", "fr")

    private fun prefs(context: Context) =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun logEvent(context: Context, name: String) = logEvent(context, name, null)

    @JvmStatic
    fun logEvent(context: Context, name: String, params: Bundle?) {
        Log.i("StoriesEvent", if (params == null) name else "$name $params")
    }

    @JvmStatic
    fun logEventWithParams(context: Context, name: String, params: Map<String, String>) =
        logEvent(context, name, Bundle().apply { params.forEach { (k, v) -> putString(k, v) } })

    /** The chosen story language, else the device's when a catalogue is fetched for it, else English. */
    @JvmStatic
    fun languageCode(context: Context): String =
        prefs(context).getString(KEY_LANGUAGE, null)
            ?: Locale.getDefault().language.takeIf { it in LANGUAGES } ?: "en"

    @JvmStatic
    fun setLanguageCode(context: Context, language: String) =
        prefs(context).edit().putString(KEY_LANGUAGE, language).apply()

    /** Stores a downloaded catalogue; without a language it is the one used when none is stored for the story language. */
    @JvmStatic
    fun saveCatalogJson(context: Context, json: String, language: String? = null) =
        prefs(context).edit()
            .putString(if (language == null) KEY_CATALOG else "${KEY_CATALOG}_$language", json)
            .commit()

    /** The catalogue for the story language, else the one stored without a language; null when none was downloaded. */
    @JvmStatic
    fun readCatalogJson(context: Context): String? = prefs(context).let {
        it.getString("${KEY_CATALOG}_${languageCode(context)}", null) ?: it.getString(KEY_CATALOG, null)
    }

    /** How far the story has been read, from 0 (not started) to 1. */
    @JvmStatic
    fun badgeFraction(context: Context, storyId: String): Float =
        prefs(context).getFloat(KEY_PROGRESS + storyId, 0f)

    @JvmStatic
    fun saveProgress(context: Context, storyId: String, fraction: Float) =
        prefs(context).edit().putFloat(KEY_PROGRESS + storyId, fraction).apply()

    /**
     * Whether story art is fetched ahead: while the stories are on, the same switch
     * (default shared preferences, "<package>:stories", on by default) that shows them.
     */
    @JvmStatic
    fun shouldPreloadStoryCharacters(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(context.applicationContext.packageName + ":stories", true)

    /** The scene a story was left at, 0 when it was never opened or was finished. */
    @JvmStatic
    fun getSavedPage(context: Context, storyId: String): Int = prefs(context).getInt(KEY_PAGE + storyId, 0)

    @JvmStatic
    fun savePage(context: Context, storyId: String, page: Int) =
        prefs(context).edit().putInt(KEY_PAGE + storyId, page).apply()

    /** Narration on or off (the story options sheet). */
    @JvmStatic
    fun isVoiceEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_VOICE, true)

    @JvmStatic
    fun setVoiceEnabled(context: Context, enabled: Boolean) = prefs(context).edit().putBoolean(KEY_VOICE, enabled).apply()

    /** Background music on or off (the story's volume button). */
    @JvmStatic
    fun isSoundEnabled(context: Context): Boolean = prefs(context).getBoolean(KEY_SOUND, true)

    @JvmStatic
    fun setSoundEnabled(context: Context, enabled: Boolean) = prefs(context).edit().putBoolean(KEY_SOUND, enabled).apply()

    /** Turn the page when the narration of the last line ends (the stories settings screen). */
    @JvmStatic
    fun isAutoAdvance(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_AUTO_ADVANCE, false)

    /**
     * Whether premium stories play: the purchase state the in-app purchase code stores (default
     * shared preferences, "premiumVersion"); false until a purchase is recorded.
     */
    @JvmStatic
    fun isPremium(context: Context): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREMIUM, false)
}

/*
 * Maps stories to age brackets and averages them per character to reorder a catalog by closeness
 * to an age-derived level; also names per-story cache files by a hash of the URL.
 */
package app.stories.util

import android.content.Context
import com.zentaza.stories.model.Character
import com.zentaza.stories.model.StoriesCatalog
import com.zentaza.stories.model.Story
import java.io.File
import java.security.MessageDigest
import kotlin.math.abs

fun Story.getAgeBracket(): Int {
    return when (ageGroup) {
        "age_9_12" -> 2
        "age_5_8" -> 1
        else -> 0
    }
}

fun Character.averageAgeBracket(): Double {
    // Without this guard, average() of an empty list would return NaN.
    if (stories.isEmpty()) return 0.0
    return stories.map { it.getAgeBracket() }.average()
}

fun Story.cacheFileFor(context: Context): File{
    return File(context.cacheDir,storyUrlHash())
}

// Hex SHA-256 of the story URL; empty string when it cannot be computed.
fun Story.storyUrlHash(): String{
    return try {
        // A null URL throws here and lands in the catch below.
        val url = checkNotNull(storyUrl)
        val md = MessageDigest.getInstance("SHA-256")
        val digest = md.digest(url.toByteArray())
        // Each byte becomes two lowercase hex digits, so the result is 64 characters long.
        digest.joinToString("") { "%02x".format(it) }
    } catch (e: Exception) {
        e.printStackTrace()
        ""
    }
}

fun StoriesCatalog.sortByAgeDistance(age: Int): StoriesCatalog {
    val targetLevel = levelForAge(age)
    // For age 3 the level is 2; a character with brackets 2 and 1 averages 1.5, a distance of 0.5.
    // Ties keep their catalog order.
    val sorted = this.sortedBy { abs(it.averageAgeBracket() - targetLevel) }
    val catalog = StoriesCatalog()
    catalog.addAll(sorted)
    return catalog
}

fun levelForAge(age: Int): Int = when(age){
    in 3..4 -> 2
    2 -> 1
    else -> 0
}

/*
 * Bundles three color Ints and a lightness flag into one immutable value.
 */
package app.media

data class ImageColor(
    val vibrantColor: Int,
    val textColor: Int,
    val surfaceTextColor: Int,
    val isLight: Boolean,
)

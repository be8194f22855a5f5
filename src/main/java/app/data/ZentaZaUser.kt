/*
 * User record defaulting to id 0, with null name and image.
 */
package app.data

data class ZentaZaUser(
    val id: Long = 0,
    val name: String? = null,
    val image: String? = null
)

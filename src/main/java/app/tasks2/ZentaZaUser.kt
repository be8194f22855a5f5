package app.tasks2

/**
 * A user's id, name and image text, all defaulted so a no-argument instance can be built.
 */
data class ZentaZaUser (
    val id : Long = 0,
    val name : String? = null,
    val image : String? = null
)

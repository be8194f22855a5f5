/*
 * Describes an element with a name, a label, a hash and a matching check.
 */
package reflect

interface Named<out T> : Annotated, reflect.Descriptor {

    public val name: String

    public val label: String

    override fun hashCode(): Int

    public fun matches(other: Any?): Boolean
}

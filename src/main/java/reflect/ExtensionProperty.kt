/*
 * A property read with a receiver D and an extension E, callable as (D, E) -> V.
 */
package reflect

interface ExtensionProperty<in D, in E, out V> : PropertyDescriptor<V>, (D, E) -> V {

    public val getter: Getter<D, E, V>

    public fun getDelegate(receiver: D, extension: E): Any?

    interface Getter<in D, in E, out V> : PropertyDescriptor.Accessor<V>, (D, E) -> V
}

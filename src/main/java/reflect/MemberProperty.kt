/*
 * A property read from a receiver T, callable as (T) -> V, with per-receiver delegate lookup.
 */
package reflect

interface MemberProperty<in T, out V> : PropertyDescriptor<V>, (T) -> V {

    public fun getDelegate(receiver: T): Any?

    public val getter: Getter<T, V>

    interface Getter<in T, out V> : PropertyDescriptor.Accessor<V>, (T) -> V
}

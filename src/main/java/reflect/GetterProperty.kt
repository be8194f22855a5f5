/*
 * A property read without a receiver, callable directly, exposing its getter and delegate.
 */
package reflect

interface GetterProperty<out V> : PropertyDescriptor<V>, () -> V {

    public val delegate: Any?

    public val getter: Getter<V>

    interface Getter<out V> : PropertyDescriptor.Accessor<V>, () -> V
}

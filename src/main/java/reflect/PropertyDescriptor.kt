package reflect

import kotlin.reflect.KCallable as Member

interface PropertyDescriptor<out V> : Member<V> {

    /**
     * True for `const` properties.
     */
    public val isConst: Boolean

    /**
     * True for `lateinit` properties.
     */
    public val isLateinit: Boolean

    /**
     * The getter types of the property variants extend this accessor.
     */
    interface Accessor<out V> : FunctionDescriptor<V>
}

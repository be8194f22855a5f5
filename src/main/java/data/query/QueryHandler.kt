/*
 * Maps an input T, with an optional property descriptor, to V.
 */
package data.query

import reflect.PropertyDescriptor

interface QueryHandler<T, V> {
    fun run(
        input: T,
        property: PropertyDescriptor<*>?,
    ): V
}

/*
 * Abstract BaseConfig subclass with five type parameters and only an empty companion object.
 */
package app.stories.base

abstract class BaseConfigHolder<T1, T2, R2, R1, E1> : BaseConfig() {
    companion object
}

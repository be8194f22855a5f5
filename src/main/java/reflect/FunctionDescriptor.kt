package reflect

import kotlin.reflect.KCallable as Member

/**
 * A Member that can also be invoked as a Function returning R.
 */
interface FunctionDescriptor<out R> : Member<R>, Function<R> {

    /**
     * True for functions declared external, whose body is not written in Kotlin.
     */
    public val isExternal: Boolean

    /**
     * If the function is marked as infix
     */
    public val isInfix: Boolean

    /**
     * if the function is marked as inline
     */
    public val isInline: Boolean

    /**
     * If the function is marked as an operator
     */
    public val isOperator: Boolean

    /**
     * If the function is marked as suspending
     */
    override val isSuspend: Boolean
}

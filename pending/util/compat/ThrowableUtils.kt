/*
 * Provides platform helpers that subclasses may override: adding a suppressed exception through a
 * Throwable method found by reflection, and creating a random generator.
 */
package util.compat

import java.lang.reflect.Method
import kotlin.collections.j_2
import kotlin.random.Random
import util.random.DefaultRandom

internal open class ThrowableUtils {

    /**
     * Appends [exception] to the exceptions suppressed by [cause],
     * if the platform provides `addSuppressed`.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When no matching method was found, the safe call makes this do nothing.
        SuppressedMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    open fun newRandom() : Random = DefaultRandom()

    // Reflectively looked-up Throwable methods
    private object SuppressedMethods {
        @JvmField
        val getSuppressedMethod: Method?
        @JvmField
        val addSuppressedMethod: Method?

        init {
            // The lookup runs once, on first use of this object, over Throwable's public methods.
            val throwableMethods = Throwable::class.java.methods
            addSuppressedMethod = throwableMethods.find { method ->
                method.name == "addSuppressed" && j_2.q0(method.parameterTypes) == Throwable::class.java
            }
            getSuppressedMethod = throwableMethods.find { method ->
                method.name == "getSuppressed"
            }
        }
    }
}

/*
 * Wraps a plain one-argument Kotlin function as a LiveData Observer, passing each change to it and
 * exposing the function as its delegate.
 */
package com.dalnolor.zentaza.tasks.parent.details

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

private class FunctionObserver(private val function: (Any?) -> Unit) : Observer<Any?>,
    FunctionAdapter {
    override fun onChanged(t: Any?) {
        function(t)
    }

    /**
     * Equality and hashCode follow the wrapped function, so any FunctionAdapter observer holding
     * the same function compares equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other is Observer<*> && other is FunctionAdapter) {
            return getFunctionDelegate() == other.getFunctionDelegate()
        }
        return false
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }
}

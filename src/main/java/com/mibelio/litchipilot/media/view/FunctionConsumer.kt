/*
 * Adapts a Kotlin function to an androidx Consumer, whose accept simply invokes it. Equality and
 * hash code go through the wrapped function, so two wrappers around the same function object
 * compare equal and hash alike.
 */
package com.mibelio.litchipilot.media.view

import androidx.core.util.Consumer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionConsumer(private val function: (Any?) -> Unit) :
    Consumer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return function
    }
    
    override fun accept(p1: Any?) {
        function.invoke(p1)
    }
    
    override fun equals(other: Any?): Boolean {
        return if (other is Consumer<*> && other is FunctionAdapter) {
            getFunctionDelegate() == (other as FunctionAdapter).getFunctionDelegate()
        } else false
    }
    
    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }
}

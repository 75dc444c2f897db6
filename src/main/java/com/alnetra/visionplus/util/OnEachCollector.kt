/*
 * Adapts a plain callback to FlowCollector, forwarding each emitted value unchanged.
 */
package com.alnetra.visionplus.util

import kotlinx.coroutines.flow.FlowCollector

internal class OnEachCollector<T>(private val onEach: (T) -> Unit) : FlowCollector<T> {
    override suspend fun emit(value: T) = onEach.invoke(value)
}

/*
 * Collects a flow in the owner's lifecycleScope and calls onEach for each value, so collection is
 * cancelled when that scope ends.
 */
package com.alnetra.visionplus.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

fun <T> LifecycleOwner.collectFlow(
    flow: Flow<T>,
    onEach: (T) -> Unit
) {
    lifecycleScope.launch {
        flow.collect(OnEachCollector(onEach))
    }
}

/*
 * Supplies ViewModel creation extras from the optional provider and falls back to the activity's
 * defaults when the provider is absent or returns null.
 */
package com.mibelio.litchipilot.media.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras

class CreationExtrasProvider(
    private val provider: (() -> CreationExtras?)?,
    private val activity: ComponentActivity,
) : () -> CreationExtras {

    override fun invoke(): CreationExtras {
        return provider?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}

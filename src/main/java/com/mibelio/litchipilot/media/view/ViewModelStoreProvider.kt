/*
 * Returns the given activity's ViewModelStore each time it is invoked as a lambda.
 */
package com.mibelio.litchipilot.media.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ViewModelStoreProvider(
    private val activity: ComponentActivity,
) : () -> ViewModelStore {

    override fun invoke() = activity.viewModelStore
}

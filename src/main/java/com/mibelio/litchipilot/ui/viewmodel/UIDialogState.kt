/*
 * Immutable dialog state: by default the new-version flag is false and temporaryMsg is null.
 */
package com.mibelio.litchipilot.ui.viewmodel

data class UIDialogState(
        val showNewVersionDialog: Boolean = false,
        val temporaryMsg: Int? = null,
        val newVersionInfo: NewVersion = NewVersion()
)

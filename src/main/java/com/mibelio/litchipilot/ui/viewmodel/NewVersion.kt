/*
 * Pairs a version name with its change text, both empty by default.
 */
package com.mibelio.litchipilot.ui.viewmodel

data class NewVersion(
        val name: String = "",
        val changes: String = ""
)

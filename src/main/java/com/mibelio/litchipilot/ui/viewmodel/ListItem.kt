/*
 * Immutable row data for a list entry: either a folder with sub-item counts, or a flight with a
 * type and path.
 */
package com.mibelio.litchipilot.ui.viewmodel

import com.mibelio.litchipilot.data.defs.LCFlightType
import java.util.Date

/**
 * Only lastUpdateTime has no default, so every caller must pass it.
 */
data class ListItem(
        val id: String = "",
        val name: String = "",
        val lastUpdateTime: Date,
        val dateRelative: String = "",
        val isSynced: Boolean = true,
        val isFolder: Boolean = false,
        val subItemsCount: Int = 0,
        val hasSubFolders: Boolean = false,
        val isShared: Boolean = false,
        val flightType: LCFlightType = LCFlightType.WAYPOINT,
        val path: String = ""
)

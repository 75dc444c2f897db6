/*
 * Writes a SyncStatusMonitor into a FlightChooserActivity's workManagerSyncStatusMonitor field
 * from outside the activity.
 */
package com.mibelio.litchipilot.ui.activity;

import com.mibelio.litchipilot.data.sync.SyncStatusMonitor;

public abstract class FlightChooserBindings {

    public static void setSyncStatus(FlightChooserActivity activity, SyncStatusMonitor syncStatusMonitor) {
        activity.workManagerSyncStatusMonitor = syncStatusMonitor;
    }
}

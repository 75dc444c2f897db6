package com.mibelio.litchipilot.data.sync;

public abstract class SyncScheduler {
    /**
     * Declares a static scheduleSync method whose body is empty, so calling it has no effect.
     */
    public static void scheduleSync() {
    }
}

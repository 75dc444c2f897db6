/*
 * Defines four constants and exposes them as a Kotlin EnumEntries list, built once from values()
 * in the static block, so getEntries always returns the same instance.
 */
package com.mibelio.litchipilot.data.sync;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FlightsSyncWorkerResult {
    Success,
    Fail,
    LoggedOut,
    InvalidSession;

    public static EnumEntries getEntries() {
        return entries;
    }

    private FlightsSyncWorkerResult()  {}

    private static final EnumEntries entries;

    static {
        FlightsSyncWorkerResult[] entriesVals = values();
        entries = EnumEntriesKt.enumEntries(entriesVals);
    }
}

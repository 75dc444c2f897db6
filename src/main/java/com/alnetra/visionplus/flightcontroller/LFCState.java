/*
 * Lists the flight-controller states in order. Each constant's rawValue equals its declaration
 * position, from ReadyToStart at 0 to Ended at 10. getEntries returns a list built once at class
 * load.
 */
package com.alnetra.visionplus.flightcontroller;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LFCState
{
    ReadyToStart(0),
    FetchInfoInProgress(1),
    GetRCFlightModeMapping(2),
    TakeOff(3),
    TakeOffInProgress(4),
    VirtualStick(5),
    VirtualInProgress(6),
    InMission(7),
    Paused(8),
    Ending(9),
    Ended(10);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    private final int rawValue;

    LFCState(int rawValue)
    {
        this.rawValue = rawValue;
    }

    public static EnumEntries getEntries()
    {
        return entries;
    }
}

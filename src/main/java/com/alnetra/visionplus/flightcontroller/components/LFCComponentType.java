/*
 * Lists component kinds with raw values 0 to 5 that match declaration order; getEntries returns an
 * EnumEntries list created once when the class loads.
 */
package com.alnetra.visionplus.flightcontroller.components;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LFCComponentType
{
    Unknown(0),
    Waypoint(1),
    Orbit(2),
    Follow(3),
    RTH(4),
    Landing(5);

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
    private final int rawValue;

    LFCComponentType(int rawValue)
    {
        this.rawValue = rawValue;
    }

    public static EnumEntries getEntries()
    {
        return entries;
    }
}

/*
 * Three status values in declaration order; getEntries returns the Kotlin EnumEntries list built
 * once from values().
 */
package com.alnetra.visionplus.manager;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum VueStatus
{
    VUE_READY,
    VUE_ADVERTISING,
    VUE_CONNECTED;

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());

    public static EnumEntries getEntries()
    {
        return entries;
    }
}

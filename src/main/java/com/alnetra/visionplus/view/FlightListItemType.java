package com.alnetra.visionplus.view;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * Kind of row in a flight list: a single record or a folder of records.
 */
public enum FlightListItemType {
    /**
     * Represents a flight record.
     */
    FLIGHT,
    /**
     * Represents a group of flight records.
     */
    FOLDER;

    /**
     * Returns an enum entries list for this enum class.
     */
    public static EnumEntries<FlightListItemType> getEntries() {
        return entries;
    }

    /**
     * Built once from values(), in declaration order.
     */
    private static final EnumEntries<FlightListItemType> entries = EnumEntriesKt.enumEntries(values());
}

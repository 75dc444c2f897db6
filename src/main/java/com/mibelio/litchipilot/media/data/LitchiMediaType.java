/*
 * Defines four constants, each holding an int rawValue from 0 to 3 in declaration order, plus a
 * Kotlin EnumEntries list built once from values() at class load.
 */
package com.mibelio.litchipilot.media.data;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum LitchiMediaType {
    JPEG(0),
    RAW_DNG(1),
    MOV(2),
    MP4(3);

    private final int rawValue;

    private LitchiMediaType(int rawValue) {
        this.rawValue = rawValue;
    }

    public static EnumEntries getEntries() {
        return entries;
    }

    private static final EnumEntries entries = EnumEntriesKt.enumEntries(values());
}

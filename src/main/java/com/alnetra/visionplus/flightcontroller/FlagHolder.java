/*
 * Process-wide flags reached through one shared instance; its getters return static fields, so
 * every caller sees the same values.
 */
package com.alnetra.visionplus.flightcontroller;

public final class FlagHolder
{
    public static final FlagHolder instance = new FlagHolder();

    private static final boolean verboseLogging = false;

    private static boolean debugGains = false;

    public static boolean publicFlag = false;

    private FlagHolder()
    {
    }

    public boolean isVerboseLogging()
    {
        return verboseLogging;
    }

    public boolean isDebugGains()
    {
        return debugGains;
    }
}

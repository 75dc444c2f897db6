package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' ConnectionResult (play-services-base needs Google Play
 * services on the device, which a run here doesn't have): the result codes the app compares with
 * GoogleApiAvailability's answer.
 */
public class ConnectionResult {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;
    public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
    public static final int SERVICE_INVALID = 9;
}

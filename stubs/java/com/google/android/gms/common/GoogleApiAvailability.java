package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for Google Play services' GoogleApiAvailability (play-services-base needs Google Play
 * services on the device): the stand-in maps below play the services' part, so by default they are
 * reported available. A test can set another ConnectionResult code with setAvailability.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private int availability = ConnectionResult.SUCCESS;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return availability;
    }

    /** Test hook: the code isGooglePlayServicesAvailable answers from now on. */
    public void setAvailability(int connectionResult) {
        availability = connectionResult;
    }
}

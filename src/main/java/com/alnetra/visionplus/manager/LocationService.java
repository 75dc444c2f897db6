package com.alnetra.visionplus.manager;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.VisionPlusActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Chooses a location source from settings.gpsProvider, keeps only fixes that isBetterLocation
 * accepts, and posts each accepted Location on the event bus.
 */
public class LocationService
{
    private Location lastLocation = null;
    private LocationManager locationManager;
    /**
     * 0 means no source, 1 means source 1 with no listener, 2 means LocationManager listeners, and
     * 3 means fixes arriving as LocationEvent on the bus.
     */
    private int providerMode = 0;

    private LocationListener locationListener = new LocationListener()
    {
        public void onLocationChanged(Location location)
        {
            acceptLocation(location);
        }

        public void onProviderDisabled(String s)
        {
        }

        public void onProviderEnabled(String s)
        {
        }

        public void onStatusChanged(String s, int x, Bundle b)
        {
        }
    };

    public static class LocationEvent
    {
        public LocationEvent(Location location)
        {
            this.location = location;
        }

        public Location getLocation()
        {
            return location;
        }

        private Location location;
    }

    public LocationService(Context context)
    {
        // Registers on construction; stopBusListening must be called to unregister.
        EventBus bus = Litchi.getEventBus();

        bus.register(this);

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Two null providers count as the same provider.
     */
    private boolean equalsNullSafe(String val1, String val2)
    {
        if (val1 == null)
        {
            return val2 == null;
        }
        else
        {
            return val1.equals(val2);
        }
    }

    private void acceptLocation(Location newLocation)
    {
        if (isBetterLocation(newLocation))
        {
            lastLocation = newLocation;

            // Posts the bare Location rather than a LocationEvent, so it cannot loop back into
            // onEventBackgroundThread.
            Litchi.getEventBus().post(newLocation);
        }
    }

    public void stopBusListening()
    {
        Litchi.getEventBus().unregister(this);
    }

    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     */
    protected boolean isBetterLocation(Location location) {
        if (lastLocation == null) {
            // A new location is always better than no location
            return true;
        }

        // Check whether the new location fix is newer or older
        long timeDelta = location.getTime() - lastLocation.getTime();
        // Times are in milliseconds, so 10000 is a 10-second window either way.
        boolean isSignificantlyNewer = timeDelta > 10000;
        boolean isSignificantlyOlder = timeDelta < -10000;
        boolean isNewer = timeDelta > 0;

        // If it's been more than ten seconds since the current location, use the new location
        if (isSignificantlyNewer) {
            return true;
            // If the new location is more than ten seconds older, it must be worse
        } else if (isSignificantlyOlder) {
            return false;
        }

        // Check whether the new location fix is more or less accurate
        float accuracyDelta = location.getAccuracy() - lastLocation.getAccuracy();
        boolean isMoreAccurate = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 20;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = equalsNullSafe(location.getProvider(), lastLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            // A more accurate fix wins even when it is up to 10 seconds older.
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    public void stopLocationUpdates()
    {
        // Only mode 2 registered a listener; for modes 1 and 3, resetting providerMode is enough,
        // since mode 3 stops accepting bus events.
        switch (providerMode)
        {
            case 0:
                Log.d("LocationService", "tried to remove location updates but no providers were being used");
                break;
            case 2:
                locationManager.removeUpdates(locationListener);
                break;
        }

        providerMode = 0;
    }

    public boolean startUpdates(VisionPlusActivity.APP_MODE mode)
    {
        return startLocationUpdates(mode, true);
    }

    public boolean startLocationUpdates(VisionPlusActivity.APP_MODE mode, boolean firstTime)
    {
        boolean ok = true;

        if (firstTime)
        {
            // The permission prompt is posted only on the first call; requesting updates without
            // the grant throws SecurityException, which is caught below.
            Litchi.getEventBus().post(new VisionPlusActivity.PermissionRequestRunnable(Manifest.permission.ACCESS_FINE_LOCATION));
        }

        // Stopping first prevents the same listener from being registered twice.
        if (providerMode != 0)
        {
            stopLocationUpdates();
        }

        // check preference

        switch (VisionPlusActivity.settings.gpsProvider)
        {
            case 1:
                providerMode = 1;
                break;
            case 2:
                // Waypoint, FPV and orbit ask for 500 ms updates; all other modes ask for 0,
                // meaning as often as the provider delivers.
                long desiredUpdateInterval = 0;

                switch (mode)
                {
                    case WAYPOINT:
                    case FPV:
                    case ORBIT:
                        desiredUpdateInterval = 500;
                        break;
                }

                try
                {
                    if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null)
                    {
                        // A minimum distance of 0 means movement never throttles updates.
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, desiredUpdateInterval, 0, locationListener);
                    }

                    if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null)
                    {
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, desiredUpdateInterval, 0, locationListener);
                    }

                    providerMode = 2;
                }
                catch (SecurityException e)
                {
                    Log.d("LocationService", String.format("failed to request gps locations: %s", e.getMessage()));

                    ok = false;
                }
                break;

            case 3:
                providerMode = 3;
                break;

            default:
                // An unknown source returns false and leaves providerMode at 0.
                ok = false;
                break;
        }

        // once we have a new source of locations we need to accept whatever update gets sent to us

        lastLocation = null;

        return ok;
    }

    // run this off of whatever background thread it was sent on.
    @Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = false, priority = 0)
    public void onEventBackgroundThread(LocationService.LocationEvent event)
    {
        // Bus-delivered fixes are accepted only in mode 3; in other modes they are ignored.
        switch (providerMode)
        {
            case 3:
                acceptLocation(event.getLocation());
                break;
        }
    }
}

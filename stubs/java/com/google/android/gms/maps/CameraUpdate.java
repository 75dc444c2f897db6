package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/**
 * Stand-in for Google Maps' CameraUpdate (play-services-maps needs Google Play services on the
 * device): works out the camera it leads to from the map's current camera and size.
 */
public abstract class CameraUpdate {
    CameraUpdate() {
    }

    abstract CameraPosition resolve(CameraPosition current, int mapWidth, int mapHeight);
}

package com.alnetra.visionplus;

import com.google.android.gms.maps.model.Marker;

/**
 * A marker on the map; a mission keys its waypoints by their markers.
 */
public class LitchiMarker {
    private final Marker googleMarker;

    public LitchiMarker(Marker googleMarker) {
        this.googleMarker = googleMarker;
    }

    public Marker getGoogleMarker() {
        return googleMarker;
    }
}

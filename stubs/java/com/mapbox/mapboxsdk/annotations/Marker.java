package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * Stand-in for the legacy Mapbox Maps SDK's Marker (the SDK needs its native GL renderer, which
 * doesn't load here): an annotation marker kept by its map until MapboxMap.removeMarker.
 */
public class Marker extends Annotation {
    private LatLng position;
    private final Icon icon;

    /** Made by MapboxMap.addMarker, which hands out the ids. */
    public Marker(long id, MarkerOptions options) {
        super(id);
        position = options.getPosition();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public Icon getIcon() {
        return icon;
    }
}

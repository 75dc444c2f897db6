package com.mapbox.mapboxsdk.exceptions;

/**
 * Stand-in for the legacy Mapbox Maps SDK's InvalidLatLngBoundsException (the SDK needs its native
 * GL renderer, which doesn't load here): thrown by LatLngBounds.Builder.build for fewer than two
 * positions.
 */
public class InvalidLatLngBoundsException extends RuntimeException {
    public InvalidLatLngBoundsException(int latLngsListSize) {
        super("Cannot create a LatLngBounds from " + latLngsListSize + " items");
    }
}

package com.mapbox.mapboxsdk.maps;

/**
 * Stand-in for the legacy Mapbox Maps SDK's OnMapReadyCallback (the SDK needs its native GL
 * renderer, which doesn't load here).
 */
public interface OnMapReadyCallback {
    void onMapReady(MapboxMap mapboxMap);
}

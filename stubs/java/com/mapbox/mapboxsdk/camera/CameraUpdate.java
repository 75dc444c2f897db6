package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.maps.MapboxMap;

/**
 * Stand-in for the legacy Mapbox Maps SDK's CameraUpdate (the SDK needs its native GL renderer,
 * which doesn't load here): the camera a change leads to, worked out from the map.
 */
public interface CameraUpdate {
    CameraPosition getCameraPosition(MapboxMap mapboxMap);
}

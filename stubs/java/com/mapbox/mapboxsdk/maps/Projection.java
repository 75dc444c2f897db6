package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;

/**
 * Stand-in for the legacy Mapbox Maps SDK's Projection (the SDK needs its native GL renderer,
 * which doesn't load here): converts between screen pixels of the map view and positions for the
 * map's current camera, in Web Mercator with 512-pixel tiles, turned by the bearing (tilt is not
 * drawn, so it is left out).
 */
public class Projection {
    private static final double EARTH_RADIUS_M = 6378137.0;

    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    static double worldSize(double zoom) {
        return 512.0 * Math.pow(2.0, zoom);
    }

    static double worldX(double longitude, double zoom) {
        return (longitude + 180.0) / 360.0 * worldSize(zoom);
    }

    static double worldY(double latitude, double zoom) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static LatLng fromWorld(double x, double y, double zoom) {
        double size = worldSize(zoom);
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / size)))), x / size * 360.0 - 180.0);
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPosition camera = map.getCameraPosition();
        double bearing = Math.toRadians(camera.bearing);
        double dx = point.x - map.width() / 2.0;
        double dy = point.y - map.height() / 2.0;
        double x = worldX(camera.target.getLongitude(), camera.zoom) + dx * Math.cos(bearing) - dy * Math.sin(bearing);
        double y = worldY(camera.target.getLatitude(), camera.zoom) + dx * Math.sin(bearing) + dy * Math.cos(bearing);
        return fromWorld(x, y, camera.zoom);
    }

    public PointF toScreenLocation(LatLng location) {
        CameraPosition camera = map.getCameraPosition();
        double bearing = Math.toRadians(camera.bearing);
        double wx = worldX(location.getLongitude(), camera.zoom) - worldX(camera.target.getLongitude(), camera.zoom);
        double wy = worldY(location.getLatitude(), camera.zoom) - worldY(camera.target.getLatitude(), camera.zoom);
        return new PointF((float) (map.width() / 2.0 + wx * Math.cos(bearing) + wy * Math.sin(bearing)),
                (float) (map.height() / 2.0 - wx * Math.sin(bearing) + wy * Math.cos(bearing)));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new PointF(0, 0));
        LatLng farRight = fromScreenLocation(new PointF(map.width(), 0));
        LatLng nearLeft = fromScreenLocation(new PointF(0, map.height()));
        LatLng nearRight = fromScreenLocation(new PointF(map.width(), map.height()));
        LatLngBounds bounds = new LatLngBounds.Builder().include(farLeft).include(farRight)
                .include(nearLeft).include(nearRight).build();
        return new VisibleRegion(farLeft, farRight, nearLeft, nearRight, bounds);
    }

    /** Ground metres one screen pixel covers at the latitude, for the current zoom. */
    public double getMetersPerPixelAtLatitude(double latitude) {
        return Math.cos(Math.toRadians(latitude)) * 2 * Math.PI * EARTH_RADIUS_M / worldSize(map.getCameraPosition().zoom);
    }
}

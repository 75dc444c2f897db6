package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Stand-in for Google Maps' Projection (play-services-maps needs Google Play services on the
 * device): converts between screen pixels and positions for the camera and map size at the time
 * GoogleMap.getProjection was called, in Web Mercator with 256-pixel tiles, turned by the bearing
 * (tilt is not drawn, so it is left out).
 */
public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /**
     * The world here is 256 pixels wide at zoom 0 whatever the screen density. Google Maps sizes
     * it at 256 dp, so on a dense screen its pixel positions come out larger than these.
     */
    static double worldSize(double zoom) {
        return 256.0 * Math.pow(2.0, zoom);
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

    public LatLng fromScreenLocation(Point point) {
        double bearing = Math.toRadians(camera.bearing);
        double dx = point.x - width / 2.0;
        double dy = point.y - height / 2.0;
        double x = worldX(camera.target.longitude, camera.zoom) + dx * Math.cos(bearing) - dy * Math.sin(bearing);
        double y = worldY(camera.target.latitude, camera.zoom) + dx * Math.sin(bearing) + dy * Math.cos(bearing);
        return fromWorld(x, y, camera.zoom);
    }

    public Point toScreenLocation(LatLng location) {
        double bearing = Math.toRadians(camera.bearing);
        double wx = worldX(location.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom);
        double wy = worldY(location.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom);
        return new Point((int) Math.round(width / 2.0 + wx * Math.cos(bearing) + wy * Math.sin(bearing)),
                (int) Math.round(height / 2.0 - wx * Math.sin(bearing) + wy * Math.cos(bearing)));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        LatLngBounds bounds = new LatLngBounds.Builder().include(nearLeft).include(nearRight)
                .include(farLeft).include(farRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}

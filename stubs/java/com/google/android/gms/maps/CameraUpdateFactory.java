package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Stand-in for Google Maps' CameraUpdateFactory (play-services-maps needs Google Play services on
 * the device). A bounds update centres the bounds and takes the largest zoom (2 to 21) at which
 * they fit inside the size less the padding on each side, with bearing and tilt 0; with no room
 * left it keeps the zoom.
 */
public final class CameraUpdateFactory {
    private static final float MIN_ZOOM = 2.0f;
    private static final float MAX_ZOOM = 21.0f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(CameraPosition current, int mapWidth, int mapHeight) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(CameraPosition current, int mapWidth, int mapHeight) {
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(CameraPosition current, int mapWidth, int mapHeight) {
                return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return newLatLngBounds(bounds, -1, -1, padding);
    }

    /** width and height of -1 stand for the map's own size. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition resolve(CameraPosition current, int mapWidth, int mapHeight) {
                double roomX = (width < 0 ? mapWidth : width) - 2.0 * padding;
                double roomY = (height < 0 ? mapHeight : height) - 2.0 * padding;
                double west = Projection.worldX(bounds.southwest.longitude, 0);
                double east = Projection.worldX(bounds.northeast.longitude, 0);
                double north = Projection.worldY(bounds.northeast.latitude, 0);
                double south = Projection.worldY(bounds.southwest.latitude, 0);
                float zoom = current.zoom;
                if (roomX > 0 && roomY > 0) {
                    double scale = Math.min(roomX / (east - west), roomY / (south - north));
                    zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
                }
                LatLng center = Projection.fromWorld((west + east) / 2, (north + south) / 2, 0);
                return new CameraPosition(center, zoom, 0, 0);
            }
        };
    }
}

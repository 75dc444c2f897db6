/*
 * Declares the map operations the app uses, independent of the map implementation: camera moves,
 * markers, polylines, circles, location display and click, drag and ready listeners. Markers and
 * lines are passed around as LitchiMarker, LitchiPolyline and MapOverlayItem values.
 */
package com.alnetra.visionplus;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public interface MapController {

    void initMap(Context activity);

    /**
     * The raw ArrayList fixes no element type, so callers and implementations must agree on what
     * the list holds.
     */
    void setWaypoints(ArrayList wayPoints);

    Fragment getMapFragment();

    void setVehicleLocation(Location location);

    /**
     * Draws the mission line through the given positions; clearMap removes it.
     */
    void setMissionLine(ArrayList poiList);

    void setMapClickListener(VisionPlusActivity.MapClickListener onMapClick);

    void setMapReadyListener(VisionPlusActivity.MapReadyListener onMapReady);

    void setMarkerClickListener(VisionPlusActivity.MarkerClickListener onMarkerClick);

    void removePolyline(LitchiPolyline litchiPolyline);

    void refreshMap();

    boolean isMarkerSelected(LitchiMarker marker);


    void setMarkerDragListener(VisionPlusActivity.MarkerDragListener markerDragListener);

    void animateCamera(LatLng target, float zoom);

    void moveCameraTo(LatLng latlng);

    void moveMarker(LitchiMarker marker, LatLng latlng);

    List getPoints();

    ArrayList getMarkers();

    void rotateMarker(LitchiMarker marker, float yaw, int duration);

    LitchiPolyline addPolyline(List<LatLng> points, int color, int width);

    LitchiMarker addMarker(LatLng coord, Bitmap icon);

    /**
     * Unlike createCircle, this also takes an existing MapOverlayItem.
     */
    MapOverlayItem addCircleAt(MapOverlayItem circle, double radius, LatLng coord);

    MapOverlayItem createCircle(LatLng coord, double radius, int color);

    void removeCircle(MapOverlayItem circle);

    LitchiPolyline addStyledPolyline(List<LatLng> points, int color, int width);

    void setMarkerLabel(int index, LatLng coord, int waypointCount);

    void moveCamera(LatLng mapCenter, boolean animate);

    void removeMarker(LitchiMarker marker);

    void setMarkerIcon(LitchiMarker marker, Bitmap resource);

    void setMarkerDraggable(LitchiMarker marker, boolean draggable);

    boolean hasMarker(LitchiMarker litchiMarker);

    /**
     * Whether the marker is the phone-location marker.
     */
    boolean isMyLocationMarker(LitchiMarker marker);

    void clearMap();

    void setZoom(float zoom);

    /**
     * Returns the underlying map as an untyped Object; callers must cast it to the
     * implementation's own type.
     */
    Object getMapObject();

    void showPathPoints(ArrayList<LatLng> pathPoints);

    void clearMarkers();

    void setMapType(int mapType);

    void showLocation(Location location, boolean focus);

    LitchiMarker addMarkerWithRotation(LatLng coord, float yaw);

    LitchiMarker addDraggableMarker(LatLng coord, Bitmap pin, boolean draggable);

    /**
     * Converts a screen point into map coordinates.
     */
    LatLng fromScreenPoint(PointF screen);

    void centerOnLocation(Location location);

    /**
     * Fits the camera to the home point and the aircraft (or the phone), until the user moves the
     * map.
     */
    void fitToVehicles(int width, int height, int padding);

    void setCameraOffset(int i, int visibleHeightDp, int visibleWidthDp);

    LitchiPolyline getPolyline();

    void updateHeadingMarker(Location currentLocation, float heading, float gimbalYaw);

    void resetView();

}

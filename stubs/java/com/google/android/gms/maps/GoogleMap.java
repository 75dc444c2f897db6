package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Maps' GoogleMap (play-services-maps needs Google Play services on the
 * device, and its renderer): keeps the markers, polylines and circles the app adds until they are
 * removed, the camera, the map type and the listeners, and draws nothing. Camera animations end
 * on the main looper after their duration (onFinish), or early through stopAnimation or a newer
 * camera change (onCancel).
 *
 * Test hooks: click(LatLng) and clickMarker(Marker) deliver taps, dragMarker(Marker, LatLng...)
 * drags a draggable marker, panByGesture(LatLng) moves the camera as a user's gesture would;
 * getMarkers(), getPolylines() and getCircles() list what is on the map.
 */
public class GoogleMap {
    private static final int DEFAULT_ANIMATION_MS = 300;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextId;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private int mapType = 1;
    private boolean myLocationEnabled;
    private boolean indoorEnabled = true;
    private Runnable pendingAnimation;
    private CancelableCallback pendingCallback;

    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMarkerDragListener markerDragListener;
    private OnCameraMoveStartedListener cameraMoveStartedListener;

    /** view is the map's view; its size is the map's size. */
    GoogleMap(View view) {
        this.view = view;
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnCameraMoveStartedListener {
        int REASON_GESTURE = 1;
        int REASON_API_ANIMATION = 2;
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        markerDragListener = listener;
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        cameraMoveStartedListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public boolean setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
        return enabled;
    }

    public boolean isIndoorEnabled() {
        return indoorEnabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextId++, options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline("pl" + nextId++, options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle("ci" + nextId++, options, circles);
        circles.add(circle);
        return circle;
    }

    /** Stand-in getter: the markers on the map, oldest first. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in getter: the polylines on the map, oldest first. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Stand-in getter: the circles on the map, oldest first. */
    public List<Circle> getCircles() {
        return new ArrayList<>(circles);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0);
    }

    public void moveCamera(CameraUpdate update) {
        stopAnimation();
        startMove(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        camera = resolve(update);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        stopAnimation();
        startMove(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        final CameraPosition target = resolve(update);
        pendingCallback = callback;
        pendingAnimation = () -> {
            pendingAnimation = null;
            pendingCallback = null;
            camera = target;
            if (callback != null) {
                callback.onFinish();
            }
        };
        handler.postDelayed(pendingAnimation, durationMs);
    }

    /** Ends a running camera animation where it is; its callback gets onCancel. */
    public void stopAnimation() {
        if (pendingAnimation == null) {
            return;
        }
        handler.removeCallbacks(pendingAnimation);
        CancelableCallback callback = pendingCallback;
        pendingAnimation = null;
        pendingCallback = null;
        if (callback != null) {
            callback.onCancel();
        }
    }

    private CameraPosition resolve(CameraUpdate update) {
        return update.resolve(camera, view != null ? view.getWidth() : 0, view != null ? view.getHeight() : 0);
    }

    private void startMove(int reason) {
        if (cameraMoveStartedListener != null) {
            cameraMoveStartedListener.onCameraMoveStarted(reason);
        }
    }

    /** Test hook: a tap on the map at point (not on a marker). */
    public void click(LatLng point) {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    /**
     * Test hook: a tap on marker. When no listener takes it (false), the map does its default: it
     * centres the camera on the marker.
     */
    public boolean clickMarker(Marker marker) {
        boolean consumed = markerClickListener != null && markerClickListener.onMarkerClick(marker);
        if (!consumed) {
            animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        }
        return consumed;
    }

    /**
     * Test hook: a long press on a draggable marker and a drag through path: the marker moves to
     * each position in turn, then is dropped at the last one. A marker that isn't draggable stays.
     */
    public void dragMarker(Marker marker, LatLng... path) {
        if (!marker.isDraggable()) {
            return;
        }
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragStart(marker);
        }
        for (LatLng position : path) {
            marker.setPosition(position);
            if (markerDragListener != null) {
                markerDragListener.onMarkerDrag(marker);
            }
        }
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragEnd(marker);
        }
    }

    /** Test hook: the user pans the map with a finger until target is in the centre. */
    public void panByGesture(LatLng target) {
        stopAnimation();
        startMove(OnCameraMoveStartedListener.REASON_GESTURE);
        camera = new CameraPosition(target, camera.zoom, camera.tilt, camera.bearing);
    }
}

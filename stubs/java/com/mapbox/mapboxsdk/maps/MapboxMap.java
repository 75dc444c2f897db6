package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.mapbox.android.gestures.AndroidGesturesManager;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the legacy (pre-7) Mapbox Maps SDK's MapboxMap (the SDK needs its native GL
 * renderer, which doesn't load here). It keeps what the app adds, moves and removes and draws
 * nothing: the style (URL, images, GeoJSON sources, layers in stacking order), annotation markers
 * and polylines, the camera and the listeners. setStyle drops the style's images, sources and
 * layers and reports the style loaded on the main looper; annotations stay. Camera animations end
 * on the main looper after their duration (onFinish), or early through cancelTransitions or a
 * newer camera change (onCancel). queryRenderedFeatures finds the features of the named layers
 * (and the annotation markers, layer "com.mapbox.annotations.points", ids as numbers) within 24
 * pixels of a screen point, topmost first.
 *
 * Test hooks: click(LatLng) (a marker under the tap gets the marker click, else the map click
 * listeners run), clickMarker(Marker), longClick(LatLng) and drag(LatLng, LatLng) (a long press
 * then a finger move and lift on the map's view); getters for markers, polylines, sources, layers
 * and images.
 */
public final class MapboxMap {
    private static final String ANNOTATION_POINTS_LAYER = "com.mapbox.annotations.points";
    private static final int DEFAULT_ANIMATION_MS = 300;
    private static final float HIT_RADIUS_PX = 24f;
    private static final double MAX_ZOOM = 22.0;

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final AndroidGesturesManager gesturesManager = new AndroidGesturesManager();
    private final Projection projection = new Projection(this);
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 0, 0, 0);
    private Runnable pendingAnimation;
    private CancelableCallback pendingCallback;

    private String styleUrl;
    private int styleGeneration;
    private final Map<String, Bitmap> images = new HashMap<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private long nextAnnotationId;

    private final List<OnMapClickListener> mapClickListeners = new ArrayList<>();
    private final List<OnMapLongClickListener> mapLongClickListeners = new ArrayList<>();
    private final List<OnCameraMoveListener> cameraMoveListeners = new ArrayList<>();
    private OnMarkerClickListener markerClickListener;

    /** view is the map's view; its size is the map's size and it gets drag()'s touches. */
    MapboxMap(View view) {
        this.view = view;
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    public interface OnStyleLoadedListener {
        void onStyleLoaded(String style);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    int width() {
        return view != null ? view.getWidth() : 0;
    }

    int height() {
        return view != null ? view.getHeight() : 0;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public AndroidGesturesManager getGesturesManager() {
        return gesturesManager;
    }

    public Projection getProjection() {
        return projection;
    }

    // Camera

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /**
     * The camera that shows bounds as large as fits inside the map less padding (left, top, right,
     * bottom), with bearing and tilt 0; with no room left the zoom stays.
     */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double west = Projection.worldX(bounds.getLonWest(), 0);
        double east = Projection.worldX(bounds.getLonEast(), 0);
        double north = Projection.worldY(bounds.getLatNorth(), 0);
        double south = Projection.worldY(bounds.getLatSouth(), 0);
        double roomX = width() - padding[0] - padding[2];
        double roomY = height() - padding[1] - padding[3];
        double zoom = camera.zoom;
        if (roomX > 0 && roomY > 0) {
            double scale = Math.min(roomX / (east - west), roomY / (south - north));
            zoom = Math.max(0, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        }
        return new CameraPosition(Projection.fromWorld((west + east) / 2, (north + south) / 2, 0), zoom, 0, 0);
    }

    public void moveCamera(CameraUpdate update) {
        cancelTransitions();
        setCamera(update.getCameraPosition(this));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, DEFAULT_ANIMATION_MS, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        cancelTransitions();
        final CameraPosition target = update.getCameraPosition(this);
        pendingCallback = callback;
        pendingAnimation = () -> {
            pendingAnimation = null;
            pendingCallback = null;
            setCamera(target);
            if (callback != null) {
                callback.onFinish();
            }
        };
        handler.postDelayed(pendingAnimation, durationMs);
    }

    /** Stops a running camera animation where it is; its callback gets onCancel. */
    public void cancelTransitions() {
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

    private void setCamera(CameraPosition position) {
        camera = position;
        for (OnCameraMoveListener listener : new ArrayList<>(cameraMoveListeners)) {
            listener.onCameraMove();
        }
    }

    // Style

    public void setStyle(final String url, final OnStyleLoadedListener listener) {
        styleUrl = url;
        final int generation = ++styleGeneration;
        images.clear();
        sources.clear();
        layers.clear();
        handler.post(() -> {
            // A newer setStyle replaced this one before it loaded.
            if (generation == styleGeneration && listener != null) {
                listener.onStyleLoaded(url);
            }
        });
    }

    public String getStyleUrl() {
        return styleUrl;
    }

    public void addImage(String name, Bitmap image) {
        images.put(name, image);
    }

    public Bitmap getImage(String name) {
        return images.get(name);
    }

    public void removeImage(String name) {
        images.remove(name);
    }

    public void addSource(Source source) {
        sources.put(source.getId(), source);
    }

    @SuppressWarnings("unchecked")
    public <T extends Source> T getSourceAs(String sourceId) {
        return (T) sources.get(sourceId);
    }

    public List<Source> getSources() {
        return new ArrayList<>(sources.values());
    }

    /** Adds the layer on top of all others. */
    public void addLayer(Layer layer) {
        layers.add(layer);
    }

    /** Adds the layer just below the layer named below, or on top when there is none. */
    public void addLayerBelow(Layer layer, String below) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(below)) {
                layers.add(i, layer);
                return;
            }
        }
        layers.add(layer);
    }

    /** The layers, bottom first. */
    public List<Layer> getLayers() {
        return new ArrayList<>(layers);
    }

    // Annotations

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(nextAnnotationId++, options);
        markers.add(marker);
        return marker;
    }

    public void removeMarker(Marker marker) {
        markers.remove(marker);
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(nextAnnotationId++, options);
        polylines.add(polyline);
        return polyline;
    }

    public void removePolyline(Polyline polyline) {
        polylines.remove(polyline);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    // Listeners

    public void addOnMapClickListener(OnMapClickListener listener) {
        mapClickListeners.add(listener);
    }

    public void addOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListeners.add(listener);
    }

    public void addOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListeners.add(listener);
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    // Queries

    public List<Feature> queryRenderedFeatures(PointF point, String... layerIds) {
        List<String> wanted = Arrays.asList(layerIds);
        List<Feature> found = new ArrayList<>();
        // Annotations are drawn above the style's layers.
        if (wanted.contains(ANNOTATION_POINTS_LAYER)) {
            for (int i = markers.size() - 1; i >= 0; i--) {
                Marker marker = markers.get(i);
                if (distance(point, projection.toScreenLocation(marker.getPosition())) <= HIT_RADIUS_PX) {
                    found.add(Feature.fromGeometry(Point.fromLngLat(marker.getPosition().getLongitude(),
                            marker.getPosition().getLatitude()), null, String.valueOf(marker.getId())));
                }
            }
        }
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            Source source = sources.get(layer.getSourceId());
            if (!wanted.contains(layer.getId()) || !(source instanceof GeoJsonSource)
                    || ((GeoJsonSource) source).getGeoJson() == null
                    || ((GeoJsonSource) source).getGeoJson().features() == null) {
                continue;
            }
            List<Feature> features = ((GeoJsonSource) source).getGeoJson().features();
            for (int j = features.size() - 1; j >= 0; j--) {
                if (hits(features.get(j).geometry(), point)) {
                    found.add(features.get(j));
                }
            }
        }
        return found;
    }

    private boolean hits(Geometry geometry, PointF point) {
        if (geometry instanceof Point) {
            return distance(point, screen((Point) geometry)) <= HIT_RADIUS_PX;
        }
        if (geometry instanceof LineString) {
            List<Point> coordinates = ((LineString) geometry).coordinates();
            for (int i = 1; i < coordinates.size(); i++) {
                if (segmentDistance(point, screen(coordinates.get(i - 1)), screen(coordinates.get(i))) <= HIT_RADIUS_PX) {
                    return true;
                }
            }
        }
        return false;
    }

    private PointF screen(Point point) {
        return projection.toScreenLocation(new LatLng(point.latitude(), point.longitude()));
    }

    private static double distance(PointF a, PointF b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static double segmentDistance(PointF p, PointF a, PointF b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double lengthSquared = dx * dx + dy * dy;
        double t = lengthSquared == 0 ? 0 : Math.max(0, Math.min(1, ((p.x - a.x) * dx + (p.y - a.y) * dy) / lengthSquared));
        return Math.hypot(p.x - (a.x + t * dx), p.y - (a.y + t * dy));
    }

    // Test hooks

    /** Test hook: a tap at point. */
    public void click(LatLng point) {
        PointF screenPoint = projection.toScreenLocation(point);
        for (int i = markers.size() - 1; i >= 0; i--) {
            if (distance(screenPoint, projection.toScreenLocation(markers.get(i).getPosition())) <= HIT_RADIUS_PX) {
                clickMarker(markers.get(i));
                return;
            }
        }
        for (OnMapClickListener listener : new ArrayList<>(mapClickListeners)) {
            listener.onMapClick(point);
        }
    }

    /** Test hook: a tap on an annotation marker; returns what the marker click listener answered. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    /** Test hook: a long press at point. */
    public void longClick(LatLng point) {
        for (OnMapLongClickListener listener : new ArrayList<>(mapLongClickListeners)) {
            listener.onMapLongClick(point);
        }
    }

    /**
     * Test hook: a finger goes down at from, is held (the long press), moves to to and lifts; the
     * touches go through the map's view.
     */
    public void drag(LatLng from, LatLng to) {
        long downTime = SystemClock.uptimeMillis();
        touch(downTime, MotionEvent.ACTION_DOWN, projection.toScreenLocation(from));
        longClick(from);
        PointF end = projection.toScreenLocation(to);
        touch(downTime, MotionEvent.ACTION_MOVE, end);
        touch(downTime, MotionEvent.ACTION_UP, end);
    }

    private void touch(long downTime, int action, PointF point) {
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point.x, point.y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

/*
 * Implements MapController on a Mapbox map and keeps the map's overlays in two forms. Classic
 * annotations hold the home, device-location and target markers, the home line, the drawn path and
 * styled polylines. GeoJSON features live in seven style sources, whose layers are stacked from
 * the mission line at the bottom to the aircraft at the top. Mutators change the in-memory feature
 * lists and then queue a delayed handler message for the affected source, so a burst of changes
 * leads to a single setGeoJson push. initMap starts the async map load, and onMapReady then builds
 * the handler, gestures, listeners and style. Camera methods share the static cameraAnimating,
 * cameraSettled and userInteracted flags with VisionPlusActivity, and fitToVehicles reads those
 * flags to decide whether it may re-center.
 */
package com.alnetra.visionplus;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.alnetra.visionplus.manager.ValueNotifier;
import com.mibelio.litchifordji.R;
import com.google.gson.JsonObject;
import com.mapbox.android.telemetry.MapboxTelemetry;
import com.mapbox.android.telemetry.TelemetryEnabler;
import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polyline;
import com.mapbox.mapboxsdk.annotations.PolylineOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.exceptions.InvalidLatLngBoundsException;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.geometry.VisibleRegion;
import com.mapbox.mapboxsdk.maps.MapFragment;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Telemetry;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.style.expressions.Expression;
import com.mapbox.mapboxsdk.style.layers.CircleLayer;
import com.mapbox.mapboxsdk.style.layers.LineLayer;
import com.mapbox.mapboxsdk.style.layers.SymbolLayer;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;
import com.mapbox.mapboxsdk.utils.ColorUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static com.mapbox.mapboxsdk.style.layers.Property.CIRCLE_PITCH_ALIGNMENT_MAP;
import static com.mapbox.mapboxsdk.style.layers.Property.ICON_ANCHOR_BOTTOM;
import static com.mapbox.mapboxsdk.style.layers.Property.ICON_ANCHOR_CENTER;
import static com.mapbox.mapboxsdk.style.layers.Property.ICON_ROTATION_ALIGNMENT_MAP;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleOpacity;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circlePitchAlignment;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleRadius;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleStrokeColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.circleStrokeWidth;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAllowOverlap;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconAnchor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconIgnorePlacement;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconImage;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconRotate;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.iconRotationAlignment;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineColor;
import static com.mapbox.mapboxsdk.style.layers.PropertyFactory.lineWidth;

/**
 * Callers pass Google Maps LatLng values through the MapController interface; each method converts
 * them to Mapbox LatLng or GeoJSON Point at the boundary, and converts back when returning
 * coordinates.
 */
public class MapboxMapController implements MapController {

	/**
	 * Created in initMapListeners on the main looper, so it stays null until the map is ready.
	 * Message codes 1 to 7 refresh mission line, mission curves, headings, general, circles, drone
	 * and distance overlay sources respectively.
	 */
	private Handler handler;

	private MapFragment mapFragment;
	private MapboxMap mapboxMap;

	private Marker homeMarker;
	private Marker myLocationMarker;
	private Marker targetMarker;

	/**
	 * Rebuilt on each valid updateHeadingMarker call and published through drone-source together
	 * with gimbalYawFeature; a null value means no aircraft is shown.
	 */
	private Feature aircraftFeature;
	private Feature gimbalYawFeature;
	/**
	 * Each of these raw lists of Feature objects is the complete content of one GeoJSON source,
	 * pushed wholesale by the matching refresh method. The order of generalFeatures and
	 * distOverlayFeatures matters, because setMapType pairs saved bitmaps with them by index.
	 */
	private ArrayList headingFeatures = new ArrayList();
	private ArrayList generalFeatures = new ArrayList();
	private ArrayList distOverlayFeatures = new ArrayList();

	/**
	 * Updated on every valid showLocation call, even when the home marker itself is not moved, so
	 * fitToVehicles and the home line follow this value rather than the marker's position.
	 */
	private LatLng homeLatLng;
	private LatLng aircraftLatLng;
	private Polyline homeLinePolyline;

	/**
	 * The mission line is a single LineString feature in missionline-source. It is separate from
	 * missionPolyline, the annotation path built by setWaypoints, which missionPoints accompanies
	 * with the raw screen points.
	 */
	private Feature missionLineFeature;
	private ArrayList missionPoints = new ArrayList();
	private ArrayList missionCurveFeatures = new ArrayList();
	private Polyline missionPolyline;

	private ArrayList circleFeatures = new ArrayList();

	/**
	 * Set by the first completed fitToVehicles animation while map lock is off; afterwards
	 * fitToVehicles only re-centers when map lock is on.
	 */
	private boolean initialFocusDone = false;
	/**
	 * Zoom of the previous camera move, used to detect zoom changes that require circle radii in
	 * pixels to be recomputed.
	 */
	private CameraPosition lastCameraPosition;

	/**
	 * Non-null from a long click on a draggable item until the touch is released or cancelled.
	 * While set, several refresh messages are not queued, and all sources are pushed once at
	 * release.
	 */
	private LitchiMarker draggingMarker = null;

	/**
	 * Snapshot taken by resetView and restored by refreshMap; stays null until resetView runs with
	 * a projection available.
	 */
	private VisibleRegion lastVisibleRegion = null;
	/**
	 * Last valid device location from setVehicleLocation; fitToVehicles uses its accuracy to
	 * decide whether to include it.
	 */
	private Location lastLocation;

	private VisionPlusActivity.MapClickListener mapClickListener;
	private VisionPlusActivity.MarkerClickListener markerListener;
	private VisionPlusActivity.MarkerDragListener dragListener;
	private VisionPlusActivity.MapReadyListener mapReadyListener;

	MapboxMapController() {
	}

	@Override
	public void initMap(Context context) {
		// getMapFragment returns this fragment for the host to display; onMapReady runs once the
		// map behind it is available.
		mapFragment = new MapFragment();
		mapFragment.getMapAsync(mapboxMap -> onMapReady(mapboxMap));
	}

	/**
	 * Listeners and the handler are set up before the ready listener is notified, so code reacting
	 * to onMapReady can already call methods that queue handler messages.
	 */
	private void onMapReady(MapboxMap map) {
		mapboxMap = map;

		initMapListeners();

		if (mapReadyListener != null) {
			mapReadyListener.onMapReady();
		}
	}

	/**
	 * Runs after each style load. The style starts without these images, sources and layers, so
	 * all of them are recreated here before the current lists are pushed into the new sources.
	 */
	private void addStyleImagesAndLayers(ArrayList generalImages, ArrayList distOverlayImages) {
		mapboxMap.addImage("heading-icon", BitmapFactory.decodeResource(mapFragment.getResources(), R.drawable.heading_blue));
		mapboxMap.addImage("mobiledevice-icon", BitmapFactory.decodeResource(mapFragment.getResources(), R.drawable.mylocation_marker));
		mapboxMap.addImage("home-icon", BitmapFactory.decodeResource(mapFragment.getResources(), R.drawable.map_home_icon));
		mapboxMap.addImage("aircraft-icon", BitmapFactory.decodeResource(mapFragment.getResources(), R.drawable.map_aircraft_icon));
		mapboxMap.addImage("gimbalyaw-icon", BitmapFactory.decodeResource(mapFragment.getResources(), R.drawable.gimbalyaw));

		// Bitmaps were captured in setMapType in generalFeatures order, so index i of
		// generalImages belongs to feature i; the lists must not change between capture and style
		// load, or images are registered under the wrong keys.
		for (int i = 0; i < generalImages.size(); i++) {
			mapboxMap.addImage(((Feature) generalFeatures.get(i)).getStringProperty("_image"), (Bitmap) generalImages.get(i));
		}

		for (int i = 0; i < distOverlayImages.size(); i++) {
			mapboxMap.addImage(((Feature) distOverlayFeatures.get(i)).getStringProperty("_image"), (Bitmap) distOverlayImages.get(i));
		}

		// The drone layer is added on top of the style, and each later layer is placed below the
		// one added just before it. Bottom to top the result is mission line, mission curves,
		// circles, distance overlays, headings, general markers and drone, so reordering these
		// calls breaks the anchors.
		mapboxMap.addSource(new GeoJsonSource("drone-source", FeatureCollection.fromFeatures(new Feature[]{})));
		mapboxMap.addLayer(new SymbolLayer("drone-layer", "drone-source").withProperties(
				iconImage(Expression.get("_image")),
				iconAnchor(ICON_ANCHOR_CENTER),
				iconRotate(Expression.get("_rotation")),
				iconAllowOverlap(true),
				iconIgnorePlacement(true),
				iconRotationAlignment(ICON_ROTATION_ALIGNMENT_MAP)
		));

		mapboxMap.addSource(new GeoJsonSource("general-source", FeatureCollection.fromFeatures(new Feature[]{})));
		// General markers anchor at the bottom of their icon, so the icon's tip sits on the
		// coordinate, while the other symbol layers center their icons on it.
		mapboxMap.addLayerBelow(new SymbolLayer("general-layer", "general-source").withProperties(
				iconImage(Expression.get("_image")),
				iconAnchor(ICON_ANCHOR_BOTTOM),
				iconAllowOverlap(true),
				iconIgnorePlacement(true)
		), "drone-layer");

		mapboxMap.addSource(new GeoJsonSource("headings-source", FeatureCollection.fromFeatures(new Feature[]{})));
		// All heading markers share the fixed heading-icon image and differ only by their
		// _rotation property, which is aligned to the map rather than the screen.
		mapboxMap.addLayerBelow(new SymbolLayer("headings-layer", "headings-source").withProperties(
				iconImage("heading-icon"),
				iconAnchor(ICON_ANCHOR_CENTER),
				iconRotate(Expression.get("_rotation")),
				iconAllowOverlap(true),
				iconIgnorePlacement(true),
				iconRotationAlignment(ICON_ROTATION_ALIGNMENT_MAP)
		), "general-layer");

		mapboxMap.addSource(new GeoJsonSource("distoverlays-source", FeatureCollection.fromFeatures(new Feature[]{})));
		mapboxMap.addLayerBelow(new SymbolLayer("distoverlays-layer", "distoverlays-source").withProperties(
				iconImage(Expression.get("_image")),
				iconAnchor(ICON_ANCHOR_CENTER),
				iconAllowOverlap(true),
				iconIgnorePlacement(true)
		), "headings-layer");

		mapboxMap.addSource(new GeoJsonSource("circles-source", FeatureCollection.fromFeatures(new Feature[]{})));
		// Circle size comes from the per-feature _radius in pixels, which onCameraMove recomputes
		// on zoom changes, so circles keep their metric size on the ground.
		mapboxMap.addLayerBelow(new CircleLayer("circles-layer", "circles-source").withProperties(
				circleRadius(Expression.get("_radius")),
				circleStrokeColor(Color.YELLOW),
				circleStrokeWidth(Expression.get("_strokeWidth")),
				circleColor(Color.TRANSPARENT),
				circleOpacity(1.0f),
				circlePitchAlignment(CIRCLE_PITCH_ALIGNMENT_MAP)
		), "distoverlays-layer");

		mapboxMap.addSource(new GeoJsonSource("missioncurves-source", FeatureCollection.fromFeatures(new Feature[]{})));
		// Mission curves carry their color as an RGBA string from addPolyline, which toColor turns
		// into a color at render time; the width is read per feature as well.
		mapboxMap.addLayerBelow(new LineLayer("missioncurves-layer", "missioncurves-source").withProperties(
				lineWidth(Expression.get("_width")),
				lineColor(Expression.toColor(Expression.get("_color")))
		), "circles-layer");

		mapboxMap.addSource(new GeoJsonSource("missionline-source", FeatureCollection.fromFeatures(new Feature[]{})));
		mapboxMap.addLayerBelow(new LineLayer("missionline-layer", "missionline-source").withProperties(
				lineWidth(5.0f),
				lineColor(Color.YELLOW)
		), "missioncurves-layer");

		// Sources were just created empty, so the current lists are pushed immediately instead of
		// waiting for the next mutation.
		refreshAllSources();
	}

	/**
	 * Pushes all seven sources at once; called after a style load and at the end of a marker drag
	 * to flush any refreshes that were held back.
	 */
	private void refreshAllSources() {
		updateHeadingsSource();
		updateGeneralSource();
		refreshCirclesSource();
		refreshDroneSource();
		updateMissionCurvesSource();
		updateMissionLineSource();
		refreshDistOverlaysSource();
	}

	/**
	 * getSourceAs returns null before the style has loaded or during a style switch; the list is
	 * then left untouched and reaches the map through refreshAllSources after the load.
	 */
	private void updateHeadingsSource() {
		GeoJsonSource source = (GeoJsonSource) mapboxMap.getSourceAs("headings-source");
		if (source != null) {
			source.setGeoJson(FeatureCollection.fromFeatures(headingFeatures));
		}
	}

	private void updateGeneralSource() {
		GeoJsonSource source = (GeoJsonSource) mapboxMap.getSourceAs("general-source");
		if (source != null) {
			Log.d("MapboxMapFragment", "update general source...");
			source.setGeoJson(FeatureCollection.fromFeatures(generalFeatures));
		}
	}

	private void refreshCirclesSource() {
		GeoJsonSource source = (GeoJsonSource) mapboxMap.getSourceAs("circles-source");
		if (source != null) {
			source.setGeoJson(FeatureCollection.fromFeatures(circleFeatures));
		}
	}

	private void refreshDistOverlaysSource() {
		GeoJsonSource source = (GeoJsonSource) mapboxMap.getSourceAs("distoverlays-source");
		if (source != null) {
			Log.d("MapboxMapFragment", "update distoverlays source...");
			source.setGeoJson(FeatureCollection.fromFeatures(distOverlayFeatures));
		}
	}

	/**
	 * Rebuilt from the two nullable fields on each call, so clearing either field removes that
	 * icon at the next refresh.
	 */
	private void refreshDroneSource() {
		ArrayList features = new ArrayList();
		if (aircraftFeature != null) {
			features.add(aircraftFeature);
		}
		if (gimbalYawFeature != null) {
			features.add(gimbalYawFeature);
		}

		GeoJsonSource source = (GeoJsonSource) mapboxMap.getSourceAs("drone-source");
		if (source != null) {
			source.setGeoJson(FeatureCollection.fromFeatures(features));
		}
	}

	private void updateMissionCurvesSource() {
		GeoJsonSource source = (GeoJsonSource) mapboxMap.getSourceAs("missioncurves-source");
		if (source != null) {
			source.setGeoJson(FeatureCollection.fromFeatures(missionCurveFeatures));
		}
	}

	/**
	 * An empty collection is pushed when missionLineFeature is null, which is how clearMap removes
	 * the line from the map.
	 */
	private void updateMissionLineSource() {
		ArrayList features = new ArrayList();
		if (missionLineFeature != null) {
			features.add(missionLineFeature);
		}

		GeoJsonSource source = (GeoJsonSource) mapboxMap.getSourceAs("missionline-source");
		if (source != null) {
			source.setGeoJson(FeatureCollection.fromFeatures(features));
		}
	}

	/**
	 * Move an existing circle to the given center and give it a new radius.
	 * @param oldCircle the circle to update.
	 * @param radius Circle's radius, in meters.
	 * @param center The new center of the circle.
	 * @return The same circle item, now holding the updated feature.
	 */
	@Override
	public MapOverlayItem addCircleAt(MapOverlayItem oldCircle, double radius, com.google.android.gms.maps.model.LatLng center) {
		// The feature is rebuilt with the new Point while reusing the old properties and id, then
		// swapped into circleFeatures and into the item, so holders of the item see the new
		// feature. The handler must already exist, so the map must be ready.
		Feature feature = oldCircle.getFeature();
		circleFeatures.remove(feature);
		Feature newFeature = Feature.fromGeometry(
				Point.fromLngLat(center.longitude, center.latitude),
				feature.properties(), feature.id());
		newFeature.addNumberProperty("_radiusInMeters", radius);	//used for zoom level change
		// _radius is the pixel size the layer draws; for example 50 m at 0.25 m per pixel and
		// density 2 gives 50 / (0.25 × 2) = 100.
		newFeature.addNumberProperty("_radius", metersToPixels(radius, center.latitude));
		circleFeatures.add(newFeature);
		oldCircle.setFeature(newFeature);

		// Coalesces refreshes: if a circles refresh is already queued, nothing is added, so three
		// circle changes within 100 ms lead to a single setGeoJson call.
		if (!handler.hasMessages(5)) {
			handler.sendEmptyMessageDelayed(5, 100);
		}

		return oldCircle;
	}

	/**
	 * Add a circle to the map
	 * @param center The center of the circle
	 * @param radius Circle's radius, in meters.
	 * @param color Color of the circle's outline
	 * @return A new circle object as MapOverlayItem
	 */
	@Override
	public MapOverlayItem createCircle(com.google.android.gms.maps.model.LatLng center, double radius, int color) {
		// Returns null before the map is ready, since metersToPixels needs the projection and the
		// handler does not exist yet.
		if (mapboxMap == null) {
			return null;
		}

		JsonObject o = new JsonObject();
		o.addProperty("_radiusInMeters", radius);
		o.addProperty("_radius", metersToPixels(radius, center.latitude));
		o.addProperty("_strokeColor", color);
		o.addProperty("_strokeWidth", 3);

		Feature feature = Feature.fromGeometry(
				Point.fromLngLat(center.longitude, center.latitude), o, UUID.randomUUID().toString());
		circleFeatures.add(feature);

		if (!handler.hasMessages(5)) {
			handler.sendEmptyMessageDelayed(5, 100);
		}

		return new MapOverlayItem(feature);
	}

	/**
	 * Remove the specified circle from the map.
	 * @param circle an circle returned by a createCircle() call
	 */
	@Override
	public void removeCircle(MapOverlayItem circle) {
		if (mapboxMap == null) {
			return;
		}

		// Only the list changes here; the circle disappears from the map when the queued refresh
		// pushes circles-source.
		circleFeatures.remove(circle.getFeature());

		if (!handler.hasMessages(5)) {
			handler.sendEmptyMessageDelayed(5, 100);
		}
	}

	/**
	 * Set focus on the home point, the aircraft and, without a home point, the accurate device location.
	 *
	 * @param paddingBottom not used.
	 * @param padding  not used.
	 * @param lineHalfThickness padding used around the fitted bounds.
	 */
	@Override
	public void fitToVehicles(int paddingBottom, int padding, int lineHalfThickness) {
		// Each included point also becomes myCenter, so after the three checks myCenter holds the
		// last point that was included, which is used if the bounds cannot be built.
		int itemCount = 0;	//number of features to focus on

		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		LatLng myCenter = null;

		if (homeMarker != null) {
			boundsBuilder.include(homeLatLng);	//homePoint position on map
			myCenter = homeLatLng;
			itemCount++;
		}

		if (aircraftFeature != null) {	//aircraft marker
			boundsBuilder.include(aircraftLatLng);	//drone position on map
			myCenter = aircraftLatLng;
			itemCount++;
		}

		// The device location is used only without a home point and with accuracy of 30 m or
		// better. It also needs at least one other item, or a camera that has not yet settled. For
		// example, with no home, no aircraft and accuracy 12 m, it is included only before the
		// first camera animation completes.
		if (homeMarker == null && myLocationMarker != null && lastLocation != null) {
			if (lastLocation.hasAccuracy() && lastLocation.getAccuracy() <= 30.0f
					&& (itemCount > 0 || !VisionPlusActivity.cameraSettled))
			{
				myCenter = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
				boundsBuilder.include(myCenter);
				itemCount++;
			}
		}

		// Skips re-centering while another animation runs, after any user touch or user camera
		// move, and, once the initial focus is done, unless map lock is on.
		if (itemCount > 0 && !VisionPlusActivity.cameraAnimating && !VisionPlusActivity.userInteracted
				&& (VisionPlusActivity.settings.mapLock || !initialFocusDone)
				&& mapboxMap != null)
		{
			LatLngBounds bounds = null;
			// When build throws, bounds stays null and the camera zooms to myCenter instead of
			// fitting a box.
			try {
				bounds = boundsBuilder.build();
			} catch (InvalidLatLngBoundsException e) {
			}

			if (bounds == null) {
				// The flag is set before the animation starts so that concurrent calls see it and
				// skip their own re-centering until onFinish or onCancel clears it.
				VisionPlusActivity.cameraAnimating = true;
				mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myCenter, 18.0), new MapboxMap.CancelableCallback() {

					@Override
					public void onCancel() {
						VisionPlusActivity.cameraAnimating = false;
					}

					@Override
					public void onFinish() {
						VisionPlusActivity.cameraSettled = true;

						// Fetches the activity's mapLock notifier, or null when the fragment is
						// detached, in which case the initial focus stays not done.
						ValueNotifier vn = (mapFragment.getActivity() != null)
								? ((VisionPlusActivity) mapFragment.getActivity()).mapLock : null;

						// Only the first completed focus with follow-aircraft off marks the
						// initial focus done and notifies the activity's mapLock with false.
						if (!initialFocusDone && vn != null && !VisionPlusActivity.settings.mapLock) {
							initialFocusDone = true;
							vn.setLocked(false);
						}

						VisionPlusActivity.cameraAnimating = false;
					}

				});
			} else {
				VisionPlusActivity.cameraAnimating = true;

				// lineHalfThickness is the padding in pixels around the fitted box. Here onCancel
				// only clears cameraAnimating and, unlike the other camera methods, does not mark
				// the camera settled.
				mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, lineHalfThickness), new MapboxMap.CancelableCallback() {
					@Override
					public void onCancel() {
						VisionPlusActivity.cameraAnimating = false;
					}

					@Override
					public void onFinish() {
						VisionPlusActivity.cameraSettled = true;

						ValueNotifier vn = (mapFragment.getActivity() != null)
								? ((VisionPlusActivity) mapFragment.getActivity()).mapLock : null;

						if (!initialFocusDone && vn != null && !VisionPlusActivity.settings.mapLock) {
							initialFocusDone = true;
							vn.setLocked(false);
						}

						VisionPlusActivity.cameraAnimating = false;
					}
				});
			}
		}
	}

	// Extends the drawn path with the given screen points converted to map coordinates.
	@Override
	public void setWaypoints(ArrayList mp) {
		// Screen points are converted with the current projection, so they must be taken from the
		// map as it is displayed now; later camera moves do not shift points already added.
		if (mapboxMap == null) {
			return;
		}

		// With an existing non-empty path, the new points are appended to it rather than replacing
		// it.
		if (missionPolyline != null) {
			List<LatLng> points = missionPolyline.getPoints();
			if (points != null && points.size() > 0) {
				LatLng latestPoint = points.get(points.size() - 1);
				for (int i = 0; i < mp.size(); i++) {
					PointF ptf = (PointF) mp.get(i);
					LatLng point2 = mapboxMap.getProjection().fromScreenLocation(ptf);
					// Only consecutive duplicates are dropped: the point is compared to the
					// previous kept point, not to every earlier one.
					if (point2 != null && !point2.equals(latestPoint)) {
						points.add(point2);
						latestPoint = point2;	//skip repeated points
					}
				}

				missionPolyline.setPoints(points);
				// missionPoints accumulates the raw screen PointF values, including duplicates
				// that were not added to the path.
				missionPoints.addAll(mp);
				return;
			}
		}

		// With no path yet, or an empty one, a new annotation polyline is created from all
		// convertible points, without removing duplicates.
		List<LatLng> points = new ArrayList<>();

		for (int i = 0; i < mp.size(); i++) {
			PointF ptf = (PointF) mp.get(i);
			LatLng ll = mapboxMap.getProjection().fromScreenLocation(ptf);
			if (ll != null) {
				points.add(ll);
			}
		}

		missionPolyline = mapboxMap.addPolyline(new PolylineOptions()
				.addAll(points)
				.color(0xffff00ff)
				.width(5));

		missionPoints.clear();
		missionPoints.addAll(mp);
	}

	@Override
	public void showPathPoints(ArrayList mp) {
		// Stores the caller's list itself, so later changes by the caller show through getMarkers,
		// and setWaypoints then appends to that same list.
		missionPoints = mp;
	}

	// Not used by the Mapbox map.
	@Override
	public void moveCameraTo(com.google.android.gms.maps.model.LatLng latLng) {
	}

	/**
	 * Set focus on the entire mission line.
	 *
	 * @param paddingBottom not used
	 * @param padding  not used
	 * @param lineHalfWidth padding used around the fitted bounds
	 */
	@Override
	public void setCameraOffset(int paddingBottom, int padding, int lineHalfWidth) {
		// Fits the camera to the mission line; nothing happens without a map, a line, or with
		// fewer than two coordinates.
		if (mapboxMap == null || missionLineFeature == null) {
			return;
		}

		Geometry lineGeometry = missionLineFeature.geometry();
		if (lineGeometry == null) {
			return;
		}

		LineString lineString = (LineString) lineGeometry;
		if (lineString.coordinates() == null) {
			return;
		}

		ArrayList<Point> points = new ArrayList<>(lineString.coordinates());
		if (points.size() < 2) {
			return;
		}

		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

		for (Point point : points) {
			boundsBuilder.include(new LatLng(point.latitude(), point.longitude()));
		}

		LatLngBounds bounds = null;
		try {
			bounds = boundsBuilder.build();
		} catch (InvalidLatLngBoundsException e) {
		}

		if (bounds == null) {
			return;
		}

		// A running transition is stopped first so this fit replaces it instead of competing with
		// it.
		if (VisionPlusActivity.cameraAnimating) {
			mapboxMap.cancelTransitions();
		}

		VisionPlusActivity.cameraAnimating = true;
		// Unlike fitToVehicles, cancellation here also counts as settled, so a fit interrupted by
		// the user still ends the initial camera phase.
		mapboxMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, lineHalfWidth), new MapboxMap.CancelableCallback() {    //padding
			@Override
			public void onCancel() {
				VisionPlusActivity.cameraAnimating = false;
				VisionPlusActivity.cameraSettled = true;
			}

			@Override
			public void onFinish() {
				VisionPlusActivity.cameraAnimating = false;
				VisionPlusActivity.cameraSettled = true;
			}
		});
	}

	@Override
	public void moveCamera(com.google.android.gms.maps.model.LatLng target, boolean setBearing) {
		if (mapboxMap == null) {
			return;
		}

		if (setBearing) {
			// setBearing true animates over 500 ms and keeps the current zoom, tilt and bearing.
			// false animates without a callback, so cameraAnimating stays unset and
			// cameraSettled is set immediately.
			CameraPosition cameraPosition = mapboxMap.getCameraPosition();	//keep current zoom, tilt & bearing, only change position
			CameraPosition newPosition = new CameraPosition.Builder()
					.target(new LatLng(target.latitude, target.longitude))
					.zoom(cameraPosition.zoom)
					.tilt(cameraPosition.tilt)
					.bearing(cameraPosition.bearing)
					.build();

			if (VisionPlusActivity.cameraAnimating) {
				mapboxMap.cancelTransitions();
			}

			VisionPlusActivity.cameraAnimating = true;
			mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(newPosition), 500, new MapboxMap.CancelableCallback() {
				@Override
				public void onCancel() {
					VisionPlusActivity.cameraAnimating = false;
					VisionPlusActivity.cameraSettled = true;
				}

				@Override
				public void onFinish() {
					VisionPlusActivity.cameraAnimating = false;
					VisionPlusActivity.cameraSettled = true;
				}
			});
		} else {
			// No callback is passed, so cameraAnimating is not set, and cameraSettled is set while
			// the animation has just started.
			mapboxMap.animateCamera(CameraUpdateFactory.newLatLng(
					new LatLng(target.latitude, target.longitude)));
			VisionPlusActivity.cameraSettled = true;
		}
	}

	@Override
	public void animateCamera(com.google.android.gms.maps.model.LatLng target, float zoom) {
		if (mapboxMap == null) {
			return;
		}

		// Stops any running transition so the new target and zoom take effect without waiting for
		// the previous animation.
		if (VisionPlusActivity.cameraAnimating) {
			mapboxMap.cancelTransitions();
		}

		// Counts as a user move: with userInteracted set, fitToVehicles no longer re-centers
		// automatically.
		VisionPlusActivity.userInteracted = true;
		VisionPlusActivity.cameraAnimating = true;

		mapboxMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(target.latitude, target.longitude), zoom), new MapboxMap.CancelableCallback() {

			@Override
			public void onCancel() {
				VisionPlusActivity.cameraAnimating = false;
				VisionPlusActivity.cameraSettled = true;
			}

			@Override
			public void onFinish() {
				VisionPlusActivity.cameraAnimating = false;
				VisionPlusActivity.cameraSettled = true;
			}
		});
	}

	// Remembers the currently visible region so refreshMap() can restore it.
	@Override
	public void resetView() {
		if (mapboxMap == null) {
			return;
		}

		// Stores null when no projection is available, in which case a later refreshMap does
		// nothing.
		lastVisibleRegion = mapboxMap.getProjection() != null ? mapboxMap.getProjection().getVisibleRegion() : null;
	}

	@Override
	public void refreshMap() {
		if (lastVisibleRegion == null || mapboxMap == null) {
			return;
		}

		// Jumps without animation to the saved bounds with zero padding, so the same area fills
		// the view again.
		mapboxMap.moveCamera(CameraUpdateFactory.newLatLngBounds(lastVisibleRegion.latLngBounds, 0));
	}

	@Override
	public void setMapType(int mapType) {
		if (mapboxMap == null) {
			return;
		}

		String styleUrl;

		// Map types 2, 3 and 4 select dedicated styles; any other value, including unknown ones,
		// falls back to the default street style.
		switch (mapType) {
		case 2:
			styleUrl = "mapbox://styles/mapbox/satellite-v9";
			break;

		case 3:
			styleUrl = "mapbox://styles/mapbox/outdoors-v10";
			break;

		case 4:
			styleUrl = "mapbox://styles/mapbox/satellite-streets-v10";
			break;

		default:
			styleUrl = "mapbox://styles/mapbox/streets-v10";
			break;
		}

		// Bitmaps are read from the current style before switching, because they are re-registered
		// in the new style by addStyleImagesAndLayers; heading, home, aircraft and other fixed
		// icons are reloaded from resources instead.
		ArrayList generalImages = new ArrayList();
		for (Object obj : generalFeatures) {
			Feature feature = (Feature) obj;
			Bitmap bmp = mapboxMap.getImage(feature.getStringProperty("_image"));
			generalImages.add(bmp);
		}

		ArrayList distOverlayImages = new ArrayList();
		for (Object obj : distOverlayFeatures) {
			Feature feature = (Feature) obj;
			Bitmap bmp = mapboxMap.getImage(feature.getStringProperty("_image"));
			distOverlayImages.add(bmp);
		}

		// Style loading is asynchronous, so images, sources and layers exist again only once this
		// callback runs; until then, source refreshes are skipped.
		mapboxMap.setStyle(styleUrl, new MapboxMap.OnStyleLoadedListener() {
			@Override
			public void onStyleLoaded(String style) {
				addStyleImagesAndLayers(generalImages, distOverlayImages);
			}
		});
	}

	@Override
	public void showLocation(Location loc, boolean animateToLocation) {
		if (mapboxMap == null) {
			return;
		}

		// A valid fix updates homeLatLng; the marker is created on the first valid fix.
		if (VisionTools.isValidLatitude(loc.getLatitude()) && VisionTools.isValidLongitude(loc.getLongitude())) {
			homeLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());
			if (homeMarker == null) {
				homeMarker = mapboxMap.addMarker(new MarkerOptions()
						.position(homeLatLng)
						.icon(IconFactory.getInstance(mapFragment.getActivity()).fromResource(R.drawable.map_home_icon)));
			} else if (!animateToLocation) {
				homeMarker.setPosition(homeLatLng);
			}
		} else {
			// An invalid location removes the home marker but leaves homeLatLng at its last value;
			// fitToVehicles and the home line check homeMarker first, so they ignore the stale
			// value.
			if (homeMarker != null) {
				mapboxMap.removeMarker(homeMarker);
				homeMarker = null;
			}
		}
	}

	@Override
	public void setMapClickListener(VisionPlusActivity.MapClickListener listener) {
		mapClickListener = listener;
	}

	@Override
	public void setVehicleLocation(Location loc) {
		if (mapboxMap == null) {
			return;
		}

		if (VisionTools.isValidLatitude(loc.getLatitude()) && VisionTools.isValidLongitude(loc.getLongitude())) {
			// lastLocation is replaced only by valid fixes, so an invalid fix removes the marker
			// but keeps the previous location for later accuracy checks.
			lastLocation = loc;
			LatLng latlng = new LatLng(loc.getLatitude(), loc.getLongitude());
			if (myLocationMarker != null) {
				myLocationMarker.setPosition(latlng);
			} else if (mapFragment != null && mapFragment.getActivity() != null) {
				myLocationMarker = mapboxMap.addMarker(new MarkerOptions()
						.position(latlng)
						.icon(IconFactory.getInstance(mapFragment.getActivity()).fromResource(R.drawable.mylocation_marker)));
			}
		} else {
			if (myLocationMarker != null) {
				mapboxMap.removeMarker(myLocationMarker);
				myLocationMarker = null;
			}
		}
	}

	// Builds the mission line from the given coordinates.
	@Override
	public void setMissionLine(ArrayList latLngs) {
		if (mapboxMap == null) {
			return;
		}

		// Coordinates are converted to GeoJSON Points in longitude, latitude order; an empty list
		// yields a line with no points, which setCameraOffset ignores.
		ArrayList<Point> points = new ArrayList<>(latLngs.size());
		for (Object obj : latLngs) {
			com.google.android.gms.maps.model.LatLng latLng = (com.google.android.gms.maps.model.LatLng) obj;
			points.add(Point.fromLngLat(latLng.longitude, latLng.latitude));
		}

		JsonObject properties = new JsonObject();
		properties.addProperty("_type", LitchiPolyline.MAPBOX_POLYLINE_TYPE.MISSION_LINE.ordinal());

		// A new random id is assigned on each call, so the line does not keep an identity across
		// rebuilds.
		missionLineFeature = Feature.fromGeometry(
				LineString.fromLngLats(points),
				properties, UUID.randomUUID().toString());

		if (!handler.hasMessages(1)) {
			handler.sendEmptyMessageDelayed(1, 100);
		}
	}

	@Override
	public void moveMarker(LitchiMarker marker, com.google.android.gms.maps.model.LatLng target) {
		// The _type property selects the list holding the feature; types other than GENERAL and
		// HEADING are ignored, and a feature without _type cannot be handled here.
		Feature feature = marker.getFeature();
		LitchiMarker.MAPBOX_MARKER_TYPE type = LitchiMarker.MAPBOX_MARKER_TYPE.find(feature.getNumberProperty("_type").intValue());
		Feature newFeature;
		switch (type) {
			case GENERAL:
				generalFeatures.remove(feature);
				newFeature = Feature.fromGeometry(
						Point.fromLngLat(target.longitude, target.latitude),
						feature.properties(), feature.id());
				// The rebuilt feature is appended at the end of the list, so moving a general
				// marker changes its position in the list and in the setMapType pairing.
				generalFeatures.add(newFeature);
				marker.setFeature(newFeature);

				// General marker moves use a 200 ms delay and ignore draggingMarker, so the
				// dragged marker itself keeps moving on screen during a drag.
				if (!handler.hasMessages(4) ) {
					handler.sendEmptyMessageDelayed(4, 200);
				}
				break;

			case HEADING:
				headingFeatures.remove(feature);
				newFeature = Feature.fromGeometry(
						Point.fromLngLat(target.longitude, target.latitude),
						feature.properties(), feature.id());
				headingFeatures.add(newFeature);
				marker.setFeature(newFeature);

				// Heading refreshes are held back during a drag; the release handler's
				// refreshAllSources shows the final positions.
				if ((draggingMarker == null) && !handler.hasMessages(3)) {
					handler.sendEmptyMessageDelayed(3, 100);
				}
				break;

			default:
				break;
		}
	}

	// Returns whether the marker is the device location marker.
	@Override
	public boolean isMyLocationMarker(LitchiMarker marker) {
		// Compares classic annotations, so a marker wrapping only a GeoJSON feature never matches.
		if (marker == null || myLocationMarker == null || marker.getMarker() == null) {
			return false;
		}

		return marker.getMarker().equals(myLocationMarker);
	}

	@Override
	public void clearMarkers() {
		if (mapboxMap == null) {
			return;
		}

		// Removes only the annotation path built by setWaypoints; missionPoints is left as it is,
		// and the next setWaypoints starts a new path.
		if (missionPolyline != null) {
			mapboxMap.removePolyline(missionPolyline);
			missionPolyline = null;
		}
	}

	// Removes the mission line.
	@Override
	public void clearMap() {
		if (mapboxMap == null || missionLineFeature == null) {
			return;
		}

		// Clearing the field is enough, because updateMissionLineSource pushes an empty collection
		// when it is null.
		missionLineFeature = null;
		if (!handler.hasMessages(1)) {	//refresh missionline source
			handler.sendEmptyMessageDelayed(1, 100);
		}
	}

	@Override
	public void centerOnLocation(Location loc) {
		if (mapboxMap == null) {
			return;
		}

		if (VisionTools.isValidLatitude(loc.getLatitude()) && VisionTools.isValidLongitude(loc.getLongitude())) {
			LatLng latlng = new LatLng(loc.getLatitude(), loc.getLongitude());
			// Places or moves the target marker only; the camera is not moved, despite the method
			// name.
			if (targetMarker == null) {
				targetMarker = mapboxMap.addMarker(new MarkerOptions()
						.position(latlng)
						.icon(IconFactory.getInstance(mapFragment.getActivity()).fromResource(R.drawable.targetme_icon)));
			} else {
				targetMarker.setPosition(latlng);
			}
		} else {
			if (targetMarker != null) {
				mapboxMap.removeMarker(targetMarker);
				targetMarker = null;
			}
		}
	}

	@Override
	public void updateHeadingMarker(Location loc, float heading, float gimbalYaw) {
		if (mapboxMap == null) {
			return;
		}

		// A valid location moves the aircraft icon and the optional gimbal icon; an invalid one
		// hides them.
		if (VisionTools.isValidLatitude(loc.getLatitude()) && VisionTools.isValidLongitude(loc.getLongitude())) {
			aircraftLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());

			if (aircraftFeature == null) {
				// The gimbal feature is created only together with the first aircraft feature and
				// only when the model check returns true, so a result that changes later has no
				// effect until the aircraft has been hidden and shown again.
				if (Litchi.isInspireOrMatriceModel()) {
					JsonObject properties = new JsonObject();
					properties.addProperty("_image", "gimbalyaw-icon");

					gimbalYawFeature = Feature.fromGeometry(
							Point.fromLngLat(aircraftLatLng.getLongitude(), aircraftLatLng.getLatitude()),
							properties, UUID.randomUUID().toString());
				}

				JsonObject properties2 = new JsonObject();
				properties2.addProperty("_image", "aircraft-icon");

				aircraftFeature = Feature.fromGeometry(
						Point.fromLngLat(aircraftLatLng.getLongitude(), aircraftLatLng.getLatitude()),
						properties2, UUID.randomUUID().toString());
			} else {
				// Both features are rebuilt at the new position, keeping their properties and ids,
				// and the rotation is set on the rebuilt ones below.
				if (gimbalYawFeature != null) {
					gimbalYawFeature = Feature.fromGeometry(
							Point.fromLngLat(aircraftLatLng.getLongitude(), aircraftLatLng.getLatitude()),
							gimbalYawFeature.properties(), gimbalYawFeature.id());
				}

				aircraftFeature = Feature.fromGeometry(
						Point.fromLngLat(aircraftLatLng.getLongitude(), aircraftLatLng.getLatitude()),
						aircraftFeature.properties(), aircraftFeature.id());
			}

			if (gimbalYawFeature != null) {
				// Both rotations are aligned to the map. For example, heading 90 and gimbal yaw
				// -30 turn the gimbal icon to 60 and the aircraft icon to 90.
				gimbalYawFeature.addNumberProperty("_rotation", gimbalYaw + heading);
			}

			aircraftFeature.addNumberProperty("_rotation", heading);

			// The drone source is pushed directly instead of through the handler, so telemetry
			// updates are not delayed by 100 ms.
			refreshDroneSource();
		} else {
			// Only refreshes when an aircraft was shown before, so repeated invalid fixes cost
			// nothing.
			if (aircraftFeature != null) {
				if (gimbalYawFeature != null) {
					gimbalYawFeature = null;
				}

				aircraftFeature = null;

				refreshDroneSource();
			}
		}

		// The home line is redrawn from the current aircraft and home coordinates on each call and
		// removed when the setting is off or either end is missing.
		if (VisionPlusActivity.settings.showHomeOrient && homeMarker != null && aircraftFeature != null) {
			ArrayList<LatLng> points = new ArrayList<>();
			points.add(aircraftLatLng);
			points.add(homeLatLng);

			if (homeLinePolyline != null) {
				homeLinePolyline.setPoints(points);
			} else {
				homeLinePolyline = mapboxMap.addPolyline(new PolylineOptions()
						.addAll(points)
						.color(0xffff00ff)
						.width(1.5f));
			}
		} else {
			if (homeLinePolyline != null) {
				mapboxMap.removePolyline(homeLinePolyline);
				homeLinePolyline = null;
			}
		}
	}

	@Override
	public LitchiMarker addMarker(com.google.android.gms.maps.model.LatLng position, Bitmap icon) {
		if (mapboxMap == null) {
			return null;
		}

		// icon.toString() names the image; a key already present in the style is not added again,
		// so markers built from the same bitmap share one image.
		String key = icon.toString();
		if (mapboxMap.getImage(key) == null) {
			mapboxMap.addImage(key, icon);
		}

		JsonObject properties = new JsonObject();
		properties.addProperty("_image", key);
		properties.addProperty("_type", LitchiMarker.MAPBOX_MARKER_TYPE.DIST_OVERLAY.ordinal());

		Feature feature = Feature.fromGeometry(
				Point.fromLngLat(position.longitude, position.latitude),
				properties, UUID.randomUUID().toString());
		// Distance overlay markers are centered on their coordinate and drawn below headings and
		// general markers.
		distOverlayFeatures.add(feature);

		if ((draggingMarker == null) && !handler.hasMessages(7)) {  //refresh distoverlays source (icon)
			handler.sendEmptyMessageDelayed(7, 100);
		}

		return new LitchiMarker(feature);
	}

	@Override
	public LitchiMarker addMarkerWithRotation(com.google.android.gms.maps.model.LatLng position, float rotation) {
		if (mapboxMap == null) {
			return null;
		}

		JsonObject properties = new JsonObject();
		// No _image is needed, because the headings layer uses the shared heading icon and rotates
		// it by _rotation.
		properties.addProperty("_rotation", rotation);
		properties.addProperty("_type", LitchiMarker.MAPBOX_MARKER_TYPE.HEADING.ordinal());

		Feature feature = Feature.fromGeometry(
				Point.fromLngLat(position.longitude, position.latitude),
				properties, UUID.randomUUID().toString());
		headingFeatures.add(feature);

		if (!handler.hasMessages(3)) {  //refresh headings source (icons)
			handler.sendEmptyMessageDelayed(3, 100);
		}

		return new LitchiMarker(feature);
	}

	// Returns whether the marker is the home marker.
	@Override
	public boolean hasMarker(LitchiMarker marker) {
		// Matches only the home annotation marker; GeoJSON-backed markers never match.
		if (marker == null || homeMarker == null || marker.getMarker() == null) {
			return false;
		}

		return marker.getMarker().equals(homeMarker);
	}

	@Override
	public ArrayList getMarkers() {
		// Returns the live list, so changes by the caller affect the controller's own state.
		return missionPoints;
	}

	// Returns whether the marker is the aircraft marker.
	@Override
	public boolean isMarkerSelected(LitchiMarker marker) {
		if (marker == null || aircraftFeature == null || marker.getFeature() == null) {
			return false;
		}

		// Compares feature ids, so a marker still matches after the aircraft feature is rebuilt at
		// a new position, since rebuilds keep the id.
		return marker.getFeature().id().equals(aircraftFeature.id());
	}

	@Override
	public void setMapReadyListener(VisionPlusActivity.MapReadyListener listener) {
		mapReadyListener = listener;
	}

	@Override
	public LitchiMarker addDraggableMarker(com.google.android.gms.maps.model.LatLng position, Bitmap icon, boolean beginDragging) {
		if (mapboxMap == null) {
			return null;
		}

		// Registers the icon under its toString() key the same way as addMarker, but the feature
		// is typed GENERAL, so it lands in general-layer, where clicks and long clicks can find
		// it.
		String key = icon.toString();
		if (mapboxMap.getImage(key) == null) {
			mapboxMap.addImage(key, icon);
		}

		JsonObject properties = new JsonObject();
		properties.addProperty("_image", key);
		properties.addProperty("_type", LitchiMarker.MAPBOX_MARKER_TYPE.GENERAL.ordinal());

		Feature feature = Feature.fromGeometry(
				Point.fromLngLat(position.longitude, position.latitude),
				properties, UUID.randomUUID().toString());
		generalFeatures.add(feature);

		if (!handler.hasMessages(4)) {
			handler.sendEmptyMessageDelayed(4, 100);
		}

		LitchiMarker marker = new LitchiMarker(feature);
		// Only records the flag on the marker; dragging actually starts through a long click on
		// the general layer.
		marker.setDraggable(beginDragging);
		return marker;
	}

	@Override
	public void setMarkerDraggable(LitchiMarker marker, boolean draggable) {
		marker.setDraggable(draggable);
	}

	@Override
	public com.google.android.gms.maps.model.LatLng fromScreenPoint(PointF point) {
		if (mapboxMap == null) {
			return null;
		}

		// Converts through the current projection, so the result depends on the camera at the time
		// of the call.
		LatLng latlng = mapboxMap.getProjection().fromScreenLocation(point);
		return new com.google.android.gms.maps.model.LatLng(latlng.getLatitude(), latlng.getLongitude());
	}

	/**
	 * Return the points of the drawn path.
	 *
	 * @return the path points as Google Maps LatLng objects
	 */
	@Override
	public List getPoints() {
		ArrayList points = new ArrayList();

		// Returns a new list of converted points, or an empty list when no path exists.
		if (missionPolyline != null && missionPolyline.getPoints() != null) {
			for (LatLng latLng : missionPolyline.getPoints()) {
				points.add(new com.google.android.gms.maps.model.LatLng(latLng.getLatitude(), latLng.getLongitude()));
			}
		}

		return points;
	}

	/**
	 * Return the mission polyline as MapObject.
	 */
	@Override
	public Object getMapObject() {
		if (missionPolyline == null) {
			return null;
		}

		return missionPolyline;
	}

	/**
	 * Add a mission curve to the map.
	 *
	 * @param llPoints List of LatLng points to draw
	 * @param lineColor Color of the poly line
	 * @param maxDrawLength line width, stored halved
	 */
	@Override
	public LitchiPolyline addPolyline(List llPoints, int lineColor, int maxDrawLength) {
		if (mapboxMap == null) {
			return null;
		}

		// The curve becomes a GeoJSON feature in missioncurves-source rather than an annotation,
		// so removePolyline finds it through its _type.
		ArrayList<Point> points = new ArrayList(llPoints.size());

		for (Object obj : llPoints) {
			com.google.android.gms.maps.model.LatLng latLng = (com.google.android.gms.maps.model.LatLng) obj;
			points.add(Point.fromLngLat(latLng.longitude, latLng.latitude));
		}

		LineString lineString = LineString.fromLngLats(points);

		JsonObject properties = new JsonObject();
		properties.addProperty("_color", ColorUtils.colorToRgbaString(lineColor));
		// Integer division halves the width and drops any fraction: 7 becomes 3 and 1 becomes 0.
		properties.addProperty("_width", maxDrawLength / 2);
		properties.addProperty("_type", LitchiPolyline.MAPBOX_POLYLINE_TYPE.MISSION_CURVE.ordinal());

		Feature feature = Feature.fromGeometry(
				lineString,
				properties, UUID.randomUUID().toString());
		missionCurveFeatures.add(feature);

		if ((draggingMarker == null) && !handler.hasMessages(2)) {
			handler.sendEmptyMessageDelayed(2, 100);
		}

		return new LitchiPolyline(feature);
	}

	@Override
	public LitchiPolyline getPolyline() {
		if (missionLineFeature == null) {
			return null;
		}

		return new LitchiPolyline(missionLineFeature);
	}

	/**
	 * Add a polyline annotation to the map.
	 * @see com.alnetra.visionplus.MapController#addStyledPolyline(List, int, int)
	 */
	@Override
	public LitchiPolyline addStyledPolyline(List llPoints, int color, int width) {
		if (mapboxMap == null) {
			return null;
		}

		ArrayList<LatLng> points = new ArrayList(llPoints.size());

		for (Object obj : llPoints) {
			com.google.android.gms.maps.model.LatLng latLng = (com.google.android.gms.maps.model.LatLng) obj;
			points.add(new LatLng(latLng.latitude, latLng.longitude));
		}

		// Unlike addPolyline, the width is halved in floating point, so 7 becomes 3.5; the result
		// is a classic annotation that removePolyline removes directly.
		Polyline polyline = mapboxMap.addPolyline(new PolylineOptions()
				.addAll(points)
				.color(color)
				.width((float) width / 2));

		return new LitchiPolyline(polyline);
	}

	@Override
	public void removePolyline(LitchiPolyline pl) {
		// Annotation polylines are removed directly; otherwise the feature's _type decides, and
		// only mission curves are handled.
		if (pl.getMapboxPolyline() != null) {	//mapbox polyline
			mapboxMap.removePolyline(pl.getMapboxPolyline());
			return;
		}

		Feature feature = pl.getGeoFeature();

		LitchiPolyline.MAPBOX_POLYLINE_TYPE type = LitchiPolyline.MAPBOX_POLYLINE_TYPE.find(feature.getNumberProperty("_type").intValue());
		switch (type) {
		case MISSION_CURVE:
			missionCurveFeatures.remove(feature);

			if ((draggingMarker == null) && !handler.hasMessages(2)) {
				handler.sendEmptyMessageDelayed(2, 100);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void setMarkerIcon(LitchiMarker marker, Bitmap icon) {
		Feature feature = marker.getFeature();

		LitchiMarker.MAPBOX_MARKER_TYPE type = LitchiMarker.MAPBOX_MARKER_TYPE.find(feature.getNumberProperty("_type").intValue());
		switch (type) {
		case GENERAL:
			// Only general markers can change icon: the old image is removed from the style, the
			// new one is added under its own key, and the feature's _image property is changed in
			// place.
			String oldKey = feature.getStringProperty("_image");
			String key = icon.toString();
			mapboxMap.removeImage(oldKey);
			mapboxMap.addImage(key, icon);
			feature.addStringProperty("_image", key);

			if ((draggingMarker == null) && !handler.hasMessages(4)) {
				handler.sendEmptyMessageDelayed(4, 100);
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void rotateMarker(LitchiMarker marker, float rotation, int value) {
		Feature feature = marker.getFeature();
		// The rotation is written into the feature in place, so the queued refresh shows it
		// without rebuilding the feature.
		feature.addNumberProperty("_rotation", rotation);

		LitchiMarker.MAPBOX_MARKER_TYPE type = LitchiMarker.MAPBOX_MARKER_TYPE.find(feature.getNumberProperty("_type").intValue());
		switch (type) {
		case HEADING:
			if ((draggingMarker == null) && !handler.hasMessages(3)) {
				handler.sendEmptyMessageDelayed(3, 100);
			}
			break;

		// Drone rotations refresh regardless of draggingMarker, unlike heading rotations, which
		// wait until the drag ends.
		case DRONE:
			if (!handler.hasMessages(6)) {
				handler.sendEmptyMessageDelayed(6, 100);
			}
			break;

		default:
			break;
		}
	}

	// Removes the marker from the map.
	@Override
	public void removeMarker(LitchiMarker marker) {
		if (mapboxMap == null) {
			return;
		}

		Feature feature = marker.getFeature();

		// The feature is removed from its type's list. For distance overlay and general markers,
		// the image is also removed from the style by its key.
		LitchiMarker.MAPBOX_MARKER_TYPE type = LitchiMarker.MAPBOX_MARKER_TYPE.find(feature.getNumberProperty("_type").intValue());
		switch (type) {
		case HEADING:
			headingFeatures.remove(feature);

			if (!handler.hasMessages(3)) {
				handler.sendEmptyMessageDelayed(3, 100);
			}

			break;

		case DIST_OVERLAY:
			distOverlayFeatures.remove(feature);

			if ((draggingMarker == null) && !handler.hasMessages(7)) {
				handler.sendEmptyMessageDelayed(7, 100);
			}

			mapboxMap.removeImage(marker.getFeature().getStringProperty("_image"));
			break;

		case GENERAL:
			generalFeatures.remove(feature);

			if (!handler.hasMessages(4)) {
				handler.sendEmptyMessageDelayed(4, 100);
			}

			mapboxMap.removeImage(marker.getFeature().getStringProperty("_image"));
			break;

		default:
			break;
		}
	}

	// Moves a point of the mission line; in path mode 3 the first point also moves the closing point.
	@Override
	public void setMarkerLabel(int index, com.google.android.gms.maps.model.LatLng latLng, int waypointCount) {
		// Needs an existing mission line, since its coordinates are copied and edited here.
		ArrayList<Point> points = new ArrayList(((LineString) missionLineFeature.geometry()).coordinates());

		// A line longer than the waypoint count has one extra leading point, so waypoint indexes
		// shift by one. With finish action 3 and more than one waypoint, a closing point is
		// expected, so the threshold becomes waypointCount + 1. For example, with 4 waypoints and
		// 6 points the offset is 1, and with 5 points it is 0.
		int offset = points.size() > waypointCount ? 1 : 0;
		if (VisionPlusActivity.settings.gsFinishAction == 3 && waypointCount > 1) {
			offset = points.size() > waypointCount + 1 ? 1 : 0;
		}

		Point point = Point.fromLngLat(latLng.longitude, latLng.latitude);

		points.set(offset != 0 ? index + 1 : index, point);
		if (index == 0) {
			if (VisionPlusActivity.settings.gsFinishAction == 3 && waypointCount > 1) {
				// With a closing point, moving the first waypoint also moves the last one, so the
				// loop stays closed. In the 4-waypoint example with offset 1, indexes 1 and 5 are
				// both set.
				points.set(offset != 0 ? waypointCount + 1 : waypointCount, point);
			}
		}

		// The line is rebuilt with a new random id but keeps its properties, such as _type.
		missionLineFeature = Feature.fromGeometry(
				LineString.fromLngLats(points),
				missionLineFeature.properties(), UUID.randomUUID().toString());

		if ((draggingMarker == null) && !handler.hasMessages(1)) {
			handler.sendEmptyMessageDelayed(1, 100);
		}
	}

	// Rotates the map to the given bearing, keeping target, zoom and tilt.
	@Override
	public void setZoom(float bearing) {
		if (mapboxMap == null) {
			return;
		}

		// Target, zoom and tilt are taken from the current camera, so only the bearing changes,
		// over 100 ms.
		CameraPosition cameraPosition = mapboxMap.getCameraPosition();

		if (VisionPlusActivity.cameraAnimating) {
			mapboxMap.cancelTransitions();
		}

		VisionPlusActivity.cameraAnimating = true;
		mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
				.target(cameraPosition.target)
				.zoom(cameraPosition.zoom)
				.tilt(cameraPosition.tilt)
				.bearing(bearing)
				.build()), 100, new MapboxMap.CancelableCallback() {
			@Override
			public void onCancel() {
				VisionPlusActivity.cameraAnimating = false;
			}

			@Override
			public void onFinish() {
				VisionPlusActivity.cameraAnimating = false;
			}
		});
	}

	@Override
	public void setMarkerDragListener(VisionPlusActivity.MarkerDragListener listener) {
		dragListener = listener;
	}

	@Override
	public void setMarkerClickListener(VisionPlusActivity.MarkerClickListener listener) {
		markerListener = listener;
	}

	private double metersToPixels(double meters, double latitude) {
		// Divides the meters by the meters per pixel at that latitude, multiplied by the screen
		// density. For example, 30 m at 0.5 m per pixel with density 3 gives 30 / 1.5 = 20. The
		// fragment must be attached to an activity.
		return meters / (mapboxMap.getProjection().getMetersPerPixelAtLatitude(latitude) * getMapFragment().getActivity().getResources().getDisplayMetrics().density);
	}

	@Override
	public Fragment getMapFragment() {
		return mapFragment;
	}

	private void initMapListeners() {
		// Runs on the main looper, so every delayed refresh touches the map on the UI thread.
		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					updateMissionLineSource();
					break;

				case 2:
					updateMissionCurvesSource();
					break;

				case 3:
					updateHeadingsSource();
					break;

				case 4:
					updateGeneralSource();
					break;

				case 5:
					refreshCirclesSource();
					break;

				case 6:
					refreshDroneSource();
					break;

				case 7:
					refreshDistOverlaysSource();
					break;

				default:
					break;
				}

				// Each code maps to exactly one source refresh; unknown codes are ignored.
				super.handleMessage(msg);
			}
		};

		// Zoom buttons, compass and rotate gestures are turned off, so bearing changes come only
		// from code such as setZoom.
		UiSettings uiSettings = mapboxMap.getUiSettings();
		uiSettings.setZoomControlsEnabled(false);
		uiSettings.setCompassEnabled(false);
		uiSettings.setIncreaseRotateThresholdWhenScaling(true);
		uiSettings.setRotateGesturesEnabled(false);

		// Disable Mapbox telemetry through the SDK's hidden accessor.
		try {
			Method obtainTelemetry = Telemetry.class.getDeclaredMethod("obtainTelemetry");
			obtainTelemetry.setAccessible(true);
			MapboxTelemetry t = (MapboxTelemetry) obtainTelemetry.invoke(null);
			t.disable();
			TelemetryEnabler.updateTelemetryState(TelemetryEnabler.State.DISABLED);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		mapboxMap.getGesturesManager().d().F(15.0f);

		mapboxMap.addOnMapClickListener(new MapboxMap.OnMapClickListener() {

			@Override
			public void onMapClick(LatLng point) {
				// The tapped coordinate is converted back to screen space so that rendered
				// features can be hit-tested at that spot.
				PointF screenPoint = mapboxMap.getProjection().toScreenLocation(point);

				// A hit on general or drone icons goes to the marker listener with the first
				// feature found, and the plain map click is then not reported.
				List<Feature> selectedFeatures = mapboxMap.queryRenderedFeatures(screenPoint, "general-layer", "drone-layer");
				if (selectedFeatures.size() > 0 && markerListener != null) {
					LitchiMarker marker = new LitchiMarker(selectedFeatures.get(0));
					markerListener.onMarkerClicked(marker);
					return;
				}

				if (mapClickListener != null) {
					com.google.android.gms.maps.model.LatLng latlng = new com.google.android.gms.maps.model.LatLng(
							point.getLatitude(), point.getLongitude());
					mapClickListener.onMapClicked(latlng);
				}
			}
		});

		mapboxMap.addOnMapLongClickListener(new MapboxMap.OnMapLongClickListener() {

			@Override
			public void onMapLongClick(LatLng point) {
				// Dragging starts only from a long press on a general marker or a classic
				// annotation marker, and only when both the drag lock and the edit lock are off.
				PointF screenPoint = mapboxMap.getProjection().toScreenLocation(point);

				List<Feature> selectedFeatures = mapboxMap.queryRenderedFeatures(screenPoint, "general-layer");
				List<Feature> selectedFeatures2 = mapboxMap.queryRenderedFeatures(screenPoint, "com.mapbox.annotations.points");
				if ((selectedFeatures.size() > 0 || selectedFeatures2.size() > 0)
						&& !VisionPlusActivity.markerDragDisabled && !VisionPlusActivity.mapEditDisabled) {
					// The home marker takes precedence. An annotation hit is matched to it by
					// parsing the feature id as a long and comparing it to homeMarker.getId();
					// otherwise the first general feature is used.
					draggingMarker = (selectedFeatures2.size() > 0 && homeMarker != null
							&& Long.parseLong(selectedFeatures2.get(0).id()) == homeMarker.getId())
							? new LitchiMarker(homeMarker) : (selectedFeatures.size() > 0) ? new LitchiMarker(selectedFeatures.get(0)) : null;

					if (draggingMarker != null) {
						if (dragListener != null) {
							// Position 90 px above the touch point, converted to Google Maps LatLng.
							LatLng latlng = mapboxMap.getProjection().fromScreenLocation(new PointF(screenPoint.x, screenPoint.y + (-90f)));
							// Phase -1 reports the start of the drag, before any finger movement.
							dragListener.onMarkerDrag(draggingMarker, -1, new com.google.android.gms.maps.model.LatLng(latlng.getLatitude(), latlng.getLongitude()));
						}
					}
				}
			}

		});

		mapFragment.getView().setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Any touch sets userInteracted, which stops fitToVehicles from re-centering.
				VisionPlusActivity.userInteracted = true;

				// The touch listener sees the raw events for the map view; only an active drag
				// consumes them.
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_MOVE:
					if (draggingMarker != null) {
						// Phase 0 reports each move, again 90 px above the finger, so the marker
						// stays visible above the fingertip.
						LatLng latlng = mapboxMap.getProjection().fromScreenLocation(new PointF(motionEvent.getX(), motionEvent.getY() + (-90f)));
						if (dragListener != null) {
							dragListener.onMarkerDrag(draggingMarker, 0, new com.google.android.gms.maps.model.LatLng(latlng.getLatitude(), latlng.getLongitude()));
						}

						// Consuming the move keeps the map from panning while a marker is dragged.
						return true;
					}

					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if (draggingMarker != null) {
						// Only a real release sends the final phase 1 position; a cancelled
						// gesture ends the drag without one.
						if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
							LatLng latlng = mapboxMap.getProjection().fromScreenLocation(new PointF(motionEvent.getX(), motionEvent.getY() + (-90f)));
							if (dragListener != null) {
								dragListener.onMarkerDrag(draggingMarker, 1, new com.google.android.gms.maps.model.LatLng(latlng.getLatitude(), latlng.getLongitude()));
							}
						}

						// Flushes all refreshes held back during the drag before draggingMarker is
						// cleared.
						refreshAllSources();
						draggingMarker = null;
						return true;
					}
					break;
				}

				// Unconsumed events, including all touches outside a drag, pass on to the map's
				// own gesture handling.
				return false;
			}

		});

		mapboxMap.setOnMarkerClickListener(new MapboxMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker marker) {
				if (markerListener != null) {
					// Classic annotation clicks are wrapped in a LitchiMarker, and the listener's
					// result decides whether the click is consumed.
					return markerListener.onMarkerClicked(new LitchiMarker(marker));
				}

				return false;
			}

		});

		mapboxMap.addOnCameraMoveListener(new MapboxMap.OnCameraMoveListener() {

			@Override
			public void onCameraMove() {
				// Runs on every camera move, so only the zoom comparison keeps the radius
				// recalculation from happening during pure pans.
				CameraPosition cameraPosition = mapboxMap.getCameraPosition();

				// Circle radii are stored in pixels, so recompute them when the zoom changes.
				if (lastCameraPosition == null || cameraPosition.zoom != lastCameraPosition.zoom) {
					for (Object obj : circleFeatures) {
						Feature feature = (Feature) obj;

						double meters = feature.getNumberProperty("_radiusInMeters").doubleValue();
						Point center = (Point) feature.geometry();
						// The center and size in meters stay fixed, and only the pixel radius
						// changes with zoom. The source is pushed after each circle is updated.
						feature.addNumberProperty("_radius", metersToPixels(meters, center.latitude()));

						refreshCirclesSource();
					}
				}

				lastCameraPosition = cameraPosition;
			}
		});

		// Loads the initial style from the settings, which in turn creates the images, sources and
		// layers through addStyleImagesAndLayers.
		setMapType(VisionPlusActivity.settings.mapType);
	}

}

/*
 * Hosts a Google Maps fragment as the app's map controller. It checks Play Services when the view
 * is created, requests the map asynchronously, and once the map is ready it configures the UI and
 * routes click, drag and camera-gesture events to the listeners the activity registered. Until
 * onMapReady sets map, most methods return early or return null. Single markers for the phone
 * location, home point, aircraft, gimbal and target are created on the first valid position and
 * removed when a position becomes invalid, alongside polylines for a drawn path, the mission and
 * the aircraft-to-home link. Camera moves coordinate through static flags on VisionPlusActivity
 * (cameraAnimating, cameraSettled, userInteracted), which gate automatic fitting.
 */
package com.alnetra.visionplus;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.alnetra.visionplus.manager.ValueNotifier;
import com.mibelio.litchifordji.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public class GoogleMapFragment extends MapFragment implements MapController, OnMapReadyCallback
{
    /**
     * Line built from screen points by setWaypoints and removed by clearMarkers; getPoints and
     * getMapObject expose it.
     */
    private Polyline pathLine = null;
    private GoogleMap map;
    private Marker myLocationMarker;
    private Marker homeMarker;
    private Marker aircraftMarker;
    private Marker gimbalMarker;
    private Marker targetMeMarker;
    private BitmapDescriptor myLocationIcon;
    private BitmapDescriptor homeIcon;
    private BitmapDescriptor aircraftIcon;
    private BitmapDescriptor gimbalIcon;
    private BitmapDescriptor headingIcon;
    private VisionPlusActivity.MapClickListener mapClickListener;
    private VisionPlusActivity.MarkerClickListener markerClickListener;
    private VisionPlusActivity.MarkerDragListener markerDragListener;
    private VisionPlusActivity.MapReadyListener mapReadyListener;
    /**
     * Raw screen points (PointF) behind pathLine, kept as passed in, including points that mapped
     * to nothing or duplicated the previous vertex; showPathPoints can replace the whole list.
     */
    private ArrayList pathPoints = new ArrayList();
    private Circle radiusCircle;
    private Polyline homeLine;
    private Polyline missionLine;
    /**
     * Last home position given to showLocation, stored even when invalid; fitToVehicles and the
     * home line read it only while homeMarker exists.
     */
    private LatLng homeLatLng;
    /**
     * Last phone location given to setVehicleLocation; fitToVehicles may include it when there is
     * no home marker.
     */
    private Location myLocation;
    /**
     * Last aircraft position from updateHeadingMarker, read by fitToVehicles and the home line
     * while aircraftMarker exists.
     */
    private LatLng aircraftLatLng;
    /**
     * Becomes true after the first automatic fit finishes with map lock off; from then on
     * fitToVehicles refits only while settings.mapLock is on.
     */
    private boolean fitDone = false;
    /**
     * Visible region captured by resetView and restored by refreshMap.
     */
    private VisibleRegion savedRegion = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state)
    {
        // The superclass builds the map view; availability is checked afterwards so the view is
        // returned in every case.
        View view = super.onCreateView(inflater, container, state);

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(getActivity());

        Log.d("GoogleMapFragment", String.format("isGooglePlayServicesAvailable: %d", result));

        // Only SUCCESS requests the map; the three listed errors show the update dialog, and any
        // other result leaves map null, so every guarded map method stays a no-op.
        if (result == ConnectionResult.SUCCESS)
            getMapAsync(this);
        else if (result == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || result == ConnectionResult.SERVICE_MISSING || result == ConnectionResult.SERVICE_INVALID)
        {
            // The dialog is posted to the UI thread instead of being built inside onCreateView.
            getActivity().runOnUiThread(() -> showPlayServicesUpdateDialog(result));
        }

        return view;
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        map = googleMap;

        // setMyLocationEnabled throws SecurityException without location permission; catching it
        // lets setup continue, and the fragment draws its own location marker instead.
        try { map.setMyLocationEnabled(false); }
        catch (SecurityException e) { e.printStackTrace(); }

        // The map type comes from the shared settings, so a recreated fragment matches the user's
        // choice.
        if (map.getMapType() != VisionPlusActivity.settings.mapType)
            map.setMapType(VisionPlusActivity.settings.mapType);

        map.setIndoorEnabled(false);

        UiSettings settings = map.getUiSettings();
        settings.setMyLocationButtonEnabled(false);
        settings.setZoomControlsEnabled(false);
        settings.setCompassEnabled(false);
        settings.setMapToolbarEnabled(false);

        // The icons are created once here and reused for every marker of that kind; the marker
        // methods that use them run only after map is set in this method.
        myLocationIcon = BitmapDescriptorFactory.fromResource(R.drawable.mylocation_marker);
        homeIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_home_icon);
        aircraftIcon = BitmapDescriptorFactory.fromResource(R.drawable.map_aircraft_icon);
        gimbalIcon = BitmapDescriptorFactory.fromResource(R.drawable.gimbalyaw);
        headingIcon = BitmapDescriptorFactory.fromResource(R.drawable.heading_blue);

        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng pos) {
                // Any tap counts as user interaction, which stops fitToVehicles from moving the
                // camera afterwards.
                VisionPlusActivity.userInteracted = true;
                if (mapClickListener != null)
                    mapClickListener.onMapClicked(pos);
            }
        });

        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker m) {
                VisionPlusActivity.userInteracted = true;
                // The listener's result is returned; true consumes the click, while false lets the
                // map run its default marker behaviour.
                if (markerClickListener != null)
                    return markerClickListener.onMarkerClicked(new LitchiMarker(m));
                else
                    return false;
            }
        });

        // Drag state passed to the listener: -1 start, 0 dragging, 1 end
        map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDrag(Marker m) {
                if (markerDragListener != null)
                    markerDragListener.onMarkerDrag(new LitchiMarker(m), 0, null);
            }

            @Override
            public void onMarkerDragEnd(Marker m) {
                if (markerDragListener != null)
                    markerDragListener.onMarkerDrag(new LitchiMarker(m), 1, null);
            }

            @Override
            public void onMarkerDragStart(Marker m) {
                VisionPlusActivity.userInteracted = true;
                if (markerDragListener != null)
                    markerDragListener.onMarkerDrag(new LitchiMarker(m), -1, null);
            }
        });

        // Only gesture-driven moves set userInteracted, so the fragment's own animations never
        // block later automatic fits.
        map.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener()
        {
            @Override
            public void onCameraMoveStarted(int reason)
            {
                if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE)
                    VisionPlusActivity.userInteracted = true;
            }
        });

        // The ready listener fires last, after icons and listeners exist, so it can add markers at
        // once.
        if (mapReadyListener != null)
            mapReadyListener.onMapReady();
    }

    @Override
    public Fragment getMapFragment() {
        return this;
    }

    @Override
    public void clearMap()
    {
        // Removes only the mission line; markers, the path line and circles stay.
        if (map != null && missionLine != null)
        {
            missionLine.remove();
            missionLine = null;
        }
    }

    @Override
    public void initMap(Context context)
    {

    }

    @Override
    public LitchiPolyline getPolyline()
    {
        // Returns a new wrapper on each call, or null when no mission line exists.
        return missionLine == null ? null : new LitchiPolyline(missionLine);
    }

    @Override
    public void refreshMap()
    {
        // Restores the bounds saved by resetView with no padding; it does nothing if resetView
        // never ran or found no projection.
        if (savedRegion != null && map != null)
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(savedRegion.latLngBounds, 0));
    }

    @Override
    public void removeCircle(MapOverlayItem circleItem)
    {
        // circleItem and its circle must be non-null.
        circleItem.getCircle().remove();
    }

    @Override
    public void moveCamera(LatLng center, boolean animate)
    {
        if (map == null)
            return;

        // Animated moves keep zoom, tilt and bearing and change only the target; the instant
        // branch below leaves the camera flags untouched.
        if (animate)
        {
            CameraPosition cameraPosition = map.getCameraPosition();

            // A running animation is stopped first so the new one starts from the current camera,
            // and the flag is set again just after.
            if (VisionPlusActivity.cameraAnimating)
                map.stopAnimation();

            VisionPlusActivity.cameraAnimating = true;

            // Move map in the middle of the screen.
            map.animateCamera(CameraUpdateFactory.newCameraPosition(
                new CameraPosition.Builder().target(center)
                .zoom(cameraPosition.zoom).tilt(cameraPosition.tilt).bearing(cameraPosition.bearing).build()), 500, new GoogleMap.CancelableCallback()
            {
                @Override
                public void onCancel() { VisionPlusActivity.cameraAnimating = false; VisionPlusActivity.cameraSettled = true; }

                @Override
                public void onFinish() { VisionPlusActivity.cameraAnimating = false; VisionPlusActivity.cameraSettled = true; }
            });
        }
        else
            map.moveCamera(CameraUpdateFactory.newLatLng(center));
    }

    @Override
    public LatLng fromScreenPoint(PointF pt)
    {
        // Screen coordinates are truncated to whole pixels, so PointF(10.7, 4.2) becomes Point(10,
        // 4); returns null before the map is ready.
        return map == null ? null : map.getProjection().fromScreenLocation(new Point((int) pt.x, (int) pt.y));
    }

    @Override
    public void fitToVehicles(int width, int height, int padding)
    {
        // Builds bounds from home and aircraft, plus the phone location in one narrow case, then
        // animates to them only when nothing else controls the camera.
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean bInclude = false;

        if (homeMarker != null) {
            // homeMarker is non-null only after showLocation saw a valid position, so homeLatLng
            // is valid here.
            builder.include(homeLatLng);
            bInclude = true;
        }

        // Aircraft
        if (aircraftMarker != null) {
            builder.include(aircraftLatLng);
            bInclude = true;
        }

        // The phone fix is used only without a home marker and only with accuracy of 30 m or
        // better, and only if another point is already included or the camera has never settled. A
        // 15 m fix at startup is fitted alone; a 40 m fix is skipped, and with no other point
        // nothing moves.
        if (homeMarker == null && myLocationMarker != null && myLocation != null)
        {
            if (myLocation.hasAccuracy() && myLocation.getAccuracy() <= 30 && (bInclude || !VisionPlusActivity.cameraSettled))
            {
                builder.include(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
                bInclude = true;
            }
        }

        // The fit runs only if some point was included, no animation is running, the user has not
        // touched the map, and either map lock is on or the first fit has not finished yet.
        if (bInclude && !VisionPlusActivity.cameraAnimating && !VisionPlusActivity.userInteracted && (VisionPlusActivity.settings.mapLock || !fitDone) && map != null)
        {
            LatLngBounds bounds = builder.build();

            // The flag is set before animating so calls arriving during the animation skip the
            // fit.
            VisionPlusActivity.cameraAnimating = true;

            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding), new GoogleMap.CancelableCallback()
            {
                @Override
                public void onCancel()
                {
                    VisionPlusActivity.cameraAnimating = false;
                    VisionPlusActivity.cameraSettled = true;
                }

                @Override
                public void onFinish()
                {
                    // Marks the camera settled; the first completed fit with map lock off also
                    // sets fitDone and unlocks the activity's lock control, so later calls stop
                    // refitting.
                    VisionPlusActivity.cameraSettled = true;
                    ValueNotifier lock;

                    // The activity can be gone by the time the animation finishes, so the lock is
                    // looked up here and skipped when absent.
                    if (getActivity() != null)
                        lock = ((VisionPlusActivity)getActivity()).mapLock;
                    else
                        lock = null;

                    if (!fitDone && lock != null && !VisionPlusActivity.settings.mapLock){
                        fitDone = true;
                        lock.setLocked(false);
                    }

                    VisionPlusActivity.cameraAnimating = false;
                }
            });
        }
    }

    @Override
    public void setZoom(float value)
    {
        if (map == null)
            return;

        // Keeps target, zoom and tilt and animates only the bearing to value over 100 ms; unlike
        // the other animations, cameraSettled is left unchanged.
        CameraPosition cameraPosition = map.getCameraPosition();

        if (VisionPlusActivity.cameraAnimating)
            map.stopAnimation();

        VisionPlusActivity.cameraAnimating = true;

        map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(cameraPosition.target)
                .zoom(cameraPosition.zoom)
                .tilt(cameraPosition.tilt)
                .bearing(value).build()),
                100,
                new GoogleMap.CancelableCallback()
                {
                    @Override
                    public void onCancel() { VisionPlusActivity.cameraAnimating = false; }

                    @Override
                    public void onFinish() { VisionPlusActivity.cameraAnimating = false; }
                });
    }

    @Override
    public void resetView()
    {
        if (map == null)
            return;

        // Saves the current visible region for refreshMap, or clears it when the map has no
        // projection.
        savedRegion = map.getProjection() != null ? map.getProjection().getVisibleRegion() : null;
    }

    @Override
    public void centerOnLocation(Location loc)
    {
        if (map == null)
            return;

        // Places or moves the draggable target marker without moving the camera; zIndex -1 draws
        // it beneath markers at the default z-index.
        LatLng pos = new LatLng(loc.getLatitude(), loc.getLongitude());

        if (VisionTools.isValidLatitude(pos.latitude) && VisionTools.isValidLongitude(pos.longitude)) {
            if (targetMeMarker == null) {
                targetMeMarker = map.addMarker(new MarkerOptions()
                        .draggable(true)
                        .anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.targetme_icon)).position(pos)
                        .zIndex(-1));
            } else {
                targetMeMarker.setPosition(pos);
            }
        } else {
            if (targetMeMarker != null) {
                targetMeMarker.remove();
                targetMeMarker = null;
            }
        }
    }

    @Override
    public void moveCameraTo(LatLng pos)
    {
        if (map == null || pos == null)
            return;

        // Despite the name, the camera is not moved: this keeps a red circle of radius gsSafeArea
        // metres around pos, and a setting of 0 or less removes it.
        if (VisionPlusActivity.settings.gsSafeArea > 0)
        {
            if (radiusCircle == null)
            {
                CircleOptions options = new CircleOptions()
                        .center(pos)
                        .radius(VisionPlusActivity.settings.gsSafeArea)
                        .strokeColor(Color.RED)
                        .strokeWidth((float) 5.0);

                radiusCircle = map.addCircle(options);
            }
            else
            {
                LatLng center = radiusCircle.getCenter();

                // The center and radius are set only when they differ from the current ones.
                if (pos.latitude != center.latitude || pos.longitude != center.longitude)
                    radiusCircle.setCenter(pos);

                if (radiusCircle.getRadius() != VisionPlusActivity.settings.gsSafeArea)
                    radiusCircle.setRadius(VisionPlusActivity.settings.gsSafeArea);
            }
        }
        else if (radiusCircle != null)
        {
            radiusCircle.remove();
            radiusCircle = null;
        }
    }

    @Override
    public boolean hasMarker(LitchiMarker marker)
    {
        // True only when the wrapped map marker is the home marker.
        return marker.getGoogleMarker().equals(homeMarker);
    }

    @Override
    public boolean isMyLocationMarker(LitchiMarker marker)
    {
        // True only for the phone-location marker.
        return marker.getGoogleMarker().equals(myLocationMarker);
    }

    @Override
    public boolean isMarkerSelected(LitchiMarker marker)
    {
        // True only for the aircraft marker.
        return marker.getGoogleMarker().equals(aircraftMarker);
    }

    @Override
    public LitchiPolyline addPolyline(List points, int color, int width)
    {
        return addStyledPolyline(points, color, width);
    }

    @Override
    public void removePolyline(LitchiPolyline polyline)
    {
        polyline.getGooglePolyline().remove();
    }

    @Override
    public LitchiPolyline addStyledPolyline(List points, int color, int width)
    {
        // Returns null before the map is ready; points are added in list order.
        if (map == null)
            return null;

        PolylineOptions options = new PolylineOptions();
        options.color(color);
        options.width(width);
        options.addAll(points);

        return new LitchiPolyline(map.addPolyline(options));
    }

    @Override
    public void setCameraOffset(int leftPadding, int topPadding, int rightPadding)
    {
        // Fits the camera to the mission line's valid points. The three arguments go to
        // newLatLngBounds as width, height and padding, in that order.
        if (map == null)
            return;

        if (missionLine != null)
        {
            List<LatLng> points = missionLine.getPoints();

            // At least two points are required, so a single-point line never moves the camera.
            if (points != null && points.size() >= 2)
            {
                LatLngBounds.Builder builder = new LatLngBounds.Builder();

                // Points with an out-of-range latitude or longitude are left out of the bounds.
                for (LatLng pt : points)
                    if (VisionTools.isValidLatitude(pt.latitude) && VisionTools.isValidLongitude(pt.longitude))
                        builder.include(pt);

                if (VisionPlusActivity.cameraAnimating)
                    map.stopAnimation();

                VisionPlusActivity.cameraAnimating = true;
                LatLngBounds bounds = builder.build();

                map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, leftPadding, topPadding, rightPadding), new GoogleMap.CancelableCallback()
                {
                    @Override
                    public void onCancel()
                    {
                        VisionPlusActivity.cameraAnimating = false;
                        VisionPlusActivity.cameraSettled = true;
                    }

                    @Override
                    public void onFinish()
                    {
                        VisionPlusActivity.cameraAnimating = false;
                        VisionPlusActivity.cameraSettled = true;
                    }
                });
            }
        }
    }

    @Override
    public void moveMarker(LitchiMarker marker, LatLng pos)
    {
        // Moves the map marker directly and does nothing to the wrapper.
        marker.getGoogleMarker().setPosition(pos);
    }

    @Override
    public LitchiMarker addMarker(LatLng pos, Bitmap icon)
    {
        if (map != null)
        {
            // Fixed, non-draggable marker centred on pos by its 0.5/0.5 anchor.
            Marker marker = map.addMarker(new MarkerOptions()
                    .draggable(false)
                    .position(pos)
                    .visible(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(icon))
                    .anchor(0.5f, 0.5f));

            return new LitchiMarker(marker);
        }
        return null;
    }

    @Override
    public LitchiMarker addDraggableMarker(LatLng pos, Bitmap icon, boolean draggable)
    {
        if (map != null)
        {
            // No anchor is set here, so the icon keeps the library default anchor instead of being
            // centred.
            Marker marker = map.addMarker(new MarkerOptions()
                    .draggable(draggable)
                    .position(pos)
                    .visible(true)
                    .icon(BitmapDescriptorFactory.fromBitmap(icon)));

            LitchiMarker marker2 = new LitchiMarker(marker);

            // The wrapper keeps the draggable flag too.
            marker2.setDraggable(draggable);

            return marker2;
        }
        return null;
    }

    @Override
    public LitchiMarker addMarkerWithRotation(LatLng pos, float degrees)
    {
        if (map != null)
        {
            // A flat marker rotates with the map, so degrees is measured from north rather than
            // from the screen top.
            Marker marker = map.addMarker(new MarkerOptions()
                    .draggable(false)
                    .position(pos)
                    .visible(true)
                    .icon(headingIcon)
                    .rotation(degrees)
                    .flat(true)
                    .anchor(0.5f, 0.5f));

            return new LitchiMarker(marker);
        }
        else
            return null;
    }

    @Override
    public void setMapType(int mapType)
    {
        if (map != null)
            map.setMapType(mapType);
    }

    /**
     * Callback shared by animateCamera; unlike setZoom's callback it also marks the camera
     * settled.
     */
    private GoogleMap.CancelableCallback animateCb = new GoogleMap.CancelableCallback()
    {
        @Override public void onCancel() { VisionPlusActivity.cameraAnimating = false; VisionPlusActivity.cameraSettled = true; }
        @Override public void onFinish() { VisionPlusActivity.cameraAnimating = false; VisionPlusActivity.cameraSettled = true; }
    };

    @Override
    public void animateCamera(LatLng pos, float zoomRatio)
    {
        if (map == null)
            return;

        if (VisionPlusActivity.cameraAnimating)
            map.stopAnimation();

        // Explicit zoom requests count as user interaction, which disables later automatic fits.
        VisionPlusActivity.userInteracted = true;
        VisionPlusActivity.cameraAnimating = true;

        map.animateCamera(CameraUpdateFactory.newLatLngZoom(pos, zoomRatio), animateCb);
    }

    @Override
    public void rotateMarker(LitchiMarker marker, float degrees, int immediate)
    {
        // Sets the rotation at once, with no animation.
        marker.getGoogleMarker().setRotation(degrees);
    }

    @Override
    public void setMarkerLabel(int index, LatLng pos, int count)
    {
        // missionLine must already exist. inc is true when the line has one more point than there
        // are waypoints, so waypoint index sits at index + 1.
        List<LatLng> points = missionLine.getPoints();

        boolean inc = points.size() > count;

        // In mission mode 3 the first point is repeated at the end of the line
        if (VisionPlusActivity.settings.gsFinishAction == 3 && count > 1)
            inc = points.size() > (count + 1);

        // With action 3 and count 4, a 6-point line gives inc true, so index 0 writes points 1 and
        // 5; a 5-point line gives inc false, so it writes points 0 and 4.
        points.set(inc ? index + 1 : index, pos);

        if (index == 0 && VisionPlusActivity.settings.gsFinishAction == 3 && count > 1)
            points.set(inc ? count + 1 : count, pos);

        missionLine.setPoints(points);
    }

    @Override
    public void updateHeadingMarker(Location location, float heading, float gimbalAngle)
    {
        if (map == null)
            return;

        // The aircraft position is stored before validation, but the fit and the home line read it
        // only while aircraftMarker exists.
        aircraftLatLng = new LatLng(location.getLatitude(), location.getLongitude());

        if (VisionTools.isValidLatitude(aircraftLatLng.latitude) && VisionTools.isValidLongitude(aircraftLatLng.longitude))
        {
            if (aircraftMarker == null)
            {
                // The gimbal marker is created only together with the aircraft marker and only
                // when the model check passes; it keeps the default anchor while the aircraft
                // marker is centred.
                if (Litchi.isInspireOrMatriceModel())
                    gimbalMarker = map.addMarker(new MarkerOptions()
                            .draggable(false)
                            .flat(true)
                            .icon(gimbalIcon)
                            .position(aircraftLatLng));

                aircraftMarker = map.addMarker(new MarkerOptions()
                        .draggable(false)
                        .flat(true)
                        .icon(aircraftIcon)
                        .anchor(0.5f, 0.5f)
                        .position(aircraftLatLng));
            }
            else
            {
                if (gimbalMarker != null)
                    gimbalMarker.setPosition(aircraftLatLng);

                aircraftMarker.setPosition(aircraftLatLng);
            }

            // Gimbal rotation is heading plus gimbal angle, so heading 90 and gimbal −30 give 60.
            if (gimbalMarker != null)
                gimbalMarker.setRotation(heading + gimbalAngle);

            aircraftMarker.setRotation(heading);
        }
        else if (aircraftMarker != null)
        {
            if (gimbalMarker != null)
            {
                gimbalMarker.remove();
                gimbalMarker = null;
            }

            aircraftMarker.remove();
            aircraftMarker = null;
        }

        // The green line from aircraft to home is shown only while the setting is on and both
        // markers exist; otherwise any existing line is removed.
        if (VisionPlusActivity.settings.showHomeOrient && homeMarker != null && aircraftMarker != null)
        {
            if (homeLine != null)
            {
                List<LatLng> points = homeLine.getPoints();

                // A two-point line is updated in place, and the early return avoids adding a
                // second line.
                if (points != null && points.size() == 2)
                {
                    points.set(0, aircraftLatLng);
                    points.set(1, homeLatLng);
                    homeLine.setPoints(points);
                    return;
                }
            }

            PolylineOptions options = new PolylineOptions();
            options.color(Color.GREEN);
            options.width(3.0f);
            options.add(aircraftLatLng);
            options.add(homeLatLng);
            homeLine = map.addPolyline(options);
        }
        else if (homeLine != null)
        {
            homeLine.remove();
            homeLine = null;
        }
    }

    @Override
    public MapOverlayItem addCircleAt(MapOverlayItem circleItem, double radius, LatLng pos)
    {
        // Only repositions and resizes an existing circle and never creates one; the same item is
        // returned either way.
        if (map != null && null != circleItem && null != circleItem.getCircle())
        {
            circleItem.getCircle().setRadius(radius);
            circleItem.getCircle().setCenter(pos);
        }
        return circleItem;
    }

    @Override
    public void removeMarker(LitchiMarker marker)
    {
        if (marker != null && marker.getGoogleMarker() != null)
            marker.getGoogleMarker().remove();
    }

    @Override
    public void showLocation(Location loc, boolean closeMapFirst)
    {
        if (map == null)
            return;

        // homeLatLng is updated even when closeMapFirst is true, so fits and the home line use the
        // new point while the marker stays where it was.
        homeLatLng = new LatLng(loc.getLatitude(), loc.getLongitude());

        if (VisionTools.isValidLatitude(homeLatLng.latitude) && VisionTools.isValidLongitude(homeLatLng.longitude))
        {
            // The home marker is created once and is draggable.
            if (homeMarker == null)
            {
                homeMarker = map.addMarker(new MarkerOptions()
                    .draggable(true)
                    .anchor(0.5f, 0.5f)
                    .icon(homeIcon)
                    .position(homeLatLng));
            }
            else if (!closeMapFirst)
                homeMarker.setPosition(homeLatLng);
        }
        else if (homeMarker != null)
        {
            homeMarker.remove();
            homeMarker = null;
        }
    }

    @Override
    public Object getMapObject()
    {
        // Returns the path line itself, or null when there is none.
        return pathLine != null ? pathLine : null;
    }

    @Override
    public List getPoints()
    {
        // Returns the path line's vertices, not the raw screen points held in pathPoints.
        return pathLine == null ? null : pathLine.getPoints();
    }

    @Override
    public void clearMarkers()
    {
        // Removes only the path line; pathPoints keeps its screen points.
        if (map != null && pathLine != null)
        {
            pathLine.remove();
            pathLine = null;
        }
    }

    @Override
    public ArrayList getMarkers()
    {
        // Returns the live list, so callers share this fragment's state.
        return pathPoints;
    }

    @Override
    public void setMarkerDraggable(LitchiMarker marker, boolean draggable)
    {
        // The map marker and its wrapper both record the flag so they stay in agreement.
        marker.getGoogleMarker().setDraggable(draggable);
        marker.setDraggable(draggable);
    }

    @Override
    public void setMarkerIcon(LitchiMarker marker, Bitmap icon)
    {
        // A new descriptor is made from the bitmap on each call.
        marker.getGoogleMarker().setIcon(BitmapDescriptorFactory.fromBitmap(icon));
    }

    @Override
    public MapOverlayItem createCircle(LatLng pos, double radius, int color)
    {
        if (map != null)
        {
            CircleOptions options = new CircleOptions()
                    .center(pos)
                    .strokeColor(color)
                    .radius(radius);

            // Stroke only; the circle is returned wrapped so removeCircle and addCircleAt can
            // reach it later.
            Circle circle = map.addCircle(options);
            return new MapOverlayItem(circle);
        }
        return null;
    }

    @Override
    public void setMissionLine(ArrayList poiList)
    {
        LitchiPolyline poly = addStyledPolyline(poiList, Color.YELLOW, 10);
        if (poly != null)
            missionLine = poly.getGooglePolyline();
    }

    @Override
    public void setVehicleLocation(Location location)
    {
        if (map == null)
            return;

        // The location is stored before validation, but fitToVehicles uses it only while
        // myLocationMarker exists.
        myLocation = location;

        if (VisionTools.isValidLatitude(location.getLatitude()) && VisionTools.isValidLongitude(myLocation.getLongitude()))
        {
            LatLng loc = new LatLng(myLocation.getLatitude(), myLocation.getLongitude());

            if (myLocationMarker == null)
            {
                myLocationMarker = map.addMarker(new MarkerOptions()
                        .draggable(false)
                        .anchor(0.5f, 0.5f)
                        .icon(myLocationIcon)
                        .position(loc));
            }
            else
                myLocationMarker.setPosition(loc);
        }
        else if (myLocationMarker != null)
        {
            myLocationMarker.remove();
            myLocationMarker = null;
        }
    }

    @Override
    public void setWaypoints(ArrayList path)
    {
        if (map == null)
            return;

        // An existing non-empty path is extended: each screen point is converted and appended
        // unless it maps to nothing or repeats the previous vertex.
        if (pathLine != null)
        {
            List<LatLng> points = pathLine.getPoints();

            if (points != null && points.size() > 0)
            {
                LatLng end = points.get(points.size() - 1);

                for (int i = 0; i < path.size(); i++)
                {
                    LatLng point = fromScreenPoint((PointF) path.get(i));

                    if (point != null && !point.equals(end))
                    {
                        points.add(point);
                        end = point;
                    }
                }
                pathLine.setPoints(points);
                // All raw points are appended to pathPoints, including those skipped as duplicates
                // or unmapped.
                pathPoints.addAll(path);
                return;
            }
        }

        // With no usable path line, a new magenta line is drawn from the converted points and
        // pathPoints is reset to this path.
        List<LatLng> points = new ArrayList<LatLng>();

        for (int i = 0; i < path.size(); i++)
        {
            LatLng point = fromScreenPoint((PointF)path.get(i));
            if (point != null)
                points.add(point);
        }

        PolylineOptions options = new PolylineOptions();
        options.color(Color.MAGENTA);
        options.width(10);
        options.addAll(points);
        pathLine = map.addPolyline(options);

        pathPoints.clear();
        pathPoints.addAll(path);
    }

    @Override
    public void setMapReadyListener(VisionPlusActivity.MapReadyListener listener)
    {
        mapReadyListener = listener;
    }

    @Override
    public void setMarkerClickListener(VisionPlusActivity.MarkerClickListener listener)
    {
        markerClickListener = listener;
    }

    @Override
    public void setMarkerDragListener(VisionPlusActivity.MarkerDragListener listener)
    {
        markerDragListener = listener;
    }

    @Override
    public void setMapClickListener(VisionPlusActivity.MapClickListener listener)
    {
        mapClickListener = listener;
    }

    @Override
    public void showPathPoints(ArrayList points)
    {
        // Replaces the list reference outright; the drawn path line does not change.
        pathPoints = points;
    }

    private void showPlayServicesUpdateDialog(int errorCode)
    {
        // One OK button with an empty handler; the last argument is passed as false, and the
        // dialog may be null.
        AppCompatDialog dialog = VisionTools.showAlertDialog(getActivity(),
                getString(R.string.googleplayservices_requires_update_dialog_title),
                getString(R.string.googleplayservices_requires_update_dialog_msg_fmt, "https://www.app-vendor.example/dji-monitors"),
                getString(R.string.btn_dlg_ok),
                null,
                (dialog1, which) -> {},
                null,
                false);

        if (dialog != null)
        {
            // The link in the message text is made tappable and opens the download page.
            TextView messageTextView = dialog.findViewById(android.R.id.message);
            VisionTools.addLinkSpan(messageTextView, "https://www.app-vendor.example/dji-monitors", () -> openDownloadPageFromDialog());
        }
    }

    private void openDownloadPageFromDialog()
    {
        openDownloadPage();
    }

    public void openDownloadPage()
    {
        // Opens the page in whatever app handles ACTION_VIEW for the URI, using this fragment's
        // startActivity.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://www.app-vendor.example/dji-monitors"));
        startActivity(intent);
    }
}

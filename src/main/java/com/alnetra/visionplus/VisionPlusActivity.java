package com.alnetra.visionplus;

import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.alnetra.visionplus.flightcontroller.LitchiFlightController;
import com.alnetra.visionplus.manager.AltitudeManager;
import com.alnetra.visionplus.util.IndexedLinkedHashMap;
import com.google.android.gms.maps.model.LatLng;
import com.mibelio.litchifordji.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;

/**
 * The main (launcher) activity: shows the main screen.
 */
public class VisionPlusActivity extends ComponentActivity {
    /** The app's settings, loaded at start (Litchi.onCreate). */
    public static Settings settings;
    public static int screenWidth;
    public static int screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        instance = this;
        Litchi.getEventBus().register(this);
        if (Litchi.getProduct() != null) {
            onProductConnected(Litchi.getProduct());
        }
    }

    @Override
    protected void onDestroy() {
        Litchi.getEventBus().unregister(this);
        super.onDestroy();
    }

    /** Shows the connected aircraft's model. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductConnected(BaseProduct product) {
        ((TextView) findViewById(R.id.status_tv)).setText(product.getModel().getDisplayName());
        connectFlightController(product);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionRequest(PermissionRequestRunnable request) {
        requestPermissions(new String[] {request.permission}, 0);
    }

    /** Asks the activity for a permission the app lacks. */
    public static class PermissionRequestRunnable {
        public final String permission;

        public PermissionRequestRunnable(String permission) {
            this.permission = permission;
        }
    }

    /** Posted when the camera's capture mode changes. */
    public static class CaptureModeChangedEvent {
    }

    // --- the app's flight controller: waypoint missions, orbit and follow

    /** The running activity, for the flight code that reports back to it. */
    public static VisionPlusActivity instance;
    /** Flies missions on the aircraft; made when the aircraft first connects. */
    public LitchiFlightController flightController;
    /** The phone's altitude for follow, relative to where follow started. */
    public AltitudeManager altitudeManager;
    /** The planned mission: its waypoints by their markers on the map, in flying order. */
    public IndexedLinkedHashMap<LitchiMarker, MissionWaypoint> missionWaypoints = new IndexedLinkedHashMap<>();
    /** Index of the waypoint the next mission starts at, 0 for the first. */
    public int missionStartState;
    /** The point of interest an orbit circles. */
    public LatLng poiLocation;

    /** Hands the aircraft to the flight controller and feeds it the aircraft's state. */
    private void connectFlightController(BaseProduct product) {
        if (!(product instanceof Aircraft)) {
            return;
        }
        if (flightController == null) {
            flightController = new LitchiFlightController();
            altitudeManager = new AltitudeManager();
            altitudeManager.attach(this, flightController);
        }
        Aircraft aircraft = (Aircraft) product;
        flightController.setAircraft(aircraft);
        aircraft.getFlightController().setStateCallback(flightController::onFlightState);
        aircraft.getRemoteController().setHardwareStateCallback(flightController::onRcState);
        aircraft.getGimbal().setStateCallback(flightController::onGimbalState);
    }

    /** Hands the flight controller the aircraft connected now; false while it flies or before one connected. */
    private boolean prepareFlight() {
        if (flightController == null || flightController.isRunning()) {
            return false;
        }
        BaseProduct product = Litchi.getProduct();
        flightController.setAircraft(product instanceof Aircraft ? (Aircraft) product : null);
        return true;
    }

    /** Flies the planned mission from waypoint missionStartState on. */
    public void startMission() {
        if (prepareFlight()) {
            flightController.startWaypointMission(missionWaypoints, missionStartState);
        }
    }

    public boolean isMissionRunning() {
        return flightController != null && flightController.isRunning();
    }

    public void pauseMission() {
        if (flightController != null) {
            flightController.pauseMission();
        }
    }

    public void resumeMission() {
        if (flightController != null) {
            flightController.resumeMission();
        }
    }

    public void stopMission() {
        if (flightController != null) {
            flightController.stopMission();
        }
    }

    /** Orbits the point of interest with the orbit settings, or stops what is flying. */
    public void togglePoiMission() {
        if (isMissionRunning()) {
            stopMission();
        } else if (poiLocation != null && prepareFlight()) {
            Location center = new Location("poi");
            center.setLatitude(poiLocation.latitude);
            center.setLongitude(poiLocation.longitude);
            flightController.startOrbit(center, settings.poiAlt, settings.poiRadius, settings.poiSpeed,
                    settings.poiNavMode, settings.poiIntDir, settings.poiSurrDir, settings.poiGimbalCtrl,
                    settings.poiSubjAltitude);
        }
    }

    /** Follows the phone with the follow settings, or stops what is flying. */
    public void toggleFollow() {
        if (isMissionRunning()) {
            stopMission();
        } else if (prepareFlight()) {
            altitudeManager.saveReferences();
            altitudeManager.startListening();
            flightController.startFollow();
        }
    }

    /** The height the orbit's gimbal aims at, as the pilot turned it with the dial. */
    public void updateTargetHeight(Float height) {
        settings.setPoiSubjAltitude(height);
    }

    /** The phone's location, as the app's location source posts it. */
    @Subscribe
    public void onLocation(Location location) {
        if (flightController != null) {
            flightController.onLocationUpdate(location);
            altitudeManager.updateFromLocation(location);
        }
    }

    /** Shows that a mission started, or how it ended. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLFCEvent(LFCEvent event) {
        TextView status = findViewById(R.id.status_tv);
        if ("started".equals(event.type)) {
            status.setText(R.string.mission_started);
            return;
        }
        altitudeManager.stopListening();
        if (event.code == -2) {
            status.setText(R.string.mission_done);
        } else if (event.code == -1) {
            status.setText(R.string.mission_stopped);
        } else {
            status.setText(getString(R.string.mission_error_fmt, event.code));
        }
    }

    /** Posted by the flight controller: "started", or "ended" with its end code. */
    public static class LFCEvent {
        public final String type;
        public final int code;

        public LFCEvent(String type, int code) {
            this.type = type;
            this.code = code;
        }
    }

    /** A message for the pilot: its kind and number. */
    public static class MessageEvent {
        public final String type;
        public final int code;

        public MessageEvent(String type, int code) {
            this.type = type;
            this.code = code;
        }
    }

    /** Where the flight controller steers the aircraft, in its local frame (debug). */
    public static class TargetPositionEvent {
        public final double x;
        public final double y;
        public final int kind;

        public TargetPositionEvent(double x, double y, int kind) {
            this.x = x;
            this.y = y;
            this.kind = kind;
        }
    }

    /** A value of the flight controller's log, such as its size (debug). */
    public static class LVGLEvent {
        public final String name;
        public final long value;

        public LVGLEvent(String name, long value) {
            this.name = name;
            this.value = value;
        }
    }
}

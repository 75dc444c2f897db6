package com.alnetra.visionplus;

import android.Manifest;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.ViewModelProvider;

import com.alnetra.visionplus.flightcontroller.LitchiFlightController;
import com.alnetra.visionplus.manager.AltitudeManager;
import com.alnetra.visionplus.util.IndexedLinkedHashMap;
import com.alnetra.visionplus.manager.GimbalController;
import com.alnetra.visionplus.manager.HeadingManager;
import com.alnetra.visionplus.manager.LitchiVueServer;
import com.alnetra.visionplus.manager.LocationService;
import com.alnetra.visionplus.manager.MissionLogger;
import com.alnetra.visionplus.manager.PreferenceStore;
import com.alnetra.visionplus.manager.ServerConnection;
import com.alnetra.visionplus.manager.UploadManager;
import com.alnetra.visionplus.manager.VideoManager;
import com.alnetra.visionplus.manager.VueStatus;
import com.alnetra.visionplus.view.CameraSettingsView;
import com.alnetra.visionplus.view.GimbalPitchView;
import com.alnetra.visionplus.view.RadarView;
import com.alnetra.visionplus.view.VideoFeedView;
import com.google.android.gms.maps.model.LatLng;
import com.alnetra.visionplus.manager.FileManager;
import com.alnetra.visionplus.manager.ValueNotifier;
import com.mapbox.geojson.Point;
import com.mibelio.litchifordji.R;
import com.mibelio.litchipilot.media.view.MediaGalleryActivity;
import com.mibelio.litchipilot.ui.activity.FlightChooserActivity;
import com.mibelio.litchipilot.ui.viewmodel.MainViewModel;
import com.mibelio.litchipilot.ui.viewmodel.UIDialogState;
import com.mibelio.litchipilot.data.defs.LCParseFlight;
import com.mibelio.litchipilot.util.Utils;
import com.parse.ParseUser;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.android.OpenCVLoader;

import java.util.function.Consumer;

import dji.common.airlink.ChannelSelectionMode;
import dji.common.airlink.OcuSyncBandwidth;
import dji.common.airlink.OcuSyncFrequencyBand;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.flightassistant.ObstacleActionMode;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.flightcontroller.virtualstick.VerticalControlMode;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.common.gimbal.GimbalMode;
import dji.common.gimbal.GimbalState;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.sdk.airlink.OcuSyncLink;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointAction;
import dji.common.mission.waypoint.WaypointActionType;
import dji.common.mission.waypoint.WaypointTurnMode;
import dji.common.model.LocationCoordinate2D;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightAssistant;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;

/**
 * The main (launcher) activity: shows the main screen.
 */
public class VisionPlusActivity extends InjectableActivity {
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
        // A new main screen has no mode panel open: the map plans waypoints.
        appMode = APP_MODE.WAYPOINT;
        // What the main screen follows of the settings the dialog changes; its map, video and status
        // views join these as they come (below).
        settings.setBatteryVoltageListener(() -> { });
        settings.setSafeAreaListener(() -> { });
        settings.setRefreshListener(() -> { });
        settings.setMapTypeListener(() -> { });
        settings.setHomeOrientListener(() -> { });
        settings.setSecondFeedListener(() -> { });
        settings.setHealthyDronesListener(() -> { });
        createVideoViews();
        Litchi.getEventBus().register(this);
        if (Litchi.getProduct() != null) {
            onProductConnected(Litchi.getProduct());
        }
        initCloud();
        initMedia();
        findViewById(R.id.settings_btn).setOnClickListener(v -> openSettings());
        startServices();
        initMap();
        initModePanels();
        initMissionControls();
    }

    @Override
    protected void onDestroy() {
        stopServices();
        Litchi.getEventBus().unregister(this);
        clearAircraftCallbacks();
        destroyVideoViews();
        super.onDestroy();
    }

    /** The aircraft's state no longer reaches this activity. */
    private void clearAircraftCallbacks() {
        BaseProduct product = Litchi.getProduct();
        if (product == null) {
            return;
        }
        if (product.getGimbal() != null) {
            product.getGimbal().setStateCallback(null);
        }
        if (product.getBattery() != null) {
            product.getBattery().setStateCallback(null);
        }
        if (Litchi.getFlightController() != null) {
            Litchi.getFlightController().setStateCallback(null);
        }
        if (Litchi.getRemoteController() != null) {
            Litchi.getRemoteController().setHardwareStateCallback(null);
        }
    }

    /** Shows the connected aircraft's model. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductConnected(BaseProduct product) {
        ((TextView) findViewById(R.id.status_tv)).setText(product.getModel().getDisplayName());
        connectFlightController(product);
        startVideo(product);
    }

    /** The aircraft is gone: the status says so. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductDisconnected(ProductDisconnectedEvent event) {
        ((TextView) findViewById(R.id.status_tv)).setText(R.string.aircraft_disconnected);
    }

    /** Posted when the aircraft disconnects. */
    public static class ProductDisconnectedEvent {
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
    public int missionStartIndex;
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
        // The flight and gimbal states reach it through onFlightState and onGimbalState.
        aircraft.getRemoteController().setHardwareStateCallback(flightController::onRcState);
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

    /** Flies the planned mission from waypoint missionStartIndex on. */
    public void startMission() {
        if (!waypoints.isEmpty()) {
            planMission();
        }
        if (prepareFlight()) {
            flightController.startWaypointMission(missionWaypoints, missionStartIndex);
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

    /** While a mission flies, its bar pauses or resumes it and stops it. */
    private void initMissionControls() {
        TextView pause = findViewById(R.id.mission_pause_btn);
        pause.setOnClickListener(v -> {
            if (flightController != null && flightController.isPaused()) {
                resumeMission();
            } else {
                pauseMission();
            }
            pause.setText(flightController != null && flightController.isPaused() ? R.string.mission_resume : R.string.mission_pause);
        });
        findViewById(R.id.mission_stop_btn).setOnClickListener(v -> stopMission());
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
            followActive = true;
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
        userLocation = location;
        if (followDebugPanel != null) {
            followDebugPanel.scheduleUpdate();
        }
        if (flightController != null) {
            flightController.onLocationUpdate(location);
            altitudeManager.updateFromLocation(location);
        }
    }

    /** Shows that a mission started, or how it ended. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLFCEvent(LFCEvent event) {
        TextView status = findViewById(R.id.status_tv);
        findViewById(R.id.mission_controls).setVisibility("started".equals(event.type) ? View.VISIBLE : View.GONE);
        if ("started".equals(event.type)) {
            ((TextView) findViewById(R.id.mission_pause_btn)).setText(R.string.mission_pause);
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
    // Cloud: flights, account, licence and app update, through MainViewModel from the graph.
    public MainViewModel mainViewModel;
    // The signed-in user whose data initUserData has set up in this run.
    private String userDataFor;
    // The flight chosen in the flight chooser, until it has become the current one.
    private String chosenFlightId;
    private final ActivityResultLauncher<Intent> flightChooser =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFlightChosen);

    private void initCloud() {
        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        Button flights = new Button(this);
        flights.setId(R.id.flights_btn);
        flights.setText(R.string.flights);
        flights.setOnClickListener(v -> showFlightChooser());
        ((ViewGroup) findViewById(R.id.mode_buttons)).addView(flights);
        FlowLiveDataConversions.asLiveData(mainViewModel.getUiStateFlow()).observe(this, this::showDialogState);
        FlowLiveDataConversions.asLiveData(mainViewModel.getFlightsFlow()).observe(this, this::onCurrentFlight);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After a sign-in (or at the start, when a user is signed in), once per user and run.
        ParseANRSafe.getCurrentUser(this, 5000, (user, timedOut) -> {
            if (user == null) {
                if (!timedOut) userDataFor = null;
            } else if (!user.getObjectId().equals(userDataFor)) {
                userDataFor = user.getObjectId();
                mainViewModel.initUserData(user, false, this);
            }
        });
    }

    /** The flight chooser holds the signed-in user's flights; signed out, it says to sign in. */
    private void showFlightChooser() {
        if (ParseUser.getCurrentUser() == null) {
            showErrorRes(R.string.flights_account_required);
        } else {
            flightChooser.launch(new Intent(this, FlightChooserActivity.class));
        }
    }

    private void onFlightChosen(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            chosenFlightId = result.getData().getStringExtra("FlightId");
            mainViewModel.selectFlight(chosenFlightId);
        }
    }

    /** The flight chosen in the flight chooser is now the current one: its mission comes onto the map. */
    private void onCurrentFlight(LCParseFlight flight) {
        if (flight != null && flight.getLocalID(true).equals(chosenFlightId)) {
            chosenFlightId = null;
            loadMission(mainViewModel.getCurrentFlightPath());
        }
    }

    private void showDialogState(UIDialogState state) {
        if (state.getTemporaryMsg() != null) {
            Toast.makeText(this, state.getTemporaryMsg(), Toast.LENGTH_LONG).show();
            mainViewModel.clearMessage();
        }
        if (state.getShowNewVersionDialog()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.new_version_title, state.getNewVersionInfo().getName()))
                    .setMessage(state.getNewVersionInfo().getChanges())
                    .setPositiveButton(R.string.btn_download, (d, w) -> mainViewModel.downloadAppBuild(this, null))
                    .setNegativeButton(R.string.btn_later, null)
                    .setOnDismissListener(d -> mainViewModel.clearMessage())
                    .show();
        }
    }

    /** The signed-in account has no licence for this device (LicenseChecker's answer). */
    public void showLicenseError() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.license_error_title)
                .setMessage(R.string.license_error_msg)
                .setPositiveButton(R.string.btn_ok, null)
                .show();
    }

    // --- the settings dialog

    /** The mode the main screen is in. */
    public static APP_MODE appMode = APP_MODE.WAYPOINT;
    /** Shows the settings rows of the integrations (the Aeryon account and stream). */
    public static boolean showExtraRows;
    /** The camera's storage in MB as it last reported, -1 while unknown. */
    public static int internalStorageFreeMb = -1;
    public static int internalStorageTotalMb = -1;
    public static int sdCardFreeMb = -1;
    public static int sdCardTotalMb = -1;
    public static boolean compassCalibrationStarted;
    /** The aircraft's state the settings dialog shows, read when the dialog opens. */
    public static GimbalMode currentGimbalMode;
    public ChannelSelectionMode channelSelectionMode;
    public Integer channelNumber;
    public OcuSyncBandwidth ocuSyncBandwidth;
    public OcuSyncFrequencyBand frequencyBand;
    public Integer[] validChannelRange;
    public ObstacleActionMode obstacleActionMode;
    public int avoidanceEnabled;
    public int apasEnabled;
    public int sideFlyForbidden;
    public AeryonClient aeryonClient = new AeryonClient();
    private GenSettingDialogFragment settingsDialog;

    /** Opens the settings dialog and reads the aircraft's state it shows. */
    public void openSettings() {
        if (settingsDialog != null) {
            return;
        }
        settingsDialog = new GenSettingDialogFragment();
        settingsDialog.setDismissListener(dialog -> settingsDialog = null);
        settingsDialog.show(getFragmentManager(), "settings");
        loadAircraftSettings();
    }

    private void loadAircraftSettings() {
        Gimbal gimbal = Litchi.getGimbal();
        if (gimbal != null) {
            gimbal.getMode(value(mode -> currentGimbalMode = mode));
        }
        OcuSyncLink link = Litchi.getOcuSyncLink();
        if (link != null) {
            link.getChannelBandwidth(value(bandwidth -> ocuSyncBandwidth = bandwidth));
            link.getChannelNumber(value(number -> channelNumber = number));
            link.getChannelSelectionMode(value(mode -> {
                channelSelectionMode = mode;
                refreshSettings(GenSettingDialogFragment::refreshChannelIndex);
            }));
            link.getFrequencyBand(value(band -> {
                frequencyBand = band;
                refreshSettings(GenSettingDialogFragment::refreshFrequencyBand);
            }));
            link.getChannelNumberValidRange(value(range -> {
                validChannelRange = range;
                refreshSettings(GenSettingDialogFragment::refreshChannelRange);
            }));
        }
        FlightAssistant assistant = Litchi.getFlightAssistant();
        if (assistant != null) {
            obstacleActionMode = (ObstacleActionMode) KeyManager.getInstance().getValue(
                    FlightControllerKey.createFlightAssistantKey(FlightControllerKey.ACTIVE_OBSTACLE_AVOIDANCE_MODE));
            assistant.getAdvancedPilotAssistanceSystemEnabled(value(enabled -> apasEnabled = enabled ? 1 : 0));
            assistant.getForbidSideFlyEnable(value(forbidden -> sideFlyForbidden = forbidden ? 1 : 0));
            assistant.getCollisionAvoidanceEnabled(value(enabled -> {
                avoidanceEnabled = enabled ? 1 : 0;
                refreshSettings(GenSettingDialogFragment::refreshObstacleAvoidance);
            }));
        }
    }

    /** The dialog's refreshers post to the main thread themselves. */
    private void refreshSettings(Consumer<GenSettingDialogFragment> refresh) {
        GenSettingDialogFragment dialog = settingsDialog;
        if (dialog != null) {
            refresh.accept(dialog);
        }
    }


    // --- Camera settings panel, video, VR, gimbal pitch, radar, live streaming and Vue

    /** Gimbal pitch, yaw (from the aircraft's nose) and heading in degrees, as the gimbal reports. */
    public static float gimbalPitch;
    public static float gimbalYaw;
    public static float gimbalHeading;
    /** Full-scale gimbal stick inputs (GimbalController.setInputs) for tilt and pan. */
    public static float MaxTiltSpeed = 100;
    public static float MaxPanSpeed = 100;
    /** Focal length step of the zoom wheel (WheelAdapter), in mm. */
    public static int focalLengthStep = 1;
    /** Formats of the VR head-up display (VideoManager.updateOsdText). */
    public static String distanceHFormat;
    public static String distanceVFormat;
    public static String speedFormat;
    public static String altitudeFormat;
    public static String signalFormat;
    public static TRACK_STATUS trackStatus;

    public enum APP_MODE {
        WAYPOINT, ORBIT, TRACK, FPV
    }

    public enum TRACK_STATUS {
        RUNNING
    }

    /** The aircraft's heading in degrees, as it reports. */
    public double aircraftHeading;
    /** The aircraft's battery: charge left in percent and full charge capacity in mAh, as it reports. */
    private volatile int batteryPercent;
    private volatile int batteryCapacity;
    /** The aircraft's serial number, as its flight controller gives it. */
    private volatile String aircraftSerial = "";
    /** Virtual sticks on for a VR flight mode; the last command sent. */
    public boolean virtualStickEnabled;
    public FlightControlData virtualStickData;
    public VideoManager videoManager;
    private GimbalController gimbalController;
    private HeadingManager headingManager;
    private CameraSettingsView cameraSettingsView;
    private GimbalPitchView gimbalPitchView;
    private RadarView radarView;
    private ViewGroup.LayoutParams videoContainerSize;
    private final long startTime = SystemClock.elapsedRealtime();

    private void createVideoViews() {
        distanceHFormat = getString(R.string.osd_distance_h);
        distanceVFormat = getString(R.string.osd_distance_v);
        speedFormat = getString(R.string.osd_speed);
        altitudeFormat = getString(R.string.osd_altitude);
        signalFormat = getString(R.string.osd_signal);
        // The video's histogram needs OpenCV's native library; the tracker and H.264 parser are
        // native too and run only where their library loads.
        OpenCVLoader.initDebug();
        boolean noNative;
        try {
            System.loadLibrary("litchi_track");
            noNative = false;
        } catch (UnsatisfiedLinkError e) {
            noNative = true;
        }
        gimbalController = new GimbalController();
        View videoContainer = findViewById(R.id.video_container);
        videoContainerSize = new ViewGroup.LayoutParams(videoContainer.getLayoutParams());
        videoManager = new VideoManager(this, findViewById(R.id.video_container),
                (VideoFeedView) findViewById(R.id.secondary_feed_view), gimbalController, noNative);
        cameraSettingsView = findViewById(R.id.camera_settings_view);
        cameraSettingsView.hide(true);
        cameraSettingsView.registerBus();
        gimbalPitchView = findViewById(R.id.gimbal_pitch_view);
        gimbalPitchView.attachAndShow();
        radarView = findViewById(R.id.radar_view);
        headingManager = new HeadingManager(this, radarView);
        headingManager.start();
        // The video side of the settings: the histogram shows with its setting, the second
        // camera's feed with its own.
        Settings.RefreshListener histogram = () -> findViewById(R.id.histogram_view)
                .setVisibility(settings.histo ? View.VISIBLE : View.GONE);
        histogram.onRefresh();
        settings.setRefreshListener(histogram);
        settings.setSecondFeedListener(videoManager::initSecondaryFeedIfAvailable);
        findViewById(R.id.camera_settings_btn).setOnClickListener(v -> cameraSettingsView.toggleVisibility());
        findViewById(R.id.vr_btn).setOnClickListener(v -> setVrMode(!videoManager.isVrEnabled()));
        findViewById(R.id.live_btn).setOnClickListener(v -> toggleLive());
        findViewById(R.id.vue_btn).setOnClickListener(v -> toggleVue());
        findViewById(R.id.screenshot_btn).setOnClickListener(v -> Litchi.getEventBus().post(
                new ScreenshotEvent("screenshot", "video", System.currentTimeMillis())));
    }

    private void destroyVideoViews() {
        videoManager.teardown(true);
        cameraSettingsView.unregisterBus();
        gimbalPitchView.detachBus();
        headingManager.stop();
    }

    /** Shows the aircraft's video and follows its camera, gimbal and flight. */
    private void startVideo(BaseProduct product) {
        videoManager.setVrMode(videoManager.isVrEnabled());
        product.getGimbal().setStateCallback(this::onGimbalState);
        product.getBattery().setStateCallback(state -> {
            batteryPercent = state.getChargeRemainingInPercent();
            batteryCapacity = state.getFullChargeCapacity();
        });
        FlightController flightController = Litchi.getFlightController();
        if (flightController != null) {
            flightController.setStateCallback(this::onFlightState);
            flightController.getSerialNumber(value(serial -> aircraftSerial = serial));
        }
        readCameraModes();
    }

    /** In VR the video fills the screen. */
    private void setVrMode(boolean vrMode) {
        View videoContainer = findViewById(R.id.video_container);
        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        params.width = vrMode ? ViewGroup.LayoutParams.MATCH_PARENT : videoContainerSize.width;
        params.height = vrMode ? ViewGroup.LayoutParams.MATCH_PARENT : videoContainerSize.height;
        videoContainer.setLayoutParams(params);
        if (vrMode) {
            videoContainer.bringToFront();
        }
        videoManager.setVrMode(vrMode);
    }

    /** Stops the live stream, or asks for its address (the last one given) and starts it. */
    private void toggleLive() {
        if (videoManager.isLiveActive()) {
            videoManager.stopLive(false);
            return;
        }
        EditText address = new EditText(this);
        address.setId(R.id.live_url);
        address.setSingleLine();
        address.setText(settings.lastRtmpUrl);
        new AlertDialog.Builder(this)
                .setTitle(R.string.live_url_title)
                .setView(address)
                .setPositiveButton(R.string.live_start, (dialog, which) -> {
                    settings.setLastRtmpUrl(address.getText().toString().trim());
                    videoManager.liveStopRequested = false;
                    new Thread(() -> videoManager.startDJILive(0, settings.lastRtmpUrl, 0)).start();
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .show();
    }

    private void toggleVue() {
        if (LitchiVueServer.INSTANCE.getStatus() == VueStatus.VUE_READY) {
            LitchiVueServer.INSTANCE.startVue(this);
        } else {
            LitchiVueServer.INSTANCE.stopVue();
        }
    }

    public LatLng getHomeLatLng() {
        FlightController flightController = Litchi.getFlightController();
        if (flightController == null || !flightController.getState().isHomeLocationSet()) {
            return null;
        }
        return new LatLng(flightController.getState().getHomeLocation().getLatitude(),
                flightController.getState().getHomeLocation().getLongitude());
    }

    public LatLng getAircraftLatLng() {
        FlightController flightController = Litchi.getFlightController();
        return flightController == null ? null : new LatLng(flightController.getState().getAircraftLocation().getLatitude(),
                flightController.getState().getAircraftLocation().getLongitude());
    }

    private void onGimbalState(GimbalState state) {
        if (flightController != null) {
            flightController.onGimbalState(state);
        }
        gimbalPitch = state.getAttitudeInDegrees().getPitch();
        gimbalYaw = state.getYawRelativeToAircraftHeading();
        gimbalHeading = VisionTools.normalizeAngle180((float) aircraftHeading + gimbalYaw);
        // The pitch bar's scale: 750 level, 0 straight down.
        Litchi.getEventBus().post(new GimbalPitchEvent((int) ((gimbalPitch / 0.1F + 900.0F) / 1.2F)));
    }

    private void onFlightState(FlightControllerState state) {
        if (flightController != null) {
            flightController.onFlightState(state);
        }
        aircraftHeading = state.getAttitude().yaw;
        LatLng aircraft = new LatLng(state.getAircraftLocation().getLatitude(), state.getAircraftLocation().getLongitude());
        LatLng home = new LatLng(state.getHomeLocation().getLatitude(), state.getHomeLocation().getLongitude());
        // The radar sits at the home point.
        runOnUiThread(() -> radarView.updateFromTelemetry(state.getSatelliteCount(), aircraft.latitude, aircraft.longitude,
                (float) aircraftHeading, home.latitude, home.longitude, home.latitude, home.longitude));
        if (LitchiVueServer.INSTANCE.getStatus() == VueStatus.VUE_CONNECTED) {
            Location droneLocation = new Location("aircraft");
            droneLocation.setLatitude(aircraft.latitude);
            droneLocation.setLongitude(aircraft.longitude);
            Location homeLocation = new Location("home");
            homeLocation.setLatitude(home.latitude);
            homeLocation.setLongitude(home.longitude);
            // No remote controller reading reaches the app here: it goes as 0.
            LitchiVueServer.INSTANCE.sendTelemetry(state.getVelocityX(), state.getVelocityY(), state.getVelocityZ(),
                    state.getFlightMode().value(), state.isFlying() ? 1 : 0, state.getGPSSignalLevel().value(), batteryPercent,
                    0, droneLocation.distanceTo(homeLocation), droneLocation, homeLocation, aircraftHeading,
                    state.areMotorsOn(), (int) ((SystemClock.elapsedRealtime() - startTime) / 1000));
        }
        if (aeryonClient.isSessionReady()) {
            // The client keeps it to one a second. It sends the flying state as "air" or "ground"
            // and the home's third value as the distance to home; the app keeps no gimbal roll.
            float[] toHome = new float[1];
            Location.distanceBetween(aircraft.latitude, aircraft.longitude, home.latitude, home.longitude, toHome);
            aeryonClient.sendTelemetry(batteryPercent, state.getAircraftLocation().getAltitude(), aircraft.latitude,
                    aircraft.longitude, Litchi.getModelCode(true), aircraftSerial, state.isFlying(), home.latitude,
                    home.longitude, toHome[0], batteryCapacity, Math.hypot(state.getVelocityX(), state.getVelocityY()),
                    (int) ((SystemClock.elapsedRealtime() - startTime) / 1000), aircraftHeading,
                    state.getSatelliteCount(), 0, gimbalPitch, gimbalYaw);
        }
    }

    /** Reads the camera's mode and capture mode into the app's camera settings. */
    private void readCameraModes() {
        Camera camera = Litchi.getCurrentCamera();
        if (camera == null) {
            return;
        }
        camera.getMode(value(mode -> {
            Litchi.refreshEvent.updateCameraMode(mode);
            Litchi.getEventBus().post(new VideoManager.CameraModeEvent(mode));
        }));
        if (camera.isFlatCameraModeSupported()) {
            camera.getFlatMode(value(Litchi.refreshEvent::setFlatCameraMode));
        } else {
            camera.getShootPhotoMode(value(Litchi.refreshEvent::setShootPhotoMode));
        }
    }

    private static <T> CommonCallbacks.CompletionCallbackWith<T> value(Consumer<T> consumer) {
        return new CommonCallbacks.CompletionCallbackWith<T>() {
            @Override
            public void onSuccess(T value) {
                consumer.accept(value);
            }

            @Override
            public void onFailure(DJIError error) {
                Log.d("VisionPlusActivity", String.format("read failed: %s", error.getDescription()));
            }
        };
    }

    public void showMessage(String message, int duration, int gravity) {
        runOnUiThread(() -> {
            Toast toast = Toast.makeText(this, message, duration == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            if (gravity != -1) {
                toast.setGravity(gravity, 0, 0);
            }
            toast.show();
        });
    }

    public void showMessageRes(int message, int duration, int gravity) {
        showMessage(getString(message), duration, gravity);
    }

    public void showToast(String message, int duration, int gravity) {
        showMessage(message, duration, gravity);
    }

    public void showError(String message) {
        showMessage(message, 1, -1);
    }

    public void showErrorRes(int message) {
        showError(getString(message));
    }

    public void showErrorMessage(String message) {
        showError(message);
    }

    /** Whether the remote controller can report its custom keys. */
    public boolean hasKeyResponse() {
        return Litchi.getRemoteController() != null;
    }

    /** The unit changed: the waypoint markers and panel show distances in it (none are placed yet). */
    public void refreshWaypointMarkers() {
    }

    public void refreshWaypointPanel() {
    }

    /** No view draws zebras or focus peaking yet; the dialog has saved the setting. */
    public void onZebraSettingChanged() {
    }

    public void onPeakFocusSettingChanged() {
    }

    /** A valid upload token starts a sync when automatic sync is on. */
    public void onHdTokenValidated(boolean valid) {
        if (valid && settings.hdAutoSync) {
            Litchi.getEventBus().post(new ManualSyncRequest(true));
        }
    }

    /** Opens an e-mail to write the feedback in. */
    public void openFeedback() {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_subject_fmt, getString(R.string.app_name), Litchi.getAircraftModelName()));
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            showErrorRes(R.string.feedback_no_mail_app);
        }
    }

    /** Starts the camera's lens calibration and tells how it went. */
    public void startCameraCalibration() {
        Camera camera = Litchi.getCurrentCamera();
        if (camera != null) {
            camera.startCalibration(new CompletionForwarder(this, error -> showMessage(error == null
                    ? getString(R.string.camera_calibration_started) : error.getDescription(), 0, -1), System.currentTimeMillis()));
        }
    }

    /** A result of the aircraft, handed back on the main thread (CompletionForwarder, ErrorRunnable). */
    public interface ActivityCallback {
        void onResult(DJIError error);
    }

    static void onCompletionResult(VisionPlusActivity activity, ActivityCallback callback, long callbackId, DJIError error) {
        activity.runOnUiThread(new ErrorRunnable(callbackId, callback, error));
    }

    static void onCallbackError(long requestTime, ActivityCallback callback, DJIError error) {
        if (error != null) {
            Log.d("VisionPlusActivity", String.format("request of %d failed: %s", requestTime, error.getDescription()));
        }
        if (callback != null) {
            callback.onResult(error);
        }
    }

    /** The portrait switch: the camera turns to the other orientation. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOrientationChanged(OrientationChangedEvent event) {
        Camera camera = Litchi.getCurrentCamera();
        if (camera == null) {
            return;
        }
        SettingsDefinitions.Orientation orientation = Litchi.refreshEvent.orientation == SettingsDefinitions.Orientation.PORTRAIT
                ? SettingsDefinitions.Orientation.LANDSCAPE : SettingsDefinitions.Orientation.PORTRAIT;
        camera.setOrientation(orientation, error -> {
            if (error == null) {
                Litchi.refreshEvent.orientation = orientation;
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCompressionWarning(CompressionWarningEvent event) {
        showErrorRes(R.string.compression_h264_color_warning);
    }

    /** Posted to turn the camera to the other orientation. */
    public static class OrientationChangedEvent {
    }

    /** Posted when H.264 is refused with the camera's colour profile. */
    public static class CompressionWarningEvent {
    }

    /** Asks for the flight logs to be uploaded; automatic ones come from the app, not the user. */
    public static class ManualSyncRequest {
        public interface ManualSyncCallback {
            void onResult(int code, String payload);
        }

        public final boolean automatic;
        public final ManualSyncCallback callback;

        public ManualSyncRequest(boolean automatic) {
            this(automatic, null);
        }

        public ManualSyncRequest(boolean automatic, ManualSyncCallback callback) {
            this.automatic = automatic;
            this.callback = callback;
        }
    }

    public interface TokenTestCallback {
        void onResult(int code);
    }

    /** Asks for the upload token to be tested. */
    public static class TokenTestRequest {
        public final TokenTestCallback callback;

        public TokenTestRequest(TokenTestCallback callback) {
            this.callback = callback;
        }
    }

    /** Asks whether the upload account may start its free trial. */
    public static class TrialTestRequest {
        public final TokenTestCallback callback;

        public TrialTestRequest(TokenTestCallback callback) {
            this.callback = callback;
        }
    }

    /** Asks for the upload account's free trial to start. */
    public static class TrialStartRequest {
        public final TokenTestCallback callback;

        public TrialStartRequest(TokenTestCallback callback) {
            this.callback = callback;
        }
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onCaptureModeChanged(CaptureModeChangedEvent event) {
        readCameraModes();
    }

    /** The panel's icons follow a new photo format. */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onPhotoFormatChanged(PhotoFormatChangedEvent event) {
        Litchi.getEventBus().post(Litchi.refreshEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideSettings(HideSettingsEvent event) {
        cameraSettingsView.hide(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExitVr(ExitVrEvent event) {
        setVrMode(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHeadTracking(HeadTrackingEvent event) {
        if (!settings.vrHeadTracking) {
            gimbalController.stopSpeeds();
        }
    }

    /**
     * Head tracking of the aircraft: 0 off (the gimbal follows the head), 1 the aircraft turns to
     * the head's heading, 2 it turns at a rate set by the head's yaw; 1 and 2 fly by virtual stick.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcheadTrackingMode(AcheadTrackingModeEvent event) {
        settings.vrStepCount = event.mode;
        settings.vrHeadingOffset = (float) aircraftHeading;
        videoManager.resetHeadTracker();
        FlightController flightController = Litchi.getFlightController();
        if (flightController != null) {
            flightController.setYawControlMode(YawControlMode.ANGULAR_VELOCITY);
            flightController.setVerticalControlMode(VerticalControlMode.VELOCITY);
            flightController.setVirtualStickModeEnabled(event.mode > 0,
                    error -> virtualStickEnabled = event.mode > 0 && error == null);
        }
    }

    /** Virtual-stick data of a VR flight mode: a yaw rate, yaw (-1..1) of maxYawRate degrees a second. */
    public FlightControlData buildVirtualStickData(float yaw, int verticalSpeed, float maxYawRate) {
        return new FlightControlData(0, 0, yaw * maxYawRate, verticalSpeed);
    }

    /** The data within the aircraft's virtual-stick limits: yaw 100 degrees a second, climb 4 m/s. */
    public FlightControlData processVirtualStickData(FlightControlData data) {
        return new FlightControlData(data.getPitch(), data.getRoll(), Math.max(-100, Math.min(100, data.getYaw())),
                Math.max(-4, Math.min(4, data.getVerticalThrottle())));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveStreamStarted(LiveStreamStartedEvent event) {
        ((TextView) findViewById(R.id.live_btn)).setText(R.string.live_stop);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveStreamFailed(LiveStreamFailedEvent event) {
        Toast.makeText(this, R.string.live_failed, Toast.LENGTH_LONG).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLiveStreamStopped(LiveStreamStoppedEvent event) {
        ((TextView) findViewById(R.id.live_btn)).setText(R.string.live_start);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVueStatus(LitchiVueServer.StatusNotifier event) {
        ((TextView) findViewById(R.id.vue_btn)).setText(LitchiVueServer.INSTANCE.getStatus() == VueStatus.VUE_READY
                ? R.string.vue_start : R.string.vue_stop);
    }

    public static class CameraSettingsChangingEvent {
    }

    public static class CameraSettingsChangedEvent {
    }

    public static class PhotoFormatChangedEvent {
    }

    public static class UnsupportedColorEvent {
    }

    public static class FocusModeSelectedEvent {
        public final SettingsDefinitions.FocusMode focusMode;

        public FocusModeSelectedEvent(SettingsDefinitions.FocusMode focusMode) {
            this.focusMode = focusMode;
        }
    }

    /** Asks to close the camera settings panel. */
    public static class HideSettingsEvent {
    }

    public static class RefreshCardboardEvent {
    }

    public static class HeadTrackingEvent {
    }

    public static class ExitVrEvent {
    }

    public static class AcheadTrackingModeEvent {
        public final int mode;

        public AcheadTrackingModeEvent(int mode) {
            this.mode = mode;
        }
    }

    /** Gimbal pitch on a 0..750 scale: 750 level, 0 straight down. */
    public static class GimbalPitchEvent {
        public final int pitch;

        public GimbalPitchEvent(int pitch) {
            this.pitch = pitch;
        }
    }

    public static class LiveStreamStartedEvent {
    }

    public static class LiveStreamFailedEvent {
    }

    public static class LiveStreamStoppedEvent {
    }

    /** The first video frame arrived. */
    public static class CameraConnectedEvent {
    }

    /** Asks for a screenshot of the video, written as <prefix>_<label>_<timestamp>.jpg. */
    public static class ScreenshotEvent {
        public final String prefix;
        public final String label;
        public final long timestamp;

        public ScreenshotEvent(String prefix, String label, long timestamp) {
            this.prefix = prefix;
            this.label = label;
            this.timestamp = timestamp;
        }
    }

    /** The video's scale in its view, its ratio type (0 4:3, 1 16:9, 2 3:2), bars and orientation. */
    public static class SurfaceScaleEvent {
        public final float scaleX;
        public final float scaleY;
        public final int videoRatioType;
        public final boolean hasBlackBars;
        public final boolean portrait;

        public SurfaceScaleEvent(float scaleX, float scaleY, int videoRatioType, boolean hasBlackBars, boolean portrait) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.videoRatioType = videoRatioType;
            this.hasBlackBars = hasBlackBars;
            this.portrait = portrait;
        }
    }

    /** The tracked object's corners and centre in the video, the colour of its confidence. */
    public static class TrackingRectangleEvent {
        public PointF topLeft;
        public PointF bottomRight;
        public PointF center;
        public int color;
        public float confidence;
    }

    public static class TrackingStoppedEvent {
    }

    // --- Map and mission planning: the map, the planned mission and its dialogs, missions on file.
    /** How a waypoint's altitude is measured. */
    public enum AltitudeMode { AboveTakeOff }

    /** A point of interest of the planned mission: its altitude (its position is its marker's). */
    public static class WaypointSettings {
        public float altitude;
        public AltitudeMode altitudeMode = AltitudeMode.AboveTakeOff;
    }

    public interface MapClickListener {
        void onMapClicked(LatLng position);
    }

    public interface MarkerClickListener {
        boolean onMarkerClicked(LitchiMarker marker);
    }

    /** state: -1 drag start, 0 dragging, 1 dropped; position null: the marker's own. */
    public interface MarkerDragListener {
        void onMarkerDrag(LitchiMarker marker, int state, LatLng position);
    }

    public interface MapReadyListener {
        void onMapReady();
    }

    /** Finger positions on the freehand overlay, oldest first. */
    public static class OverlayTouchPointsEvent {
        public final ArrayList<PointF> points;

        public OverlayTouchPointsEvent(ArrayList<PointF> points) {
            this.points = points;
        }
    }

    /** The finger left the freehand overlay. */
    public static class OverlayTouchUpEvent {
    }

    /** Opens the account's flights (LoadMissionDialog's link). */
    public static class ShowLoadDialogTask {
    }

    /** Altitude of a new waypoint when there is none before it, in metres above take-off. */
    private static final float DEFAULT_ALTITUDE = 30f;
    /** Tolerance of the freehand path's simplification, in screen pixels. */
    private static final float FREEHAND_TOLERANCE_PX = 20f;

    public static boolean cameraAnimating, cameraSettled, userInteracted;
    public static boolean markerDragDisabled, mapEditDisabled, overlayTouchActive, overlayTouchPaused;
    public static boolean percentDamping;
    /** Of the planned mission, in seconds and metres (refreshMissionStats). */
    public static int totalFlightTime;
    public static double totalDistance;

    public MapController mapController;
    /** Unlocked once the camera first fits home and aircraft. */
    public final ValueNotifier mapLock = new ValueNotifier();
    /** LoadMissionDialog's order: newest first, or by name. */
    public boolean sortByDate = true;
    /** The planned waypoints by their markers, in flying order (indexes from 1). */
    public final IndexedLinkedHashMap<LitchiMarker, WaypointState> waypoints = new IndexedLinkedHashMap<>();
    /** The planned points of interest by their markers (indexes from 1). */
    public final IndexedLinkedHashMap<LitchiMarker, WaypointSettings> pois = new IndexedLinkedHashMap<>();
    /** The pre-flight report's selected waypoint. */
    public int selectedWaypointIndex;
    private final ArrayList<LitchiMarker> headingMarkers = new ArrayList<>();
    private boolean addingPoi;
    private TouchableMapOverlay overlay;
    private DialogFragment openDialog;
    private final Handler mapHandler = new Handler(Looper.getMainLooper());

    private void initMap() {
        mapController = settings.mapEngine == 0 ? new GoogleMapFragment() : new MapboxMapController();
        mapController.initMap(this);
        mapController.setMapReadyListener(this::onMapReady);
        mapController.setMapClickListener(this::onMapClicked);
        mapController.setMarkerClickListener(this::onMarkerClicked);
        mapController.setMarkerDragListener(this::onMarkerDrag);
        getFragmentManager().beginTransaction().add(R.id.map_container, mapController.getMapFragment()).commit();
        mapLock.setLocked(true);
        settings.setPathModeListener(this::refreshRouteLines);
        settings.setMapTypeListener(() -> mapController.setMapType(settings.mapType));
        settings.setSafeAreaListener(() -> mapController.moveCameraTo(getHomeLocation()));
        overlay = new TouchableMapOverlay(this, null);
        ((ViewGroup) findViewById(R.id.main_root)).addView(overlay, 1, new ViewGroup.LayoutParams(-1, -1));
        addModeButton(R.id.mission_btn, R.string.mission_info, waypointTool(v -> showMissionInfo(0, null)));
        addModeButton(R.id.batch_btn, R.string.waypoint_infowindow_title_batch_fmt, waypointTool(v -> showBatchDialog()));
        addModeButton(R.id.poi_btn, R.string.poi, waypointTool(v -> addingPoi = !addingPoi));
        addModeButton(R.id.freehand_btn, R.string.freehand, waypointTool(v -> setFreehand(!overlayTouchActive)));
        addModeButton(R.id.load_btn, R.string.btn_load, v -> showDialog(new LoadMissionDialog()));
        addModeButton(R.id.save_btn, R.string.btn_save, v -> onSaveClicked());
    }

    /** A waypoint tool closes the orbit or track panel: the map plans waypoints again. */
    private View.OnClickListener waypointTool(View.OnClickListener tool) {
        return v -> {
            if (appMode != APP_MODE.WAYPOINT && modePanel != null && modePanel.isAdded()) {
                modePanel.dismiss();
            }
            setAppMode(APP_MODE.WAYPOINT);
            tool.onClick(v);
        };
    }

    private void addModeButton(int id, int text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(listener);
        ((ViewGroup) findViewById(R.id.mode_buttons)).addView(button);
    }

    private void showDialog(DialogFragment dialog) {
        if (openDialog != null) {
            openDialog.dismissAllowingStateLoss();
        }
        openDialog = dialog;
        dialog.show(getFragmentManager(), "p4");
    }

    /** Shows home, aircraft and phone on the map every second and fits the camera to them. */
    private void onMapReady() {
        mapController.setMapType(settings.mapType);
        // The mission of an app that launched this one comes onto the map.
        if (missionSession != null && missionSession.hasSource()) {
            loadMission(missionSession.getInputUri());
        }
        mapHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isDestroyed()) {
                    return;
                }
                Location home = toLocation(getHomeLocation());
                Location aircraft = toLocation(getAircraftLocation());
                mapController.showLocation(home, false);
                mapController.moveCameraTo(getHomeLocation());
                mapController.updateHeadingMarker(aircraft, Litchi.getFlightController() == null ? 0
                        : (float) Litchi.getFlightController().getState().getAttitude().yaw, 0);
                mapController.fitToVehicles(screenWidth, screenHeight, 100);
                mapHandler.postDelayed(this, 1000);
            }
        });
    }

    private static Location toLocation(LatLng position) {
        Location location = new Location("aircraft");
        if (position != null) {
            location.setLatitude(position.latitude);
            location.setLongitude(position.longitude);
        }
        return location;
    }

    /** The aircraft's home point, or null before it has one. */
    public LatLng getHomeLocation() {
        if (Litchi.getFlightController() == null) {
            return null;
        }
        LocationCoordinate2D home = Litchi.getFlightController().getState().getHomeLocation();
        return home == null || !VisionTools.isValidLatitude(home.getLatitude()) || !VisionTools.isValidLongitude(home.getLongitude())
                ? null : new LatLng(home.getLatitude(), home.getLongitude());
    }

    /** Where the aircraft is, or null while it has no position. */
    public LatLng getAircraftLocation() {
        if (Litchi.getFlightController() == null) {
            return null;
        }
        LocationCoordinate3D at = Litchi.getFlightController().getState().getAircraftLocation();
        return at == null || !VisionTools.isValidLatitude(at.getLatitude()) || !VisionTools.isValidLongitude(at.getLongitude())
                ? null : new LatLng(at.getLatitude(), at.getLongitude());
    }

    // --- planning on the map

    private void onMapClicked(LatLng position) {
        if (appMode == APP_MODE.ORBIT && !isEditBlocked(true)) {
            poiLocation = position;
            showPoi();
            return;
        }
        if (appMode != APP_MODE.WAYPOINT || mapEditDisabled || overlayTouchActive || isEditBlocked(true)) {
            return;
        }
        if (addingPoi) {
            WaypointSettings poi = new WaypointSettings();
            poi.altitude = 0;
            pois.put(mapController.addDraggableMarker(position, poiIcon(pois.size() + 1), true), poi);
            addingPoi = false;
        } else {
            addWaypoint(waypoints.size(), new WaypointState(position.latitude, position.longitude));
        }
    }

    /** Puts a new waypoint at that place (0: first) with the one before's altitude and speed. */
    private void addWaypoint(int at, WaypointState state) {
        WaypointState before = at > 0 ? waypoints.getValueByIndex(at) : null;
        state.waypoint.altitude = before != null ? before.waypoint.altitude : DEFAULT_ALTITUDE;
        state.speed = before != null ? before.speed : 0;
        state.curved = true;
        LitchiMarker marker = mapController.addDraggableMarker(positionOf(state), waypointIcon(at + 1), true);
        waypoints.insertAt(at, marker, state);
        refreshMapView();
    }

    private boolean onMarkerClicked(LitchiMarker clicked) {
        Integer index = waypoints.getIndexOfKey(clicked);
        if (index != null) {
            selectMarker(index);
            return true;
        }
        index = pois.getIndexOfKey(clicked);
        if (index != null) {
            showPoiDialog(index);
            return true;
        }
        return false;
    }

    private void onMarkerDrag(LitchiMarker dragged, int state, LatLng position) {
        LitchiMarker marker = keyOf(waypoints, dragged);
        if (marker == null) {
            marker = keyOf(pois, dragged);
        }
        if (marker == null || isEditBlocked(state == -1)) {
            return;
        }
        if (position == null) {
            position = marker.getGoogleMarker().getPosition();
        } else {
            mapController.moveMarker(marker, position);
        }
        WaypointState waypoint = waypoints.get(marker);
        if (waypoint != null) {
            waypoint.waypoint.coordinate = new LocationCoordinate2D(position.latitude, position.longitude);
            if (mapController.getPolyline() != null) {
                mapController.setMarkerLabel(waypoints.getIndexOfKey(marker) - 1, position, waypoints.size());
            }
        }
        if (state == 1) {
            refreshMissionHeadings(false);
            refreshRouteLines();
        }
    }

    private static <V> LitchiMarker keyOf(LinkedHashMap<LitchiMarker, V> map, LitchiMarker marker) {
        for (LitchiMarker key : map.keySet()) {
            if (key.equals(marker)) {
                return key;
            }
        }
        return null;
    }

    private static LatLng positionOf(WaypointState state) {
        return new LatLng(state.waypoint.coordinate.getLatitude(), state.waypoint.coordinate.getLongitude());
    }

    /** Where a marker of either map is. */
    private static LatLng positionOf(LitchiMarker marker) {
        if (marker.getGoogleMarker() != null) {
            return marker.getGoogleMarker().getPosition();
        }
        Point point = (Point) marker.getFeature().geometry();
        return new LatLng(point.latitude(), point.longitude());
    }

    private Bitmap waypointIcon(int number) {
        return VisionTools.drawTextOnResource(R.drawable.waypoint_marker, String.valueOf(number), this, 0.45f, 12);
    }

    private Bitmap poiIcon(int number) {
        return VisionTools.drawTextOnResource(R.drawable.poi_marker, "P" + number, this, 0.45f, 10);
    }

    // --- the freehand path

    private void setFreehand(boolean on) {
        overlayTouchActive = on;
        if (on) {
            overlay.attachListener();
        } else {
            overlay.detachListener();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOverlayTouchPoints(OverlayTouchPointsEvent event) {
        mapController.setWaypoints(event.points);
    }

    /** The drawn path becomes waypoints: simplified, at least gsMinDist apart. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOverlayTouchUp(OverlayTouchUpEvent event) {
        ArrayList path = VisionTools.simplifyPath(new ArrayList(mapController.getMarkers()), FREEHAND_TOLERANCE_PX);
        LatLng last = null;
        for (Object point : path) {
            LatLng position = mapController.fromScreenPoint((PointF) point);
            float[] distance = new float[1];
            if (last != null) {
                Location.distanceBetween(last.latitude, last.longitude, position.latitude, position.longitude, distance);
            }
            if (last == null || distance[0] >= Math.max(settings.gsMinDist, 0.6f)) {
                addWaypoint(waypoints.size(), new WaypointState(position.latitude, position.longitude));
                last = position;
            }
        }
        mapController.clearMarkers();
        mapController.getMarkers().clear();
        setFreehand(false);
    }

    // --- the dialogs' calls

    /** Editing the mission is blocked while it flies; say so when told to. */
    public boolean isEditBlocked(boolean tell) {
        boolean blocked = isMissionRunning();
        if (blocked && tell) {
            showMessageRes(R.string.mission_running_no_edit, 0, -1);
        }
        return blocked;
    }

    /** Opens the marker dialog on waypoint index (from 1); 0 closes it. */
    public void selectMarker(int index) {
        if (index < 1 || index > waypoints.size()) {
            if (openDialog != null) {
                openDialog.dismissAllowingStateLoss();
            }
            return;
        }
        WaypointMarkerDialog dialog = new WaypointMarkerDialog();
        dialog.setWaypointState(waypoints.getValueByIndex(index));
        dialog.setMarkerIndex(index, waypoints.size());
        dialog.setDismissListener(d -> refreshMapView());
        showDialog(dialog);
    }

    public void moveSelection(int step) {
        if (openDialog instanceof WaypointMarkerDialog) {
            selectMarker(((WaypointMarkerDialog) openDialog).markerIndex + step);
        }
    }

    /** Edits all waypoints at once: what the dialog changes, OK applies to each. */
    private void showBatchDialog() {
        if (waypoints.isEmpty()) {
            return;
        }
        WaypointState first = waypoints.getValueByIndex(1);
        WaypointState all = new WaypointState(first.waypoint.coordinate.getLatitude(), first.waypoint.coordinate.getLongitude());
        all.waypoint.altitude = first.waypoint.altitude;
        all.speed = first.speed;
        WaypointMarkerDialog dialog = new WaypointMarkerDialog();
        dialog.setWaypointState(all);
        dialog.setMarkerIndex(-1, waypoints.size());
        dialog.setDismissListener(d -> applyBatch((WaypointMarkerDialog) d));
        showDialog(dialog);
    }

    private void applyBatch(WaypointMarkerDialog dialog) {
        if (!dialog.confirmed) {
            return;
        }
        Waypoint all = dialog.waypointState.waypoint;
        int index = 0;
        for (WaypointState state : waypoints.values()) {
            index++;
            if (dialog.altitudeChanged) {
                state.waypoint.altitude = all.altitude;
                state.altitudeMode = dialog.waypointState.altitudeMode;
            }
            if (dialog.speedChanged) {
                state.speed = dialog.waypointState.speed;
            }
            if (dialog.headingChanged) {
                state.waypoint.heading = all.heading;
                state.poi = null;
                state.curved = true;
            }
            if (dialog.turnDirChanged) {
                state.waypoint.turnMode = all.turnMode;
            }
            if (dialog.photoIntervalChanged) {
                state.waypoint.shootPhotoTimeInterval = all.shootPhotoTimeInterval;
                state.waypoint.shootPhotoDistanceInterval = all.shootPhotoDistanceInterval;
                state.customPhotoInterval = dialog.waypointState.customPhotoInterval;
            }
            if (dialog.gimbalCtrlChanged) {
                state.gimbalMode = dialog.waypointState.gimbalMode;
                state.gimbalPitch = dialog.waypointState.gimbalPitch;
            }
            if (dialog.focusNumChanged) {
                state.poi = dialog.waypointState.poi;
                state.curved = dialog.waypointState.curved;
            }
            if (dialog.dampingChanged && index > 1 && index < waypoints.size()) {
                state.waypoint.cornerRadiusInMeters = Math.max(0.2f, getMaxCornerRadius(index) * dialog.dampingValue / 100f);
            }
            if (dialog.actionsChanged) {
                state.waypoint.removeAllAction();
                for (WaypointAction action : all.waypointActions) {
                    state.waypoint.addAction(new WaypointAction(action.actionType, action.actionParam));
                }
                state.waypoint.actionRepeatTimes = all.actionRepeatTimes;
            }
        }
        refreshMissionHeadings(false);
        refreshMapView();
    }

    public LinkedHashMap<LitchiMarker, WaypointSettings> getWaypointSettingsMap() {
        return pois;
    }

    /** Heading from the waypoint to the point of interest, -180..180 degrees. */
    public int computeHeading(WaypointState state, WaypointSettings poi) {
        LatLng at = positionOf(keyOf(pois, poi));
        float[] results = new float[2];
        Location.distanceBetween(state.waypoint.coordinate.getLatitude(), state.waypoint.coordinate.getLongitude(),
                at.latitude, at.longitude, results);
        return Math.round(results[1]);
    }

    private static LitchiMarker keyOf(LinkedHashMap<LitchiMarker, WaypointSettings> map, WaypointSettings value) {
        for (Map.Entry<LitchiMarker, WaypointSettings> entry : map.entrySet()) {
            if (entry.getValue() == value) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** Gimbal mode 1 (focus POI): the pitch that looks from the waypoint at its point of interest. */
    public void refreshGimbalState(WaypointState state) {
        if (state.gimbalMode != 1 || state.poi == null || keyOf(pois, state.poi) == null) {
            return;
        }
        LatLng at = positionOf(keyOf(pois, state.poi));
        float[] results = new float[1];
        Location.distanceBetween(state.waypoint.coordinate.getLatitude(), state.waypoint.coordinate.getLongitude(),
                at.latitude, at.longitude, results);
        double pitch = Math.toDegrees(Math.atan2(state.poi.altitude - state.waypoint.altitude, results[0]));
        state.gimbalPitch = (int) Math.round(Math.max(-90, Math.min(30, pitch)));
    }

    /** The largest curve an inner waypoint (index from 1) can have: half its shorter leg. */
    public int getMaxCornerRadius(int index) {
        WaypointState state = waypoints.getValueByIndex(index);
        double shortest = Double.MAX_VALUE;
        for (int other : new int[] {index - 1, index + 1}) {
            WaypointState next = waypoints.getValueByIndex(other);
            if (next != null) {
                float[] results = new float[1];
                Location.distanceBetween(state.waypoint.coordinate.getLatitude(), state.waypoint.coordinate.getLongitude(),
                        next.waypoint.coordinate.getLatitude(), next.waypoint.coordinate.getLongitude(), results);
                shortest = Math.min(shortest, results[0] / 2);
            }
        }
        return shortest == Double.MAX_VALUE ? 0 : (int) shortest;
    }

    /** Turns the heading mark of the waypoint (index from 0). */
    public void onHeadingChanged(int index, int heading) {
        if (index >= 0 && index < headingMarkers.size()) {
            mapController.rotateMarker(headingMarkers.get(index), heading, 0);
        }
    }

    public int getWaypointCount() {
        return waypoints.size();
    }

    /** The coordinates typed into the marker dialog: the marker follows. */
    public void updateMarker(int index, WaypointState state) {
        LitchiMarker marker = (LitchiMarker) waypoints.getKeyByIndex(index);
        if (marker != null) {
            mapController.moveMarker(marker, positionOf(state));
            refreshMissionHeadings(false);
            refreshRouteLines();
        }
    }

    public void deleteMarker(int index) {
        LitchiMarker marker = (LitchiMarker) waypoints.getKeyByIndex(index);
        if (marker != null) {
            mapController.removeMarker(marker);
            waypoints.remove(marker);
        }
    }

    /** A new waypoint halfway to the next one, with this one's settings. */
    public void insertMarker(int index, WaypointState state) {
        WaypointState next = waypoints.getValueByIndex(index + 1);
        if (next == null) {
            return;
        }
        WaypointState added = new WaypointState((state.waypoint.coordinate.getLatitude() + next.waypoint.coordinate.getLatitude()) / 2,
                (state.waypoint.coordinate.getLongitude() + next.waypoint.coordinate.getLongitude()) / 2);
        addWaypoint(index, added);
    }

    public void refreshDamping(int index) {
        refreshRouteLines();
    }

    public void refreshMarkerAltitude(int index) {
        refreshMissionStats();
    }

    public void applyMarkerState(int index, WaypointState state) {
        refreshGimbalState(state);
    }

    /** The waypoint's altitude changed: its heading and gimbal follow its point of interest again. */
    public void onMarkerSelected(LitchiMarker marker) {
        WaypointState state = waypoints.get(marker);
        if (state != null) {
            refreshGimbalState(state);
            refreshMissionStats();
        }
    }

    /** A point of interest changed: the waypoints that face it follow. */
    public void refreshMarker(LitchiMarker marker) {
        for (WaypointState state : waypoints.values()) {
            refreshGimbalState(state);
        }
    }

    /** Deletes a point of interest; the waypoints that faced it keep their heading. */
    public void removeMarker(LitchiMarker marker) {
        WaypointSettings poi = pois.remove(marker);
        mapController.removeMarker(marker);
        for (WaypointState state : waypoints.values()) {
            if (state.poi == poi) {
                state.poi = null;
                state.curved = true;
            }
        }
        refreshMapView();
    }

    public void selectAdjacentPoi(int step) {
        if (openDialog instanceof WaypointPoiDialog) {
            showPoiDialog(((WaypointPoiDialog) openDialog).poiIndex + step);
        }
    }

    private void showPoiDialog(int index) {
        if (index < 1 || index > pois.size()) {
            return;
        }
        WaypointPoiDialog dialog = new WaypointPoiDialog();
        dialog.setup((LitchiMarker) pois.getKeyByIndex(index), pois.getValueByIndex(index), index, pois.size());
        showDialog(dialog);
    }

    public void refreshWaypointsUi() {
        refreshMissionStats();
    }

    /** Numbers the markers again in flying order and redraws the line. */
    public void refreshMarkerPanel() {
        int number = 0;
        for (LitchiMarker marker : waypoints.keySet()) {
            mapController.setMarkerIcon(marker, waypointIcon(++number));
        }
        number = 0;
        for (LitchiMarker marker : pois.keySet()) {
            mapController.setMarkerIcon(marker, poiIcon(++number));
        }
    }

    /** Redraws the mission line; with finish action "back to 1" it closes the loop. */
    public void refreshRouteLines() {
        mapController.clearMap();
        ArrayList<LatLng> line = new ArrayList<>();
        for (WaypointState state : waypoints.values()) {
            line.add(positionOf(state));
        }
        if (settings.gsFinishAction == 3 && line.size() > 1) {
            line.add(line.get(0));
        }
        if (!line.isEmpty()) {
            mapController.setMissionLine(line);
        }
    }

    public void refreshMapView() {
        refreshMarkerPanel();
        refreshMissionHeadings(false);
        refreshRouteLines();
        refreshMissionStats();
    }

    public void setSelectionEnabled(boolean enabled) {
        selectedWaypointIndex = enabled ? selectedWaypointIndex : 0;
    }

    /** Opens the mission settings (mode 0) or the pre-flight report (mode 1). */
    public void showMissionInfo(int mode, WaypointState first) {
        WaypointMissionInfoDialog dialog = new WaypointMissionInfoDialog();
        dialog.setMode(mode);
        dialog.setWaypoints(waypoints);
        dialog.setFlightName(mainViewModel.getCurrentFlightName());
        dialog.setBatteryAndSatellites(batteryPercent, Litchi.getFlightController() == null ? 0
                : Litchi.getFlightController().getState().getSatelliteCount());
        showDialog(dialog);
    }

    /** Waypoints facing a point of interest turn to it; custom headings show as marks. */
    public void refreshMissionHeadings(boolean unused) {
        for (LitchiMarker marker : headingMarkers) {
            mapController.removeMarker(marker);
        }
        headingMarkers.clear();
        for (WaypointState state : waypoints.values()) {
            if (state.poi != null && !state.curved && keyOf(pois, state.poi) != null) {
                state.waypoint.heading = computeHeading(state, state.poi);
            }
            if (settings.gsHeadingMode == 3) {
                headingMarkers.add(mapController.addMarkerWithRotation(positionOf(state), state.waypoint.heading));
            }
        }
    }

    public void refreshFinishAction() {
        refreshRouteLines();
    }

    /** Length of the mission and its flight time at the waypoints' speeds (or the cruising speed). */
    public void refreshMissionStats() {
        double distance = 0;
        double time = 0;
        WaypointState last = null;
        for (WaypointState state : waypoints.values()) {
            if (last != null) {
                float[] results = new float[2];
                VisionTools.distance3d(positionOf(last), last.waypoint.altitude, positionOf(state), state.waypoint.altitude, results);
                distance += results[0];
                float speed = last.speed > 0 ? last.speed : settings.gsHorizontalSpeed;
                time += results[0] / Math.max(0.1f, Math.abs(speed));
            }
            last = state;
        }
        totalDistance = distance;
        totalFlightTime = (int) Math.round(time);
    }

    /**
     * Keeps the cruising speed for the mission; the flight controller reads it when a mission
     * starts and has no way to change a running mission's speed.
     */
    public void sendMissionSpeed(float speed) {
        settings.setGsHorizontalSpeed(speed);
    }

    /** The planned waypoints as the flight controller flies them. */
    private void planMission() {
        missionWaypoints.clear();
        for (Map.Entry<LitchiMarker, WaypointState> entry : waypoints.entrySet()) {
            WaypointState state = entry.getValue();
            LitchiMarker poiMarker = state.poi == null ? null : keyOf(pois, state.poi);
            state.waypoint.gimbalPitch = state.gimbalPitch;
            missionWaypoints.put(entry.getKey(), new MissionWaypoint(state.waypoint,
                    poiMarker == null ? null : new MissionWaypoint.Poi(positionOf(poiMarker), state.poi.altitude),
                    state.speed, state.gimbalMode));
        }
    }

    // --- missions and points of interest on file

    /** "lchm": a mission file, as the flight chooser imports it. */
    private static final int MISSION_HEADER = 0x6C63686D;
    private static final int MISSION_LOCATION_OFFSET = 64;

    /**
     * Save: the plan goes into the current flight; without one (or in orbit mode) it is saved
     * under a name the user gives, a new flight (or the orbit's centre) that the name doesn't
     * already stand for. Signed out, only the named mission file is written.
     */
    private void onSaveClicked() {
        boolean mission = appMode == APP_MODE.WAYPOINT;
        if (mission && mainViewModel.getCurrentFlight() != null) {
            mainViewModel.saveWaypointData(missionBytes());
            return;
        }
        if (!mission && poiLocation == null) {
            showErrorRes(R.string.orbit_no_centre);
            return;
        }
        AlertDialog dialog = Utils.INSTANCE.showImmersiveDialog(new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.dialog_flight_save_title)
                .setView(R.layout.dialog_flight_name)
                .setPositiveButton(R.string.btn_save, null)
                .setNegativeButton(R.string.btn_cancel, null));
        TextInputLayout input = dialog.findViewById(R.id.flight_name_input);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = input.getEditText().getText().toString().trim();
            if (name.isEmpty()) {
                return;
            }
            if (mission && mainViewModel.existsFlight(name)) {
                input.setError(getString(R.string.error_name_already_exists));
                return;
            }
            File file = save(name);
            if (mission && ParseUser.getCurrentUser() != null) {
                try {
                    mainViewModel.saveNewFlight(name, Files.readAllBytes(file.toPath()));
                } catch (IOException e) {
                    showError(e.getMessage());
                }
            }
            dialog.dismiss();
        });
    }

    /** The planned mission in the app's mission format. */
    private byte[] missionBytes() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            writeMission(out);
        } catch (IOException e) {
            showError(e.getMessage());
        }
        return bytes.toByteArray();
    }

    /** Saves the planned mission (in waypoint mode) or the orbit's point of interest under that name. */
    public File save(String name) {
        File file = new File(FileManager.INSTANCE.getExternalDir(appMode == APP_MODE.WAYPOINT ? "missions" : "pois"), name);
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            if (appMode == APP_MODE.WAYPOINT) {
                writeMission(out);
            } else {
                out.writeDouble(poiLocation.latitude);
                out.writeDouble(poiLocation.longitude);
                out.writeFloat(settings.poiAlt);
                out.writeFloat(settings.poiRadius);
            }
        } catch (IOException e) {
            showError(e.getMessage());
        }
        return file;
    }

    private void writeMission(DataOutputStream out) throws IOException {
        out.writeInt(MISSION_HEADER);
        out.writeInt(settings.gsHeadingMode);
        out.writeInt(settings.gsPathMode);
        out.writeInt(settings.gsFinishAction);
        out.writeInt(settings.gsDefGimbalCtrl);
        out.writeInt(settings.gsDefRotDir);
        out.writeBoolean(settings.gsAutoGimbal);
        out.writeFloat(settings.gsHorizontalSpeed);
        out.writeFloat(settings.gsRcSpeed);
        out.writeFloat(settings.gsPhotoTimeInterval);
        out.writeFloat(settings.gsPhotoDistInterval);
        out.writeFloat(settings.gsDefaultCurveSize);
        // The plan's location (its first waypoint) at offset 64, where a flight's location is read
        // (LCParseFlight); the bytes before it are reserved.
        out.write(new byte[MISSION_LOCATION_OFFSET - out.size()]);
        WaypointState first = waypoints.isEmpty() ? null : waypoints.values().iterator().next();
        out.writeDouble(first == null ? 0 : first.waypoint.coordinate.getLatitude());
        out.writeDouble(first == null ? 0 : first.waypoint.coordinate.getLongitude());
        out.writeInt(pois.size());
        ArrayList<WaypointSettings> poiList = new ArrayList<>(pois.values());
        for (Map.Entry<LitchiMarker, WaypointSettings> entry : pois.entrySet()) {
            LatLng at = positionOf(entry.getKey());
            out.writeDouble(at.latitude);
            out.writeDouble(at.longitude);
            out.writeFloat(entry.getValue().altitude);
        }
        out.writeInt(waypoints.size());
        for (WaypointState state : waypoints.values()) {
            Waypoint waypoint = state.waypoint;
            out.writeDouble(waypoint.coordinate.getLatitude());
            out.writeDouble(waypoint.coordinate.getLongitude());
            out.writeFloat(waypoint.altitude);
            out.writeInt(waypoint.heading);
            out.writeFloat(waypoint.cornerRadiusInMeters);
            out.writeBoolean(waypoint.turnMode == WaypointTurnMode.COUNTER_CLOCKWISE);
            out.writeFloat(waypoint.shootPhotoTimeInterval);
            out.writeFloat(waypoint.shootPhotoDistanceInterval);
            out.writeInt(waypoint.actionRepeatTimes);
            out.writeInt(waypoint.waypointActions.size());
            for (WaypointAction action : waypoint.waypointActions) {
                out.writeInt(action.actionType.value());
                out.writeInt(action.actionParam);
            }
            out.writeFloat(state.speed);
            out.writeInt(state.gimbalMode);
            out.writeInt(state.gimbalPitch);
            out.writeBoolean(state.curved);
            out.writeBoolean(state.customPhotoInterval);
            out.writeInt(poiList.indexOf(state.poi));
        }
    }

    /**
     * Replaces the planned mission with the one in the file (LoadMissionDialog, waypoint mode);
     * a file other than the current flight's closes that flight.
     */
    public void loadMission(String path) {
        if (!path.equals(mainViewModel.getCurrentFlightPath())) {
            mainViewModel.closeFlight();
        }
        loadMission(Uri.fromFile(new File(path)));
    }

    /** Replaces the planned mission with the one the Uri gives. */
    private void loadMission(Uri mission) {
        try (DataInputStream in = new DataInputStream(getContentResolver().openInputStream(mission))) {
            if (in.readInt() != MISSION_HEADER) {
                throw new IOException(getString(R.string.dialog_flight_import_error_invalid_file_msg));
            }
            clearMission();
            settings.setGsHeadingMode(in.readInt());
            settings.setGsPathMode(in.readInt());
            settings.setGsFinishAction(in.readInt());
            settings.setGsDefGimbalCtrl(in.readInt());
            settings.setGsRotDir(in.readInt());
            settings.setGsAutoGimbal(in.readBoolean());
            settings.setGsHorizontalSpeed(in.readFloat());
            settings.setGsRcSpeed(in.readFloat());
            settings.setGsPhotoTimeInterval(in.readFloat());
            settings.setGsPhotoDistInterval(in.readFloat());
            settings.setGsDefaultCurveSize(in.readFloat());
            // The settings take 45 bytes; then the reserved bytes and the plan's location, which
            // the waypoints give again.
            in.skipBytes(MISSION_LOCATION_OFFSET - 45 + 16);
            ArrayList<WaypointSettings> poiList = new ArrayList<>();
            for (int i = in.readInt(); i > 0; i--) {
                LatLng at = new LatLng(in.readDouble(), in.readDouble());
                WaypointSettings poi = new WaypointSettings();
                poi.altitude = in.readFloat();
                poiList.add(poi);
                pois.put(mapController.addDraggableMarker(at, poiIcon(poiList.size()), true), poi);
            }
            for (int i = in.readInt(); i > 0; i--) {
                WaypointState state = new WaypointState(in.readDouble(), in.readDouble());
                Waypoint waypoint = state.waypoint;
                waypoint.altitude = in.readFloat();
                waypoint.heading = in.readInt();
                waypoint.cornerRadiusInMeters = in.readFloat();
                waypoint.turnMode = in.readBoolean() ? WaypointTurnMode.COUNTER_CLOCKWISE : WaypointTurnMode.CLOCKWISE;
                waypoint.shootPhotoTimeInterval = in.readFloat();
                waypoint.shootPhotoDistanceInterval = in.readFloat();
                waypoint.actionRepeatTimes = in.readInt();
                for (int a = in.readInt(); a > 0; a--) {
                    waypoint.addAction(new WaypointAction(WaypointActionType.find(in.readInt()), in.readInt()));
                }
                state.speed = in.readFloat();
                state.gimbalMode = in.readInt();
                state.gimbalPitch = in.readInt();
                state.curved = in.readBoolean();
                state.customPhotoInterval = in.readBoolean();
                int poi = in.readInt();
                state.poi = poi < 0 ? null : poiList.get(poi);
                waypoints.put(mapController.addDraggableMarker(positionOf(state), waypointIcon(waypoints.size() + 1), true), state);
            }
        } catch (IOException e) {
            showError(e.getMessage());
        }
        refreshMapView();
        if (openDialog instanceof LoadMissionDialog) {
            openDialog.dismiss();
        }
    }

    /** Takes the orbit's point of interest from the file (LoadMissionDialog, other modes). */
    public void loadPoi(String path) {
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            poiLocation = new LatLng(in.readDouble(), in.readDouble());
            settings.setPoiAlt(in.readFloat());
            settings.setPoiRadius(in.readFloat());
            if (modePanel instanceof OrbitDialogFragment && modePanel.isAdded()) {
                ((OrbitDialogFragment) modePanel).setRadiusAndAltitude(settings.poiRadius, settings.poiAlt);
            }
            showPoi();
        } catch (IOException e) {
            showError(e.getMessage());
        }
        if (openDialog instanceof LoadMissionDialog) {
            openDialog.dismiss();
        }
    }

    private void clearMission() {
        for (LitchiMarker marker : waypoints.keySet()) {
            mapController.removeMarker(marker);
        }
        for (LitchiMarker marker : pois.keySet()) {
            mapController.removeMarker(marker);
        }
        waypoints.clear();
        pois.clear();
        refreshMapView();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowLoadDialog(ShowLoadDialogTask task) {
        showFlightChooser();
    }

    // --- the gallery of the aircraft's photos and videos

    /** A button opens the gallery; it hands over the camera mode to go back to when it closes. */
    private void initMedia() {
        Button media = new Button(this);
        media.setId(R.id.media_btn);
        media.setText(R.string.media_gallery_title);
        media.setOnClickListener(v -> startActivity(new Intent(this, MediaGalleryActivity.class)
                .putExtra("camMode", Litchi.refreshEvent.getCameraMode().value())));
        ((ViewGroup) findViewById(R.id.mode_buttons)).addView(media);
    }

    // --- services: log upload, phone location, location relay, external launch

    private UploadManager uploadManager;
    private LocationService locationService;
    private volatile Location userLocation;
    ServerConnection serverConnection;
    /** The relay link: 0 not connected, 1 connecting, 2 paired, 3 waiting for the PIN's entry. */
    public int followConnectionState;
    /** The session of an app that launched this one for a result, with where to log it. */
    private MissionLogger missionSession;

    private void startServices() {
        uploadManager = new UploadManager(this);
        locationService = new LocationService(this);
        locationService.startUpdates(appMode);
        Intent launch = getIntent();
        ComponentName caller = getCallingActivity();
        Uri output = launch.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (caller != null && output != null) {
            missionSession = new MissionLogger(this, launch.getData(), output, launch.getStringExtra(Intent.EXTRA_TITLE),
                    caller.getPackageName(), caller.getClassName(), launch.getIntExtra("optionPrimary", -1),
                    launch.getIntExtra("optionSecondary", -1), launch.getIntExtra("optionTertiary", -1),
                    launch.getIntExtra("metricIndex", -1), launch.getIntExtra("heightIndex", -1),
                    launch.getIntExtra("optionQuaternary", -1));
            missionSession.start(System.currentTimeMillis());
        }
    }

    private void stopServices() {
        disconnectFollowDevice();
        locationService.stopLocationUpdates();
        locationService.stopBusListening();
        uploadManager.unregisterFromBus();
        if (missionSession != null) {
            missionSession.close();
            startActivity(missionSession.createEndIntent());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions.length > 0 && Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0])
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            locationService.startLocationUpdates(appMode, false);
        }
    }

    /** The last phone location; with maxAgeMs >= 0, only one at most that old. */
    public Location getUserLocation(int maxAgeMs) {
        if (userLocation != null && maxAgeMs >= 0
                && SystemClock.elapsedRealtimeNanos() - userLocation.getElapsedRealtimeNanos() > maxAgeMs * 1000000L) {
            return null;
        }
        return userLocation;
    }

    /** Opens the relay link that pairs this app with a phone by PIN. */
    public void connectFollowDevice() {
        disconnectFollowDevice();
        serverConnection = new ServerConnection(getUserLocation(-1));
        serverConnection.start();
    }

    public void disconnectFollowDevice() {
        if (serverConnection != null) {
            serverConnection.shutdown();
            serverConnection = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectRequest(ConnectRequest request) {
        followConnectionState = request.state;
        // Focus and follow aim at the same paired device.
        focusConnectionState = request.state;
        // While paired, the phone's location is the paired device's, as the relay passes it on
        // (location source 3); otherwise it comes from the source the settings give.
        int provider = request.state == 2 ? 3 : PreferenceStore.getInt2(this, "gps-provider-v3", 2);
        if (settings.gpsProvider != provider) {
            settings.gpsProvider = provider;
            locationService.startLocationUpdates(appMode, false);
        }
        if (modePanel instanceof FocusDialog) {
            ((FocusDialog) modePanel).updateConnectionStatus();
        } else if (modePanel instanceof FollowDialog) {
            ((FollowDialog) modePanel).refreshConnection();
        }
    }

    /** The relay link's state (see followConnectionState), posted by its controls and by the link. */
    public static class ConnectRequest {
        public final int state;

        public ConnectRequest(int state) {
            this.state = state;
        }
    }

    /** Average ping to the relay in ms, 0 unknown, -1 when the link closed. */
    public static class PingResultEvent {
        public final int ms;

        public PingResultEvent(int ms) {
            this.ms = ms;
        }
    }

    // --- The mode panels (orbit, panorama, track, focus, follow), opened from the mode buttons,
    // and the modes they start and stop.

    public enum PANO_STATUS { READY, RUNNING }

    public enum FOCUS_STATUS { READY, RUNNING }

    public static PANO_STATUS panoStatus = PANO_STATUS.READY;
    public static FOCUS_STATUS focusStatus = FOCUS_STATUS.READY;
    /** The link to the other device that focus and follow can aim at: 0 none, 1 connecting, 2 paired, 3 authenticating. */
    public int focusConnectionState;
    /** The panel shown now, if any. */
    private DialogFragment modePanel;

    private void initModePanels() {
        addModeButton(R.id.orbit_btn, R.string.mode_orbit, () -> {
            OrbitDialogFragment panel = new OrbitDialogFragment();
            panel.setDismissListener(closed -> setAppMode(APP_MODE.WAYPOINT));
            return panel;
        });
        addModeButton(R.id.pano_btn, R.string.mode_pano, PanoDialogFragment::new);
        addModeButton(R.id.track_btn, R.string.mode_track, () -> {
            TrackDialogFragment panel = new TrackDialogFragment();
            panel.setDismissListener(closed -> setAppMode(APP_MODE.WAYPOINT));
            return panel;
        });
        addModeButton(R.id.focus_btn, R.string.mode_focus, FocusDialog::new);
        addModeButton(R.id.follow_btn, R.string.mode_follow, this::newFollowPanel);
    }

    private DialogFragment newFollowPanel() {
        FollowDialog panel = new FollowDialog();
        panel.setManager(altitudeManager);
        if (VisionTools.isDebugBuild() && followDebugPanel == null && altitudeManager != null) {
            ViewGroup root = findViewById(R.id.main_root);
            getLayoutInflater().inflate(R.layout.follow_debug, root);
            followDebugPanel = new FollowDebugPanel(this, (ScrollView) root.getChildAt(root.getChildCount() - 1), altitudeManager);
        }
        return panel;
    }

    private void addModeButton(int id, int text, java.util.function.Supplier<DialogFragment> panel) {
        Button button = new Button(this);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(v -> showModePanel(panel.get()));
        ((ViewGroup) findViewById(R.id.mode_buttons)).addView(button);
    }

    private void showModePanel(DialogFragment panel) {
        if (modePanel != null && modePanel.isAdded()) {
            modePanel.dismiss();
        }
        modePanel = panel;
        setAppMode(panel instanceof OrbitDialogFragment ? APP_MODE.ORBIT
                : panel instanceof TrackDialogFragment ? APP_MODE.TRACK : APP_MODE.WAYPOINT);
        panel.show(getFragmentManager(), "mode_panel");
        getFragmentManager().executePendingTransactions();
        // The map beside the panel still takes taps (the orbit's centre is set there).
        panel.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    }

    /** The main screen's mode; the phone's location updates come at its rate. */
    private void setAppMode(APP_MODE mode) {
        if (appMode != mode) {
            appMode = mode;
            locationService.startLocationUpdates(mode, false);
        }
    }

    /** Shows a message from the app's strings; duration is Toast's (0 short, 1 long); level 0 is information. */
    public void showMessage(int resId, int level, int duration) {
        showMessageRes(resId, duration, -1);
    }

    public void showError(int resId) {
        showErrorRes(resId);
    }

    // --- orbit

    /** The orbit's centre on the map and its circle. */
    private LitchiMarker poiMarker;
    private MapOverlayItem poiCircle;

    /** The orbit panel's radius: the map's orbit circle shows it. */
    public void onOrbitRadiusChanged(float radius) {
        if (poiCircle != null) {
            mapController.addCircleAt(poiCircle, radius, poiLocation);
        }
    }

    /** Shows the orbit's centre on the map, with its circle at the orbit's radius. */
    private void showPoi() {
        if (poiMarker == null) {
            poiMarker = mapController.addDraggableMarker(poiLocation, BitmapFactory.decodeResource(getResources(), R.drawable.poi_marker), false);
            poiCircle = mapController.createCircle(poiLocation, settings.poiRadius, Color.YELLOW);
        } else {
            mapController.moveMarker(poiMarker, poiLocation);
            mapController.addCircleAt(poiCircle, settings.poiRadius, poiLocation);
        }
    }

    // --- panorama

    /** Runs the panorama. */
    public final PanoMission panoMission = new PanoMission();
    /** Percent of the running (or last) panorama's photos taken. */
    private int panoProgress;

    /** Starts the panorama, or stops it when it runs; with stopOnly it only stops a running one. */
    public void togglePano(boolean stopOnly) {
        if (panoStatus == PANO_STATUS.RUNNING) {
            panoMission.stop();
        } else if (!stopOnly && aircraftReady()) {
            panoStatus = PANO_STATUS.RUNNING;
            onPanoProgress(0);
            panoMission.start(settings, this::onPanoProgress, () -> runOnUiThread(this::onPanoEnded));
            refreshPanoPanel();
        }
    }

    private void onPanoProgress(int percent) {
        panoProgress = percent;
        if (modePanel instanceof PanoDialogFragment) {
            ((PanoDialogFragment) modePanel).updateProgress(percent);
        }
    }

    private void onPanoEnded() {
        panoStatus = PANO_STATUS.READY;
        refreshPanoPanel();
    }

    private void refreshPanoPanel() {
        if (modePanel instanceof PanoDialogFragment && modePanel.isAdded()) {
            ((PanoDialogFragment) modePanel).updateLabel();
        }
    }

    /** How many photos a panorama with the pano settings takes. */
    public int getPanoPictureCount() {
        return PanoMission.positions(settings, 0).size();
    }

    /** The pano panel has filled its controls: it shows the progress of a running panorama. */
    public void onPanoDialogInitialized() {
        onPanoProgress(panoProgress);
    }

    // --- track and focus: the aircraft kept turned to a subject while the pilot flies it

    /** Flies focus and track. */
    public final FocusMission focusMission = new FocusMission();

    /** Whether the app may turn the aircraft itself (track's auto yaw). */
    public boolean canEnableTrackAircraftYaw() {
        return canEnableFocusAircraftYaw();
    }

    /** Track's course lock: the frame of the pilot's sticks while track runs. */
    public void setTrackCourseLock(int courseLock) {
        settings.setTrackJoyRef(courseLock);
        focusMission.setCourseLock(courseLock);
    }

    /** Flies track toward its subject (null: the last one) with the yaw mode; restart starts it over. */
    public void startTrack(boolean autoYaw, Location subject, boolean restart) {
        if (restart || !focusMission.isRunning()) {
            focusMission.start(subject != null ? subject : focusMission.subject, 0, autoYaw,
                    settings.trackJoySpeed, settings.trackJoyRef);
        }
    }

    /** The aircraft's location; null without an aircraft or GPS fix. maxAgeSeconds is for callers of getUserLocation's kind: the aircraft's is always current. */
    public Location getAircraftLocation(int maxAgeSeconds) {
        LatLng position = getAircraftLocation();
        if (position == null) {
            return null;
        }
        Location location = toLocation(position);
        location.setAltitude(Litchi.getFlightController().getState().getAircraftLocation().getAltitude());
        return location;
    }

    /** The link to the other device is the location relay's, which posts its state as ConnectRequest. */
    public void startFocusConnection() {
        focusConnectionState = 1;
    }

    public void stopFocusConnection() {
        focusConnectionState = 0;
    }

    /** The subject focus aims at: the phone (focusSubject 0) or the map's point of interest (1). */
    private Location focusSubject() {
        if (settings.focusSubject == 1) {
            if (poiLocation == null) {
                return null;
            }
            Location poi = new Location("poi");
            poi.setLatitude(poiLocation.latitude);
            poi.setLongitude(poiLocation.longitude);
            return poi;
        }
        return getUserLocation(-1);
    }

    /** Starts focus; a start from the panel first checks that there is a subject. */
    public void startFocus(boolean fromPanel) {
        Location subject = focusSubject();
        if (subject == null) {
            if (fromPanel) {
                showError(R.string.focus_no_subject);
            }
            return;
        }
        focusMission.start(subject, settings.focusPoiAlt, settings.focusAcYaw, settings.focusJoySpeed, settings.focusCl2);
        focusStatus = FOCUS_STATUS.RUNNING;
        if (modePanel instanceof FocusDialog && modePanel.isAdded()) {
            ((FocusDialog) modePanel).updateStartButton();
        }
    }

    public void stopFocus() {
        focusMission.stop();
    }

    /** Focus goes on with the yaw mode. */
    public void updateFocusYaw(boolean autoYaw) {
        if (focusStatus == FOCUS_STATUS.RUNNING) {
            focusMission.start(focusSubject(), settings.focusPoiAlt, autoYaw, settings.focusJoySpeed, settings.focusCl2);
        }
    }

    public void setFocusCourseLock(int courseLock) {
        settings.setFocusCl2(courseLock);
        focusMission.setCourseLock(courseLock);
    }

    /** Focus on the map's point of interest, which the map sets. */
    public void selectFocusSubject() {
        if (focusSubject() == null) {
            showMessage(R.string.focus_no_subject, 0, Toast.LENGTH_LONG);
        } else if (focusStatus == FOCUS_STATUS.RUNNING) {
            startFocus(false);
        }
    }

    /** Focus needs a connected aircraft. */
    public boolean checkFocusReady() {
        return aircraftReady();
    }

    private boolean aircraftReady() {
        if (Litchi.getFlightController() == null) {
            showError(R.string.no_aircraft);
            return false;
        }
        return true;
    }

    /** The app may turn the aircraft only while it flies. */
    public boolean canEnableFocusAircraftYaw() {
        if (Litchi.getFlightController() == null || !Litchi.getFlightController().getState().isFlying()) {
            showError(R.string.not_flying);
            return false;
        }
        return true;
    }

    /** The video's tracker lost its subject: track stops flying. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTrackingStopped(TrackingStoppedEvent event) {
        trackStatus = null;
        focusMission.stop();
    }

    // --- follow

    /** Whether the pilot started follow (until its flight ends). */
    public boolean followActive;
    public final FollowMission followMission = new FollowMission();
    /** Shows the altitudes follow flies by, in debug builds only (VisionTools.isDebugBuild()). */
    private FollowDebugPanel followDebugPanel;

    /** Follow as the flight controller flies it. */
    public class FollowMission {
        public boolean isRunning() {
            return followActive && isMissionRunning();
        }
    }

    /** Takes follow's distance, altitude and position from where the aircraft is now, seen from the phone. */
    public void setFollowFromAircraft() {
        Location user = getUserLocation(-1);
        Location aircraft = getAircraftLocation(-1);
        if (user == null || aircraft == null) {
            showMessage(R.string.gps_not_ready, 0, Toast.LENGTH_LONG);
            return;
        }
        settings.setFollowDist(Math.min(100, user.distanceTo(aircraft)));
        settings.setFollowAlt((float) Math.max(2, Math.min(100, aircraft.getAltitude())));
        // Relative to north, or (heading mode 1) to the phone's course.
        double bearing = VisionTools.bearingBetween(user, aircraft) - (settings.followHeadingMode == 1 ? user.getBearing() : 0);
        settings.setFollowHeading((float) VisionTools.normalizeLongitude(bearing));
        if (modePanel instanceof FollowDialog && modePanel.isAdded()) {
            ((FollowDialog) modePanel).loadSettings(followMission.isRunning());
        }
        onFollowSettingsChanged();
    }

    /** A flight started or ended: follow ends with it, and the follow panel shows it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFlightStartedOrEnded(LFCEvent event) {
        if (!"started".equals(event.type)) {
            followActive = false;
        }
        if (modePanel instanceof FollowDialog && modePanel.isAdded()) {
            ((FollowDialog) modePanel).loadSettings(followMission.isRunning());
        }
    }

    /** The follow panel changed a setting: a running follow takes it at once. */
    public void onFollowSettingsChanged() {
        if (followMission.isRunning()) {
            flightController.setHomeWaypoint();
        }
    }
}

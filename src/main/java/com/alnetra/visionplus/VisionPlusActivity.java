package com.alnetra.visionplus;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.alnetra.visionplus.manager.ServerConnection;
import com.alnetra.visionplus.manager.UploadManager;
import com.alnetra.visionplus.manager.VideoManager;
import com.alnetra.visionplus.manager.VueStatus;
import com.alnetra.visionplus.view.CameraSettingsView;
import com.alnetra.visionplus.view.GimbalPitchView;
import com.alnetra.visionplus.view.RadarView;
import com.alnetra.visionplus.view.VideoFeedView;
import com.google.android.gms.maps.model.LatLng;
import com.mibelio.litchifordji.R;
import com.mibelio.litchipilot.media.view.MediaGalleryActivity;
import com.mibelio.litchipilot.ui.activity.FlightChooserActivity;
import com.mibelio.litchipilot.ui.viewmodel.MainViewModel;
import com.mibelio.litchipilot.ui.viewmodel.UIDialogState;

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
    }

    @Override
    protected void onDestroy() {
        stopServices();
        Litchi.getEventBus().unregister(this);
        destroyVideoViews();
        super.onDestroy();
    }

    /** Shows the connected aircraft's model. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProductConnected(BaseProduct product) {
        ((TextView) findViewById(R.id.status_tv)).setText(product.getModel().getDisplayName());
        connectFlightController(product);
        startVideo(product);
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
        userLocation = location;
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
    // P8 (cloud): flights, account, licence and app update, through MainViewModel from the graph.
    public MainViewModel mainViewModel;
    // The signed-in user whose data initUserData has set up in this run.
    private String userDataFor;
    private final ActivityResultLauncher<Intent> flightChooser =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onFlightChosen);

    private void initCloud() {
        mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
        Button flights = new Button(this);
        flights.setId(R.id.flights_btn);
        flights.setText(R.string.flights);
        flights.setOnClickListener(v -> flightChooser.launch(new Intent(this, FlightChooserActivity.class)));
        ((ViewGroup) findViewById(R.id.mode_buttons)).addView(flights);
        FlowLiveDataConversions.asLiveData(mainViewModel.getUiStateFlow()).observe(this, this::showDialogState);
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

    private void onFlightChosen(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK && result.getData() != null) {
            mainViewModel.selectFlight(result.getData().getStringExtra("FlightId"));
        }
    }

    private void showDialogState(UIDialogState state) {
        if (state.getTemporaryMsg() != null) {
            Toast.makeText(this, state.getTemporaryMsg(), Toast.LENGTH_LONG).show();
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

    // --- the settings dialog (P6)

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


    // --- P7: camera settings panel, video, VR, gimbal pitch, radar, live streaming and Vue

    /** Gimbal pitch, yaw (from the aircraft's nose) and heading in degrees, as the gimbal reports. */
    public static float gimbalPitch;
    public static float gimbalYaw;
    public static float gimbalHeading;
    /** Full-scale gimbal stick inputs (GimbalController.setInputs) for tilt and pan. */
    public static float MaxTiltSpeed = 100;
    public static float MaxPanSpeed = 100;
    /** Focal length step of the zoom wheel (WheelAdapter), in mm. */
    public static int Nd = 1;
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
        FlightController flightController = Litchi.getFlightController();
        if (flightController != null) {
            flightController.setStateCallback(this::onFlightState);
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

    private void toggleLive() {
        if (videoManager.isLiveActive()) {
            videoManager.stopLive(false);
        } else {
            videoManager.liveStopRequested = false;
            new Thread(() -> videoManager.startDJILive(0, settings.lastRtmpUrl, 0)).start();
        }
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
            // No battery or remote controller reading reaches the app here: both go as 0.
            LitchiVueServer.INSTANCE.sendTelemetry(state.getVelocityX(), state.getVelocityY(), state.getVelocityZ(),
                    state.getFlightMode().value(), state.isFlying() ? 1 : 0, state.getGPSSignalLevel().value(), 0,
                    0, droneLocation.distanceTo(homeLocation), droneLocation, homeLocation, aircraftHeading,
                    state.areMotorsOn(), (int) ((SystemClock.elapsedRealtime() - startTime) / 1000));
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
}

package com.alnetra.visionplus;

import android.app.DialogFragment;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

import com.mibelio.litchifordji.R;
import com.mibelio.litchipilot.ui.activity.FlightChooserActivity;
import com.mibelio.litchipilot.ui.viewmodel.MainViewModel;
import com.mibelio.litchipilot.ui.viewmodel.UIDialogState;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dji.sdk.base.BaseProduct;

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
        Litchi.getEventBus().register(this);
        if (Litchi.getProduct() != null) {
            onProductConnected(Litchi.getProduct());
        }
        initCloud();
        initModePanels();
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

    // P5: the mode panels (orbit, panorama, track, focus, follow), opened from the mode buttons,
    // and the modes they start and stop.

    public enum PANO_STATUS { READY, RUNNING }

    public enum TRACK_STATUS { READY, RUNNING }

    public enum FOCUS_STATUS { READY, RUNNING }

    public static PANO_STATUS panoStatus = PANO_STATUS.READY;
    public static TRACK_STATUS trackStatus = TRACK_STATUS.READY;
    public static FOCUS_STATUS focusStatus = FOCUS_STATUS.READY;
    /** The link to the other device that focus and follow can aim at: 0 none, 1 connecting, 2 paired, 3 authenticating. */
    public int focusConnectionState;
    public int followConnectionState;
    /** The panel shown now, if any. */
    private DialogFragment modePanel;
    /** The phone's last location. */
    private Location userLocation;

    private void initModePanels() {
        addModeButton(R.id.orbit_btn, R.string.mode_orbit, OrbitDialogFragment::new);
        addModeButton(R.id.pano_btn, R.string.mode_pano, PanoDialogFragment::new);
        addModeButton(R.id.track_btn, R.string.mode_track, TrackDialogFragment::new);
        addModeButton(R.id.focus_btn, R.string.mode_focus, FocusDialog::new);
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
        panel.show(getFragmentManager(), "mode_panel");
    }

    /** Shows a message from the app's strings; duration is Toast's (0 short, 1 long); level 0 is information. */
    public void showMessage(int resId, int level, int duration) {
        Toast.makeText(this, resId, duration).show();
    }

    public void showError(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /** The phone's location as the app's location source posts it. */
    @Subscribe
    public void onUserLocation(Location location) {
        userLocation = location;
    }

    /** The phone's last location no older than maxAgeSeconds (-1: of any age); null before there is one. */
    public Location getUserLocation(int maxAgeSeconds) {
        Location location = userLocation;
        if (location == null || (maxAgeSeconds >= 0
                && System.currentTimeMillis() - location.getTime() > maxAgeSeconds * 1000L)) {
            return null;
        }
        return location;
    }

    // --- orbit

    /** The orbit panel's radius: the map's orbit circle shows it. */
    public void onOrbitRadiusChanged(float radius) {
    }

    public void togglePoiMission() { // TEMP until P3's lands
    }

    // --- panorama

    /** Starts the panorama, or stops it when it runs; with stopOnly it only stops a running one. */
    public void togglePano(boolean stopOnly) {
    }

    /** How many photos a panorama with the pano settings takes. */
    public int getPanoPictureCount() {
        return PanoMission.positions(settings, 0).size();
    }

    /** The pano panel has filled its controls: it shows the progress of a running panorama. */
    public void onPanoDialogInitialized() {
    }

    // --- track and focus: the aircraft kept turned to a subject while the pilot flies it

    /** Flies focus and track. */
    public final FocusMission focusMission = new FocusMission();

    /** Whether the app may turn the aircraft itself (track's auto yaw). */
    public boolean Wu() {
        return canEnableFocusAircraftYaw();
    }

    /** Track's course lock: the frame of the pilot's sticks while track runs. */
    public void Lp(int courseLock) {
        settings.setTrackJoyRef(courseLock);
        focusMission.setCourseLock(courseLock);
    }

    /** Flies track toward its subject (null: the last one) with the yaw mode; restart starts it over. */
    public void Qt(boolean autoYaw, Location subject, boolean restart) {
        if (restart || !focusMission.isRunning()) {
            focusMission.start(subject != null ? subject : focusMission.subject, 0, autoYaw,
                    settings.trackJoySpeed, settings.trackJoyRef);
        }
    }

    /** The aircraft's location; null without an aircraft or GPS fix. maxAgeSeconds is for callers of getUserLocation's kind: the aircraft's is always current. */
    public Location getAircraftLocation(int maxAgeSeconds) {
        if (Litchi.getFlightController() == null) {
            return null;
        }
        dji.common.flightcontroller.LocationCoordinate3D aircraft = Litchi.getFlightController().getState().getAircraftLocation();
        Location location = new Location("aircraft");
        location.setLatitude(aircraft.getLatitude());
        location.setLongitude(aircraft.getLongitude());
        location.setAltitude(aircraft.getAltitude());
        return VisionTools.isValidLocation(location) ? location : null;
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
            return null;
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectRequest(ConnectRequest request) {
        focusConnectionState = request.state;
        followConnectionState = request.state;
        if (modePanel instanceof FocusDialog) {
            ((FocusDialog) modePanel).updateConnectionStatus();
        }
    }

    /** Reports a change of the link to the other device (see focusConnectionState). */
    public static class ConnectRequest {
        public final int state;

        public ConnectRequest(int state) {
            this.state = state;
        }
    }
}

package com.alnetra.visionplus;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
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

import com.alnetra.visionplus.manager.LocationService;
import com.alnetra.visionplus.manager.MissionLogger;
import com.alnetra.visionplus.manager.ServerConnection;
import com.alnetra.visionplus.manager.UploadManager;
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
        startServices();
    }

    @Override
    protected void onDestroy() {
        stopServices();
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

    // --- services: log upload, phone location, location relay, external launch

    public enum APP_MODE {
        WAYPOINT, FPV, ORBIT, TRACK
    }

    public static APP_MODE appMode = APP_MODE.WAYPOINT;
    private UploadManager uploadManager;
    private LocationService locationService;
    private Location userLocation;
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

    /** The phone's location, as the location service accepts it from the chosen source. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocation(Location location) {
        userLocation = location;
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

    /**
     * Sends the flight logs not sent yet to the log-upload service; automatic requests come from
     * the network coming up, manual ones from the settings dialog, with its callback.
     */
    public static class ManualSyncRequest {
        public final boolean automatic;
        public final ManualSyncCallback callback;

        public ManualSyncRequest(boolean automatic) {
            this(automatic, null);
        }

        public ManualSyncRequest(boolean automatic, ManualSyncCallback callback) {
            this.automatic = automatic;
            this.callback = callback;
        }

        public interface ManualSyncCallback {
            void onResult(int code, String payload);
        }
    }

    public interface TokenTestCallback {
        void onResult(int code);
    }

    /** Checks the log-upload token with the service. */
    public static class TokenTestRequest {
        public final TokenTestCallback callback;

        public TokenTestRequest(TokenTestCallback callback) {
            this.callback = callback;
        }
    }

    /** Asks the log-upload service whether the token's account may start its trial. */
    public static class TrialTestRequest {
        public final TokenTestCallback callback;

        public TrialTestRequest(TokenTestCallback callback) {
            this.callback = callback;
        }
    }

    /** Starts the log-upload service's trial for the token's account. */
    public static class TrialStartRequest {
        public final TokenTestCallback callback;

        public TrialStartRequest(TokenTestCallback callback) {
            this.callback = callback;
        }
    }
}

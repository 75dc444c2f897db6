package com.alnetra.visionplus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;
import androidx.lifecycle.FlowLiveDataConversions;
import androidx.lifecycle.ViewModelProvider;

import com.mibelio.litchifordji.R;
import com.mibelio.litchipilot.ui.activity.FlightChooserActivity;
import com.mibelio.litchipilot.ui.viewmodel.MainViewModel;
import com.mibelio.litchipilot.ui.viewmodel.UIDialogState;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dji.common.airlink.ChannelSelectionMode;
import dji.common.airlink.OcuSyncBandwidth;
import dji.common.airlink.OcuSyncFrequencyBand;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.flightcontroller.flightassistant.ObstacleActionMode;
import dji.common.gimbal.GimbalMode;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.sdk.airlink.OcuSyncLink;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightAssistant;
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
        Litchi.getEventBus().register(this);
        if (Litchi.getProduct() != null) {
            onProductConnected(Litchi.getProduct());
        }
        initCloud();
        findViewById(R.id.settings_btn).setOnClickListener(v -> openSettings());
        // What the main screen follows of the settings the dialog changes; its map, video and status
        // views join these as they come.
        settings.setBatteryVoltageListener(() -> { });
        settings.setSafeAreaListener(() -> { });
        settings.setRefreshListener(() -> { });
        settings.setMapTypeListener(() -> { });
        settings.setHomeOrientListener(() -> { });
        settings.setSecondFeedListener(() -> { });
        settings.setHealthyDronesListener(() -> { });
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

    // --- the settings dialog (P6)

    public enum APP_MODE {
        WAYPOINT
    }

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
            gimbal.getMode(onValue(mode -> currentGimbalMode = mode));
        }
        OcuSyncLink link = Litchi.getOcuSyncLink();
        if (link != null) {
            link.getChannelBandwidth(onValue(bandwidth -> ocuSyncBandwidth = bandwidth));
            link.getChannelNumber(onValue(number -> channelNumber = number));
            link.getChannelSelectionMode(onValue(mode -> {
                channelSelectionMode = mode;
                refreshSettings(GenSettingDialogFragment::refreshChannelIndex);
            }));
            link.getFrequencyBand(onValue(band -> {
                frequencyBand = band;
                refreshSettings(GenSettingDialogFragment::refreshFrequencyBand);
            }));
            link.getChannelNumberValidRange(onValue(range -> {
                validChannelRange = range;
                refreshSettings(GenSettingDialogFragment::refreshChannelRange);
            }));
        }
        FlightAssistant assistant = Litchi.getFlightAssistant();
        if (assistant != null) {
            obstacleActionMode = (ObstacleActionMode) KeyManager.getInstance().getValue(
                    FlightControllerKey.createFlightAssistantKey(FlightControllerKey.ACTIVE_OBSTACLE_AVOIDANCE_MODE));
            assistant.getAdvancedPilotAssistanceSystemEnabled(onValue(enabled -> apasEnabled = enabled ? 1 : 0));
            assistant.getForbidSideFlyEnable(onValue(forbidden -> sideFlyForbidden = forbidden ? 1 : 0));
            assistant.getCollisionAvoidanceEnabled(onValue(enabled -> {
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

    private static <T> CommonCallbacks.CompletionCallbackWith<T> onValue(Consumer<T> consumer) {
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

    /** Asks whether the upload account may start its free trial (UploadManager, brought in to compile). */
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
}

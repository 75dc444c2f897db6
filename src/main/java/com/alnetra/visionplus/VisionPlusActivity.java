package com.alnetra.visionplus;

import android.content.Intent;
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
import com.mibelio.litchipilot.media.view.MediaGalleryActivity;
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
        initMedia();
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

    // --- P9 (media): the gallery of the aircraft's photos and videos

    /** A button opens the gallery; it hands over the camera mode to go back to when it closes. */
    private void initMedia() {
        Button media = new Button(this);
        media.setId(R.id.media_btn);
        media.setText(R.string.media_gallery_title);
        media.setOnClickListener(v -> startActivity(new Intent(this, MediaGalleryActivity.class)
                .putExtra("camMode", Litchi.refreshEvent.getCameraMode().value())));
        ((ViewGroup) findViewById(R.id.mode_buttons)).addView(media);
    }
}

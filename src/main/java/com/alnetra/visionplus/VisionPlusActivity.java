package com.alnetra.visionplus;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.ComponentActivity;

import com.mibelio.litchifordji.R;
import com.mibelio.litchipilot.media.view.MediaGalleryActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import dji.sdk.base.BaseProduct;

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
        Litchi.getEventBus().register(this);
        if (Litchi.getProduct() != null) {
            onProductConnected(Litchi.getProduct());
        }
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

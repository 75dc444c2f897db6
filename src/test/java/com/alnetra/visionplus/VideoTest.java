/*
 * Robolectric tests of the video side of the main screen. Each test starts the activity and waits
 * until a camera and a flight controller exist. The tests hand the video view a surface
 * themselves, switch into VR and steer the gimbal by head pitch, and set aircraft state for the
 * pitch bar and radar. They also stream to a local socket acting as an RTMP server, save a
 * screenshot, and read the Vue server's framed packets over local TCP. Helpers hold the head at a
 * pitch frame by frame, fill in the live-address dialog, count video views and read a stream to
 * its end.
 */
package com.alnetra.visionplus;

import static com.alnetra.visionplus.CameraPanelTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.SurfaceTexture;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.provider.Settings.Global;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alnetra.visionplus.manager.FileManager;
import com.alnetra.visionplus.manager.LitchiVueServer;
import com.alnetra.visionplus.manager.VueStatus;
import com.alnetra.visionplus.view.HistogramView;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.mibelio.litchifordji.R;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import dji.common.flightcontroller.Attitude;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.common.product.Model;
import dji.sdk.codec.DJICodecManager;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdk.sdkmanager.LiveStreamManager;

/**
 * The video side of the main screen on the aircraft stand-in: the video view shows the aircraft's
 * feed and its histogram, VR mode and head tracking, the gimbal-pitch bar and the radar, live streaming and the Vue
 * server; and the rules they rest on (head-tracking dead band, Vue packet framing).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private static VisionPlusActivity start() throws InterruptedException {
        VisionPlusActivity activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        // Both are awaited because the tests use one or the other right after start returns.
        await(() -> Litchi.getCurrentCamera() != null && Litchi.getFlightController() != null);
        return activity;
    }

    @Test
    public void theVideoViewShowsTheAircraftsFeed() throws Exception {
        VisionPlusActivity activity = start();
        ViewGroup container = activity.findViewById(R.id.video_container);
        // The TextureView becomes the container's first child only after startup, so it is polled
        // for.
        await(() -> container.getChildAt(0) instanceof TextureView);
        TextureView video = (TextureView) container.getChildAt(0);
        // The display gives the view its surface (Robolectric has no GPU to do it).
        SurfaceTexture surface = new SurfaceTexture(0);
        video.setSurfaceTexture(surface);
        // After the listener is told the 1280×720 surface is ready, decoderFor finds a decoder for
        // that surface.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, 1280, 720);
        DJICodecManager decoder = DJICodecManager.decoderFor(surface);
        assertNotNull(decoder);
        // More than 10 frames shows decoding keeps running, not just that a first frame arrived.
        await(() -> decoder.getFrameCount() > 10);
        assertEquals(1280, (int) decoder.getVideoWidth());
        assertEquals(720, (int) decoder.getVideoHeight());
        assertTrue(activity.videoManager.getFeedStatus() != 1);

        // With the histogram on, a new picture gives its gray levels (all black here: no GPU).
        VisionPlusActivity.settings.setHistoEnabled(true);
        HistogramListener histogram = new HistogramListener();
        // Registered on the app's bus before the update, so the event cannot be missed.
        Litchi.getEventBus().register(histogram);
        video.getSurfaceTextureListener().onSurfaceTextureUpdated(surface);
        await(() -> histogram.bins != null);
        assertEquals(HistogramView.binCount, histogram.bins.length);
        // A black frame puts all 1280 × 720 = 921,600 pixels in bin 0.
        assertEquals(1280 * 720, histogram.bins[0], 0);
        assertTrue(activity.findViewById(R.id.histogram_view).isShown());
    }

    /**
     * Collects one histogram event from the app's EventBus.
     */
    public static class HistogramListener {
        /**
         * volatile, so the test thread that polls for it sees the write from the thread that
         * delivers the event.
         */
        volatile float[] bins;

        @Subscribe
        public void onHistogram(HistogramView.HistogramEvent event) {
            // Copies rows() values starting at row 0, column 0 into a new array, then publishes
            // the array only once it is filled.
            float[] values = new float[event.histogram.rows()];
            event.histogram.get(0, 0, values);
            bins = values;
        }
    }

    @Test
    public void vrModeShowsTheOverlayAndTheHeadTurnsTheGimbal() throws Exception {
        VisionPlusActivity activity = start();
        // A gimbal the head turns by speed, with its dead band.
        CoreTest.connect(Model.MAVIC_2_PRO);
        ViewGroup container = activity.findViewById(R.id.video_container);
        activity.findViewById(R.id.vr_btn).performClick();
        await(() -> container.getChildAt(0) instanceof CardboardView);
        CardboardView cardboard = (CardboardView) container.getChildAt(0);
        // Only the VR view and its overlays stand in the container, also once the plain video
        // view's start (due half a second after the app's) has passed.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, videoViews(container));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().width);
        assertTrue(activity.findViewById(R.id.cardboard_overlay).isShown());
        assertTrue(activity.findViewById(R.id.cardboard_overlaysettings).isShown());

        // Looking 2 degrees down is inside the dead band: the gimbal stays level.
        look(cardboard, -2, 1000);
        // Level within a tolerance of 1 degree.
        assertEquals(0, VisionPlusActivity.gimbalPitch, 1);
        // Looking 45 degrees down turns the gimbal down to it.
        long end = System.currentTimeMillis() + 20000;
        do {
            look(cardboard, -45, 100);
        } while (Math.abs(VisionPlusActivity.gimbalPitch + 45) > 8 && System.currentTimeMillis() < end);
        assertEquals(-45, VisionPlusActivity.gimbalPitch, 8);

        activity.findViewById(R.id.exitvr_title).performClick();
        // Leaving VR puts a TextureView back as the first child, again the only video view.
        await(() -> container.getChildAt(0) instanceof TextureView);
        assertFalse(activity.findViewById(R.id.cardboard_overlaysettings).isShown());
        assertEquals(1, videoViews(container));
    }

    /** The video and VR views in the container. */
    private static int videoViews(ViewGroup container) {
        int count = 0;
        for (int i = 0; i < container.getChildCount(); i++) {
            count += container.getChildAt(i) instanceof TextureView || container.getChildAt(i) instanceof CardboardView ? 1 : 0;
        }
        return count;
    }

    /** Holds the head at a pitch for a while, frame by frame, as the phone's sensors report it. */
    private static void look(CardboardView cardboard, double pitchDegrees, long millis) throws InterruptedException {
        // A rotation about the x axis as a unit quaternion (sin(θ/2), 0, 0, cos(θ/2)). For -45°,
        // half is about -0.393 rad, giving about (-0.383, 0, 0, 0.924).
        double half = Math.toRadians(pitchDegrees) / 2;
        cardboard.getHeadTransform().setQuaternion((float) Math.sin(half), 0, 0, (float) Math.cos(half));
        long end = System.currentTimeMillis() + millis;
        // Renders at least once, even when millis is 0, and idles the main looper so work each
        // frame posts is run.
        do {
            cardboard.requestRender();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            // About 45 ms per frame, so 1000 ms gives roughly 20 frames.
            Thread.sleep(45);
        } while (System.currentTimeMillis() < end);
    }

    @Test
    public void theGimbalPitchBarAndTheRadarFollowTheAircraft() throws Exception {
        VisionPlusActivity activity = start();
        Litchi.getGimbal().rotate(new Rotation.Builder().mode(RotationMode.ABSOLUTE_ANGLE).pitch(-45).build(), null);
        SeekBar pitchBar = activity.findViewById(R.id.gimbal_pitch_sb);
        TextView pitchLabel = activity.findViewById(R.id.gimbal_pitch_tv);
        // The bar's progress and the label are polled together. The label shows the signed angle.
        await(() -> pitchBar.getProgress() == 75 && pitchLabel.getText().toString().equals("-45"));

        // 300 m north-east of home, heading east.
        FlightController flightController = Litchi.getFlightController();
        double lat = flightController.getState().getHomeLocation().getLatitude();
        double lon = flightController.getState().getHomeLocation().getLongitude();
        flightController.getState().setSatelliteCount(12);
        flightController.getState().setAttitude(new Attitude(0, 0, 90));
        // 0.0019° of latitude is about 211 m north. 0.0028° of longitude is at most about 311 m
        // east, less away from the equator.
        flightController.getState().setAircraftLocation(new LocationCoordinate3D(lat + 0.0019, lon + 0.0028, 50));
        View radar = activity.findViewById(R.id.attitude_left_ly);
        View aircraft = activity.findViewById(R.id.attitude_aircraft_img);
        // A yaw of 90 turns the aircraft icon by 90.
        await(() -> aircraft.getRotation() == 90);
        // left + right > width puts the icon's centre right of the radar's centre, to the east.
        // top + bottom < height puts it above the centre, to the north.
        await(() -> aircraft.getLeft() + aircraft.getRight() > radar.getWidth() && aircraft.getTop() + aircraft.getBottom() < radar.getHeight());
    }

    @Test
    public void aLiveStreamStartsAndStopsOnTheAircraft() throws Exception {
        VisionPlusActivity activity = start();
        TextView live = activity.findViewById(R.id.live_btn);
        // A malformed address takes the failed start's path.
        goLive(live, "rtmp:/nowhere");
        await(() -> activity.getString(R.string.live_failed).equals(ShadowToast.getTextOfLatestToast()));
        // Port 0 lets the system pick a free port; try-with-resources closes the socket.
        try (ServerSocket rtmpServer = new ServerSocket(0)) {
            String address = "rtmp://127.0.0.1:" + rtmpServer.getLocalPort() + "/live/key";
            goLive(live, address);
            assertEquals(address, VisionPlusActivity.settings.lastRtmpUrl);
            // accept waits at most 5 s, so a stream that never connects fails instead of hanging.
            rtmpServer.setSoTimeout(5000);
            try (Socket client = rtmpServer.accept()) {
                // The RTMP handshake starts with version 3.
                assertEquals(3, client.getInputStream().read());
                LiveStreamManager manager = DJISDKManager.getInstance().getLiveStreamManager();
                await(() -> manager.isStreaming() && live.getText().toString().equals(activity.getString(R.string.live_stop)));
                assertEquals(1280, manager.getLiveVideoResolution().getWidth());

                // A second tap on the same button stops the stream.
                live.performClick();
                await(() -> !manager.isStreaming() && live.getText().toString().equals(activity.getString(R.string.live_start)));
                DataInputStream in = new DataInputStream(client.getInputStream());
                client.setSoTimeout(5000);
                // Reads the 1536-byte C1 block that follows the version byte in the RTMP
                // handshake. It then expects end of stream, because stopping closes the connection
                // at that point.
                in.readFully(new byte[1536]);
                assertEquals(-1, in.read());
            }
        }
    }

    /** Taps Live and starts to the address, given where the app asks for it. */
    private static void goLive(TextView live, String address) {
        live.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.live_url)).setText(address);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles so work posted by the button runs before the caller checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void theScreenshotButtonSavesThePicture() throws Exception {
        VisionPlusActivity activity = start();
        ViewGroup container = activity.findViewById(R.id.video_container);
        await(() -> container.getChildAt(0) instanceof TextureView);
        // The display gives the view its surface.
        ((TextureView) container.getChildAt(0)).setSurfaceTexture(new SurfaceTexture(0));
        activity.findViewById(R.id.screenshot_btn).performClick();
        File screenshots = FileManager.INSTANCE.getExternalDir("screenshots");
        // Polls until exactly one non-empty file exists, since the picture is written
        // asynchronously.
        await(() -> screenshots.list().length == 1 && screenshots.listFiles()[0].length() > 0);
        assertTrue(screenshots.list()[0].matches("screenshot_video_\\d+\\.jpg"));
    }

    @Test
    public void theVueServerSendsTelemetryToItsClient() throws Exception {
        VisionPlusActivity activity = start();
        // The device name is what the service is advertised as, and is used below to look up its
        // registration.
        Global.putString(activity.getContentResolver(), Global.DEVICE_NAME, "Pilot phone");
        activity.findViewById(R.id.vue_btn).performClick();
        // Advertising starts within the tap, so no polling is needed here.
        assertEquals(VueStatus.VUE_ADVERTISING, LitchiVueServer.INSTANCE.getStatus());
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName("Pilot phone");
        service.setServiceType("_litchistream._tcp.");
        NsdManager nsd = (NsdManager) activity.getSystemService(android.content.Context.NSD_SERVICE);
        ShadowNsdManager shadowNsd = Shadow.extract(nsd);
        // Robolectric's NsdManager shadow keeps the registered service, and its port is where the
        // client connects.
        int port = shadowNsd.getRegisteredServiceInfo(shadowNsd.getRegistrationListener(service)).getPort();

        try (Socket client = new Socket("127.0.0.1", port)) {
            client.setSoTimeout(5000);
            DataInputStream in = new DataInputStream(client.getInputStream());
            await(() -> LitchiVueServer.INSTANCE.getStatus() == VueStatus.VUE_CONNECTED);
            FlightController flightController = Litchi.getFlightController();
            double homeLat = flightController.getState().getHomeLocation().getLatitude();
            flightController.getState().setAircraftLocation(new LocationCoordinate3D(homeLat + 0.001, 7.5, 30));
            boolean videoInfo = false;
            boolean video = false;
            // Loops until one packet of each type has been seen: video (0), video info (2), and
            // telemetry (1) that already carries the new position.
            ByteBuffer telemetry = null;
            // Each packet: its length (type and payload, 32 bits little-endian), type, payload.
            while (telemetry == null || !videoInfo || !video) {
                byte[] header = new byte[5];
                in.readFully(header);
                // The length counts the type byte, so the payload is length - 1 bytes; a length of
                // 13 means 12 payload bytes.
                int length = ByteBuffer.wrap(header, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] payload = new byte[length - 1];
                in.readFully(payload);
                ByteBuffer packet = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                if (header[4] == 0) {
                    video = true;
                    assertEquals(dji.sdk.camera.VideoFeeder.FRAME_SIZE, payload.length);
                } else if (header[4] == 2) {
                    videoInfo = true;
                    assertEquals(12, payload.length);
                    assertEquals(1, packet.getInt(0));
                } else if (header[4] == 1 && packet.getDouble(28) > homeLat + 0.0005) {
                    telemetry = packet;
                }
            }
            // The chosen telemetry payload is 81 bytes, with doubles at offsets 28, 36 and 44 for
            // latitude, longitude and home latitude.
            assertEquals(81, telemetry.capacity());
            assertEquals(homeLat + 0.001, telemetry.getDouble(28), 1e-9);
            assertEquals(7.5, telemetry.getDouble(36), 1e-9);
            assertEquals(homeLat, telemetry.getDouble(44), 1e-9);

            activity.findViewById(R.id.vue_btn).performClick();
            await(() -> LitchiVueServer.INSTANCE.getStatus() == VueStatus.VUE_READY);
            // Turning Vue off should close the connection. drained returns only at end of stream;
            // a missing close shows up as the 5 s read timeout.
            assertTrue(drained(in));
        }
    }

    /** Reads what is left until the server closes the connection. */
    private static boolean drained(InputStream in) throws Exception {
        byte[] buffer = new byte[4096];
        // read returns -1 at end of stream; a timeout throws SocketTimeoutException, so this
        // method never returns false.
        while (in.read(buffer) >= 0) {
            // the rest of what was queued
        }
        return true;
    }
}

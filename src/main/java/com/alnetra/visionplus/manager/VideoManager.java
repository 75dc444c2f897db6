/*
 * Shows live aircraft video either in a TextureView or, in VR mode, in a CardboardView stereo
 * renderer. Encoded bytes arrive through the two VideoDataListener fields and go to a
 * DJICodecManager decoder, to the H264Parser native path, or both, depending on nativeStreamMode
 * and whether the transcoder is active. setVrMode and initVideo choose which view to build, 500 ms
 * later on the main-thread handler; teardown removes it, and the surface callbacks create or
 * retarget the decoder once a surface exists. In VR each rendered frame turns head orientation
 * into gimbal commands and, when virtual stick is on, into yaw commands. The class also fits the
 * view to the stream's aspect ratio, maps points between view and video for tracking, computes
 * histograms, saves screenshots and runs RTMP live streaming. Fields such as
 * streamWidth/streamHeight, codecManager and the view references are read and written from
 * main-thread posts, the GL thread and SDK data callbacks.
 */
package com.alnetra.visionplus.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import camerautil.CameraUtils;

import com.android.grafika.gles.Drawable2d;
import com.android.grafika.gles.FullFrameRect;
import com.android.grafika.gles.ScaledDrawable2d;
import com.android.grafika.gles.Texture2dProgram;
import com.alnetra.visionplus.H264Parser;
import com.alnetra.visionplus.KeepNameForProguard;
import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.VideoTracking;
import com.alnetra.visionplus.VisionPlusActivity;
import com.alnetra.visionplus.VisionTools;
import com.alnetra.visionplus.view.CardboardOverlaySettingsView;
import com.alnetra.visionplus.view.CardboardOverlayView;
import com.alnetra.visionplus.view.HistogramView;
import com.alnetra.visionplus.view.VideoFeedView;
import com.mibelio.litchifordji.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;

import dji.common.airlink.ChannelSelectionMode;
import dji.common.airlink.LightbridgeDataRate;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.util.CommonCallbacks;
import dji.midware.usb.P3.UsbAccessoryService;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.codec.DJICodecManager;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdk.sdkmanager.LiveStreamManager;
import dji.sdk.sdkmanager.LiveVideoBitRateMode;
import dji.sdk.sdkmanager.LiveVideoResolution;

import gles.Sprite2d;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Rect;
import org.opencv.imgproc.Imgproc;

/**
 * The same instance is the TextureView's surface listener in normal mode. initVideo registers it
 * on the app event bus, and only teardown(true) unregisters it.
 */
public class VideoManager implements TextureView.SurfaceTextureListener {
    /**
     * Filled by updateCropTransform. mapVideoPointToView computes view = (video + offset) * scale,
     * and mapPointToVideo computes video = view / scale - offset.
     */
    private class ViewTransform {
        float offsetX;
        float offsetY;
        float scale;

        private ViewTransform() {
            this.scale = 0.0f;
            this.offsetY = 0.0f;
            this.offsetX = 0.0f;
        }
    }

    /**
     * Received by onEventMainThread(CameraModeEvent), which stores the mode; isPhotoMode then
     * reads it to pick the 4:3 layouts.
     */
    public static class CameraModeEvent {
        public SettingsDefinitions.CameraMode mode;

        public CameraModeEvent(SettingsDefinitions.CameraMode cameraMode) {
            this.mode = cameraMode;
        }
    }

    private Context context;

    private RelativeLayout container;

    /**
     * Small view for the secondary feed. Its parent is the container that applyFullscreenLayout
     * scales and re-anchors when the parent is clicked.
     */
    private final VideoFeedView feedView;
    private GimbalController gimbalController;

    private int surfaceWidth;
    private int surfaceHeight;

    /**
     * Created on the GL thread in onSurfaceCreated on cameraTextureId. In VR it is the decoder's
     * output and primaryOverlay draws from it.
     */
    private SurfaceTexture decoderSurfaceTexture;
    private DJICodecManager codecManager;

    private final Sprite2d primaryOverlay;
    private final Sprite2d secondaryOverlay;

    public CardboardOverlayView overlayView;
    public CardboardOverlaySettingsView overlaySettingsView;
    private CardboardView cardboardView;
    /**
     * Throttles the head-tracking block in onNewFrame to at most one run per 40 ms, about 25 per
     * second.
     */
    private long lastFrameTimeMillis;

    /**
     * Receives phone camera preview frames while toggleCamera has the preview on; secondaryOverlay
     * draws it.
     */
    private SurfaceTexture previewSurfaceTexture;
    private int previewTextureId;

    private Camera camera;

    private FullFrameRect fullFrameRect;

    private Texture2dProgram textureProgram;
    private int cameraTextureId;
    private final ScaledDrawable2d rectangleDrawable;

    /**
     * Decoded video size. It starts at 1280x720 and only checkDecoderOutputSize changes it; aspect
     * ratios, the capture bitmap and the live resolution are all derived from it.
     */
    private int streamWidth;
    private int streamHeight;

    private TextureView textureView;

    private Handler handler;

    /**
     * Stays -1 until the first TextureView update whose size check passes; getFeedStatus compares
     * the current time against it.
     */
    private long lastSurfaceUpdateMillis;

    /**
     * Earliest time for the next tracker frame; frames are spaced at least 66 ms apart.
     */
    private long nextTrackFrameMillis;
    /**
     * Set when the decoder size changes, so getResizedBitmap rescales the capture bitmap on its
     * next use rather than on the callback thread that noticed the change.
     */
    private boolean bitmapResizePending;
    private final float[] surfaceTransformMatrix;

    private float[] projectionMatrix;

    private static final String LOGTAG = "VideoManager";
    /**
     * Holds the latest captured frame. The histogram path may replace it with a cropped sub-Mat of
     * itself.
     */
    private Mat frameMat;
    private Bitmap bitmap;

    private Mat grayMat;
    private Mat histogramMat;
    private ViewTransform videoTransform;
    /**
     * Next time a histogram may be computed; onSurfaceTextureUpdated advances it in 500 ms steps.
     */
    public long nextHistogramMillis;
    public boolean trackingEnabled;
    /**
     * Holds the LEFT_OF anchor id saved on entering fullscreen, so leaving fullscreen can restore
     * it.
     */
    private int savedLeftOfRule;
    /**
     * True when ConnectionManager uses a hardware decoder and the constructor got noNative false.
     * In that mode ConnectionManager decodes into the real surface, and DJICodecManager only gets
     * placeholderSurfaceTexture and no data.
     */
    private boolean nativeStreamMode;
    private boolean h264Initialized;
    /**
     * True only while releaseH264Parser runs nativeDestroy, so feedH264Frame skips parsing in that
     * window.
     */
    private boolean h264Suspended;
    /**
     * Chooses H264Parser or the SDK LiveStreamManager for every live call. It starts true, so
     * isLiveActive and stopLive ask H264Parser until startDJILive sets the mode.
     */
    public boolean nativeLiveStreaming;

    /**
     * The second argument is the boolean returned by requestPermissionIfNeeded for RECORD_AUDIO.
     * startDJILive runs this on its own thread.
     */
    private void startLiveNative(String url) {
        H264Parser.startLive(url,
                VisionTools.requestPermissionIfNeeded(context, "android.permission.RECORD_AUDIO"));
    }

    /**
     * startDJILive resets it to 0 before each start.
     */
    public int liveErrorCount;

    /**
     * Logs each SDK live error and counts them. Errors 1 through 250 are only logged; the 251st
     * since the last start calls stopLive(false), and so does every later one.
     */
    private void onLiveErrorStatus(int resId, String message) {
        Log.d(LOGTAG, String.format("OnLiveErrorStatusListener: %d %s", Integer.valueOf(resId), message));
        if (++liveErrorCount > 250) {
            stopLive(false);
        }
    }

    /**
     * True while secondaryDataListener is attached to the transcoded feed. While it is true,
     * onPrimaryVideoData stops feeding H264Parser, because the transcoded data takes over.
     */
    private boolean transcoderActive;

    /**
     * Static, so it stays true across instances once the first video data arrives;
     * markPrimaryFrameReceived uses it to post CameraConnectedEvent only once.
     */
    public static boolean camConInitialized;

    /**
     * Stereo renderer for VR mode; all of its callbacks run on the CardboardView's GL thread.
     */
    private class RectanglesRenderer implements CardboardView.StereoRenderer {
        private RectanglesRenderer() {
        }

        @Override
        public void onNewFrame(HeadTransform headTransform) {
            // VR has no onSurfaceTextureUpdated callback, so the decoder size check runs here once
            // per frame.
            VideoManager.this.checkDecoderOutputSize();
            // The first call after construction only sets the flag and skips head tracking for
            // that frame.
            if (!VideoManager.this.headTrackingReady) {
                VideoManager.this.headTrackingReady = true;
                return;
            }
            long timeMillis = System.currentTimeMillis();
            // Work is skipped unless 40 ms have passed; lastFrameTimeMillis moves forward only
            // when this block runs.
            if (timeMillis >= VideoManager.this.lastFrameTimeMillis + 40L) {
                float[] angles = new float[3];
                headTransform.getEulerAngles(angles, 0);
                float[] quat = new float[4];
                headTransform.getQuaternion(quat, 0);
                // Yaw comes from the w and y quaternion parts only: 2*acos(w / sqrt(w² + y²)) in
                // degrees, range 0..360. For example w = y = 0.7071 gives magnitude 1,
                // acos(0.7071) = 45, so yaw is 90.
                float qw = quat[3];
                float qy = quat[1];
                double magnitude = Math.sqrt(qw * qw + qy * qy);
                float yaw = (float) Math.toDegrees(Math.acos(quat[3] / (float) magnitude) * 2.0);
                // Only the sign of this Euler value is used, to give the folded yaw its direction.
                float negatedEulerYaw = -(float) Math.toDegrees(angles[1]);
                // Yaw is folded into 0..180 and takes the sign of -angles[1]: 300 becomes 60, and
                // then -60 if angles[1] is positive. Anything later that reads yaw relies on this
                // signed range.
                if (yaw > 180.0f) {
                    yaw = 360.0f - yaw;
                }
                if (negatedEulerYaw < 0.0f) {
                    yaw = -yaw;
                }
                // Converts gimbal pitch in degrees to a 0..1000 scale: degrees / 0.1 gives tenths,
                // then +900 and /1.2. For example -90 gives 0, 0 gives 750 and 30 gives 1000.
                int gimbalTarget = (int) ((VisionPlusActivity.gimbalPitch / 0.1F + 900.0F) / 1.2F);
                // Head pitch goes on the same scale. It is clamped to -90..30 degrees, shifted by
                // +90, divided by 90, clamped to 0..1.33 and multiplied by 750. For example level
                // gives 750, -90 gives 0 and 30 gives 997, so the two targets can be compared
                // directly.
                int headTarget = (int) (Math.max(0.0,
                        Math.min(1.33F,
                                (float) (Math.min(30.0, Math.max(-90.0F, Math.toDegrees(angles[0]))) + Math.abs(-90.0F))
                                        / Math.abs(-90.0F))) * 750.0);
                // Differences below a dead zone of max(25, vrGimbalSpeed*17), capped at 100, give
                // speed 0. Larger ones give diff*vrGimbalSpeed, capped at 1000. With vrGimbalSpeed
                // 2 the dead zone is 34, and a difference of 100 gives 200.
                float pitchDiff = Math.abs(gimbalTarget - headTarget);
                float pitchSpeed = Math.min(1000.0F,
                        pitchDiff * (pitchDiff < Math.min(100.0F, Math.max(25.0F, VisionPlusActivity.settings.vrGimbalSpeed * 17.0F)) ? 0.0F
                                : VisionPlusActivity.settings.vrGimbalSpeed));
                // Zero is turned into 1, so after the later /10 the pitch speed passed to
                // setSpeeds is at least 0.1 in magnitude.
                if (pitchSpeed == 0.0F) {
                    pitchSpeed = 1.0F;
                }
                Gimbal gimbal = Litchi.getGimbal();
                float yawSpeed;
                // A computed yaw speed is used only for these models with vrStepCount 0; every
                // other case passes Float.MAX_VALUE to setSpeeds.
                if (Litchi.isInspireOrMatriceModel() && VisionPlusActivity.settings.vrStepCount == 0) {
                    // Gimbal yaw in tenths of a degree, wrapped into -1800..1800. For example 190
                    // degrees gives 1900, which becomes -1700.
                    float gimbalYaw = VisionPlusActivity.gimbalYaw / 0.1F;
                    if (gimbalYaw > 1800.0F) {
                        gimbalYaw -= 3600.0F;
                    } else if (gimbalYaw < -1800.0F) {
                        gimbalYaw += 3600.0F;
                    }
                    float headYaw = yaw * 10.0F;
                    float yawDiff = Math.abs(headYaw - gimbalYaw);
                    boolean positive = headYaw > gimbalYaw;
                    // take the shorter way around the circle
                    if (yawDiff > 1800.0F) {
                        yawDiff = 3600.0F - yawDiff;
                        positive = !positive;
                    }
                    // The dead zone is max(25, vrGimbalSpeed*25) tenths, capped at 135. Beyond it
                    // the speed is vrGimbalSpeed*diff, capped at 1000, divided by 10 and signed.
                    // With speed 2 and diff 200: 2*200 = 400, giving ±40.
                    yawSpeed = (positive ? 1 : -1) * (Math.min(1000.0F,
                            (yawDiff < Math.min(135.0F, Math.max(25.0F, VisionPlusActivity.settings.vrGimbalSpeed * 25.0F)) ? 0.0F
                                    : VisionPlusActivity.settings.vrGimbalSpeed) * yawDiff) / 10.0F);
                } else {
                    yawSpeed = Float.MAX_VALUE;
                }
                // Gimbal commands are sent only when a gimbal exists and head tracking is enabled
                // in settings.
                if (gimbal != null && VisionPlusActivity.settings.vrHeadTracking) {
                    if (Litchi.usesAbsoluteGimbalControl()) {
                        // In absolute mode pitch goes straight from the head in degrees. Yaw is
                        // the head yaw relative to the aircraft heading, or Float.MAX_VALUE when a
                        // VR flight step mode is active.
                        float targetYaw = (float) VisionTools.angleDifference(((VisionPlusActivity) VideoManager.this.context).aircraftHeading, yaw);
                        VideoManager.this.gimbalController.rotateTo((float) Math.toDegrees(angles[0]),
                                VisionPlusActivity.settings.vrStepCount != 0 ? Float.MAX_VALUE : targetYaw, 0.5);
                    } else {
                        // In speed mode the pitch sign makes the gimbal move toward the head
                        // target: positive when the gimbal target is below it.
                        VideoManager.this.gimbalController.setSpeeds((gimbalTarget < headTarget ? 1 : -1) * (pitchSpeed / 10.0F), yawSpeed);
                    }
                }
                if (VideoManager.this.context != null) {
                    LatLng homeLatLng = ((VisionPlusActivity) VideoManager.this.context).getHomeLatLng();
                    LatLng aircraftLatLng = ((VisionPlusActivity) VideoManager.this.context).getAircraftLatLng();
                    if (aircraftLatLng != null && homeLatLng != null) {
                        float[] results = new float[2];
                        // distanceBetween puts the initial bearing from aircraft to home in
                        // results[1]. The home icon heading is 180 minus (bearing minus aircraft
                        // heading), then normalized. For example bearing 30 and heading 90 give
                        // 240 before normalization.
                        Location.distanceBetween(aircraftLatLng.latitude, aircraftLatLng.longitude, homeLatLng.latitude, homeLatLng.longitude, results);
                        final float heading = VisionTools.normalizeAngle180(180.0F
                                - (results[1] - (float) ((VisionPlusActivity) VideoManager.this.context).aircraftHeading));
                        if (VideoManager.this.lastHeading != heading) {
                            // The overlay is a view, so the update is posted to the main thread,
                            // and only when the value changed.
                            VideoManager.this.handler.post(() -> updateHeading(heading));
                            VideoManager.this.lastHeading = heading;
                        }
                    }
                }
                if (VideoManager.this.context != null && ((VisionPlusActivity) VideoManager.this.context).virtualStickEnabled) {
                    int vrFlightMode = VisionPlusActivity.settings.vrStepCount;
                    // Head yaw drives aircraft yaw only with virtual stick on and vrStepCount
                    // above 0. Mode 1 turns toward the head direction, mode 2 sets a rate from
                    // head yaw, and higher values give rate 0.
                    if (vrFlightMode > 0) {
                        float yawRate;
                        if (vrFlightMode != 1) {
                            // Mode 2 maps head yaw linearly onto ±1000 per 180 degrees, clamped to
                            // ±600. For example 45 degrees gives 250.
                            yawRate = vrFlightMode != 2 ? 0.0F : Math.min(600.0F, Math.max(-600.0F, yaw * 1000.0F / 180.0F));
                        } else {
                            float[] shortTurn = new float[2];
                            // Mode 1 finds the shortest turn from the offset aircraft heading to
                            // the head yaw. Its size times 7, capped at 600, gives the rate, and
                            // shortTurn[1] gives the sign; a 30 degree turn gives 210.
                            VisionTools.shortestTurnPositive(VisionTools.normalizeAngle180((float) ((VisionPlusActivity) VideoManager.this.context).aircraftHeading
                                    - VisionPlusActivity.settings.vrHeadingOffset), yaw, shortTurn);
                            float turn = Math.min(shortTurn[0] * 7.0F, 600.0F);
                            yawRate = shortTurn[1] < 0.0F ? -turn : turn;
                        }
                        // The rate is scaled down by 1000 for buildVirtualStickData, so 250
                        // becomes 0.25.
                        FlightControlData data = ((VisionPlusActivity) VideoManager.this.context)
                                .buildVirtualStickData(yawRate / 1000.0F, 0, 100.0F);
                        FlightControlData processedData = ((VisionPlusActivity) VideoManager.this.context).processVirtualStickData(data);
                        FlightController controller = Litchi.getFlightController();
                        if (controller != null) {
                            controller.sendVirtualStickFlightControlData(processedData, djiError -> {
                                if (djiError != null) {
                                    Log.d(LOGTAG, String.format("sendVirtualStickFlightControlData err: %s", djiError.getDescription()));
                                }
                            });
                        }
                        ((VisionPlusActivity) VideoManager.this.context).virtualStickData = processedData;
                    }
                }
                VideoManager.this.lastFrameTimeMillis = timeMillis;
            }
        }

        @Override
        public void onDrawEye(Eye eye) {
            // While the phone camera preview is on it replaces the drone video. onDrawEye runs
            // once per eye, so both eyes draw the same quad.
            if (cameraPreviewActive) {
                if (previewSurfaceTexture != null) {
                    // updateTexImage latches the newest frame queued on this SurfaceTexture before
                    // drawing it.
                    previewSurfaceTexture.updateTexImage();
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(16384);
                    secondaryOverlay.draw(textureProgram, projectionMatrix);
                }
            } else if (decoderSurfaceTexture != null) {
                decoderSurfaceTexture.updateTexImage();
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(16384);
                decoderSurfaceTexture.getTransformMatrix(surfaceTransformMatrix);
                primaryOverlay.draw(textureProgram, projectionMatrix);
            }
        }

        @Override
        public void onFinishFrame(Viewport viewport) {
        }

        @Override
        public void onSurfaceChanged(final int width, final int height) {
            // Both SurfaceTextures come from onSurfaceCreated, which therefore has to run first.
            // Their buffers are sized to the eye surface.
            VideoManager.this.surfaceWidth = width;
            VideoManager.this.surfaceHeight = height;
            VideoManager.this.decoderSurfaceTexture.setDefaultBufferSize(VideoManager.this.surfaceWidth, VideoManager.this.surfaceHeight);
            VideoManager.this.previewSurfaceTexture.setDefaultBufferSize(VideoManager.this.surfaceWidth, VideoManager.this.surfaceHeight);
            Log.d(VideoManager.LOGTAG, "onSurfaceChanged size=" + width + "x" + height);
            // The VR counterpart of createTextureView's feed setup: the data listener is attached
            // once a surface exists.
            if (VideoFeeder.getInstance() != null) {
                VideoManager.this.initPrimaryFeed();
            } else {
                Log.d(VideoManager.LOGTAG, "cam is null, cannot set CB (vr)");
            }
            // initDecoder is posted to the main handler rather than run on the GL thread.
            VideoManager.this.handler.post(new Runnable() {
                public void run() {
                    initDecoder(width, height);
                }
            });
            // Sets a pixel-unit orthographic projection, so updateGeoRectangles can place the
            // quads in surface pixels.
            Matrix.orthoM(VideoManager.this.projectionMatrix, 0, 0.0f, (float) VideoManager.this.surfaceWidth, 0.0f, (float) VideoManager.this.surfaceHeight, -1.0f, 1.0f);
            VideoManager.this.updateGeoRectangles();
        }

        @Override
        public void onSurfaceCreated(EGLConfig eglConfig) {
            Log.d(VideoManager.LOGTAG, "surface created");
            // The external-texture program type is used because both textures are filled by
            // SurfaceTextures.
            VideoManager.this.textureProgram = new Texture2dProgram(Texture2dProgram.ProgramType.TEXTURE_EXT);
            VideoManager.this.fullFrameRect = new FullFrameRect(VideoManager.this.textureProgram);
            VideoManager.this.cameraTextureId = VideoManager.this.textureProgram.createTextureObject();
            VideoManager.this.decoderSurfaceTexture = new SurfaceTexture(VideoManager.this.cameraTextureId);
            VideoManager.this.primaryOverlay.setTexture(VideoManager.this.cameraTextureId);
            // Each new decoded frame requests a render of the CardboardView.
            VideoManager.this.decoderSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    if (VideoManager.this.cardboardView != null) {
                        VideoManager.this.cardboardView.requestRender();
                    }
                }
            });
            // A second external texture is created for the phone camera preview, so switching
            // sources needs no new GL objects.
            VideoManager.this.previewTextureId = VideoManager.this.textureProgram.createTextureObject();
            VideoManager.this.previewSurfaceTexture = new SurfaceTexture(VideoManager.this.previewTextureId);
            VideoManager.this.secondaryOverlay.setTexture(VideoManager.this.previewTextureId);
            VideoManager.this.previewSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    if (VideoManager.this.cardboardView != null) {
                        VideoManager.this.cardboardView.requestRender();
                    }
                }
            });
        }

        @Override
        public void onRendererShutdown() {
        }

        private void updateHeading(float heading) {
            VideoManager.this.overlayView.setHomeIconHeading(heading);
        }

        /**
         * Mirrors onSurfaceTextureAvailable for VR. In native mode ConnectionManager decodes into
         * the decoder SurfaceTexture and DJICodecManager gets only the placeholder. A codec kept
         * alive during live streaming is redirected to the new surface instead of being rebuilt.
         * Peaking and zebra are applied again because they are codec settings.
         */
        private void initDecoder(int width, int height) {
            if (VideoManager.this.nativeStreamMode) {
                ConnectionManager connectionManager = ConnectionManager.INSTANCE;
                connectionManager.setOutputSurface(new Surface(VideoManager.this.decoderSurfaceTexture));
                connectionManager.startDecoder();
            }
            if (VideoManager.this.codecManager == null) {
                Log.d(VideoManager.LOGTAG, "creating decoder");
                VideoManager.this.codecManager = new DJICodecManager(VideoManager.this.context, VideoManager.this.nativeStreamMode ? VideoManager.this.placeholderSurfaceTexture : VideoManager.this.decoderSurfaceTexture, width, height, UsbAccessoryService.VideoStreamSource.Camera);
            } else if (!VideoManager.this.nativeStreamMode && VideoManager.this.isLiveActive()) {
                VideoManager.this.codecManager.changeOutputSurface(VideoManager.this.decoderSurfaceTexture);
            }
            VideoManager.this.codecManager.resetKeyFrame();
            VideoManager.this.applyFocusPeaking();
            VideoManager.this.applyOverexposureWarning();
        }
    }

    /**
     * SurfaceTexture on texture name 0, given to DJICodecManager in native mode in place of a real
     * output.
     */
    private SurfaceTexture placeholderSurfaceTexture;

    /**
     * TextureView.getBitmap(Bitmap) draws into the bitmap it is given, so this bitmap's size sets
     * the capture size. After the decoder moves to 1920x1080, the next call creates a 1920x1080
     * bitmap.
     */
    private Bitmap getResizedBitmap() {
        if (this.bitmapResizePending) {
            this.bitmapResizePending = false;
            Log.d(LOGTAG, "resizing bitmap");
            this.bitmap = Bitmap.createScaledBitmap(this.bitmap, this.streamWidth, this.streamHeight, false);
        }
        return this.bitmap;
    }

    /**
     * updateSurfaceScale touches views, so callers on the GL or SDK threads go through this post.
     */
    public void scheduleSurfaceUpdate() {
        this.handler.post(new Runnable() {
            public void run() {
                VideoManager.this.updateSurfaceScale();
            }
        });
    }

    private SettingsDefinitions.CameraMode cameraMode;
    public int liveStreamType;
    public boolean liveErrorListenerAdded;
    private long lastPrimaryFrameMillis;
    private boolean started;
    private boolean secondaryFeedPending;
    public boolean liveStopRequested;
    private boolean headTrackingReady;
    private boolean vrModeEnabled;
    public float lastHeading;

    private void clearOverlay() {
        this.overlayView.clear();
    }

    /**
     * Toggles between the docked layout and a centered layout at 2.5x. The label inside is scaled
     * by 0.4 = 1/2.5, so its on-screen size stays the same.
     */
    private void applyFullscreenLayout(boolean fullscreen) {
        View container = (View) this.feedView.getParent();
        View lblSecondFeedName = container.findViewById(R.id.caminfo_secondaryvideofeed_name_ly);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
        if (fullscreen) {
            // Index 0 of the rules array is the LEFT_OF anchor. It is saved here so the else
            // branch can re-add the same anchor.
            this.savedLeftOfRule = params.getRules()[0];
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.removeRule(RelativeLayout.LEFT_OF);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
            container.setScaleX(2.5f);
            container.setScaleY(2.5f);
            lblSecondFeedName.setScaleX(0.4f);
            lblSecondFeedName.setScaleY(0.4f);
        } else {
            params.removeRule(RelativeLayout.CENTER_IN_PARENT);
            params.addRule(RelativeLayout.LEFT_OF, this.savedLeftOfRule);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            container.setScaleX(1.0f);
            container.setScaleY(1.0f);
            lblSecondFeedName.setScaleX(1.0f);
            lblSecondFeedName.setScaleY(1.0f);
        }
        container.setLayoutParams(params);
    }

    /**
     * Posted because callers may not be on the main thread.
     */
    public void scheduleFullscreenLayout(final boolean fullscreen) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                VideoManager.this.applyFullscreenLayout(fullscreen);
            }
        });
    }

    private void showScreenshotToast() {
        Toast.makeText(this.context, "taking SS", Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the VR view in container slot 0, behind the overlays. The overlay is cleared after
     * 500 ms, and the refresh handler is called directly to apply the settings. Renderer, render
     * mode and options are set before onResume, which starts the GL thread.
     */
    public void startCardboardView() {
        // A start scheduled before the mode changed, or a second one, adds no view.
        if (!this.vrModeEnabled || this.cardboardView != null) {
            return;
        }
        CardboardView cardboardView = new CardboardView(this.context);
        this.cardboardView = cardboardView;
        this.lastHeading = 0.0f;
        this.container.addView(cardboardView, 0);
        this.overlayView.setVisibility(View.VISIBLE);
        onEventMainThread(new VisionPlusActivity.RefreshCardboardEvent());
        this.handler.postDelayed(
                this::clearOverlay,
                500);

        overlayView.setDepthOffset(VisionPlusActivity.settings.vrDepthOffset);

        overlaySettingsView.hideControls();
        overlaySettingsView.setVisibility(View.VISIBLE);

        // Puts VR flight back in step mode 0 and zeroes the stored virtual stick data, so no
        // earlier yaw command is carried into the new session.
        resetControlState();

        this.cardboardView.setEGLContextClientVersion(2);
        this.cardboardView.setRenderer(new RectanglesRenderer());
        this.cardboardView.setRenderMode(0);
        this.cardboardView.setDistortionCorrectionEnabled(true);
        this.cardboardView.setSettingsButtonEnabled(false);
        this.cardboardView.setAlignmentMarkerEnabled(false);
        this.cardboardView.onResume();
    }

    /**
     * Sends three ints: 1 or 0 for the model check, then the current resolution and aspect ratio
     * values.
     */
    public void sendVueVideoInfo() {
        LitchiVueServer.INSTANCE.sendIntTriple(Litchi.isMatriceOrMavicRangeModel(true) ? 1 : 0, Litchi.refreshEvent.videoResolution.value(),
                Litchi.refreshEvent.photoAspectRatio.value());
    }

    /**
     * Relies on the video view being at index 0, where createTextureView added it.
     */
    private void removeTextureView() {
        this.container.removeViewAt(0);
        this.textureView = null;
    }

    /**
     * Same index-0 rule as removeTextureView; startCardboardView inserts the VR view there.
     */
    private void removeCardboardView() {
        this.container.removeViewAt(0);
        this.cardboardView = null;
    }

    /**
     * The listener is set before the feed is attached. If there is no VideoFeeder, teardown(false)
     * undoes the view just added.
     */
    private void createTextureView() {
        // In VR only the VR view stands in the container; a second video view is not added.
        if (this.vrModeEnabled || this.textureView != null) {
            return;
        }
        this.textureView = new TextureView(this.context);
        this.container.addView(this.textureView, 0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.textureView.getLayoutParams();
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 1);
        this.textureView.setLayoutParams(params);
        this.textureView.setSurfaceTextureListener(this);
        if (VideoFeeder.getInstance() != null) {
            initPrimaryFeed();
        } else {
            Log.d(LOGTAG, "video feed is null, cannot set CB");
            teardown(false);
        }
    }

    /**
     * Posted by teardown, because view visibility must change on the main thread.
     */
    private void hideOverlays() {
        this.overlayView.setVisibilityy(View.GONE);
        this.overlayView.setVisibility(View.GONE);
        this.overlaySettingsView.setVisibility(View.GONE);
    }

    private void showSecondaryFeed() {
        this.feedView.attachVideoFeed(Litchi.getSecondaryVideoFeed(), false);
        setSecondaryFeedVisible(true);
    }

    /**
     * Scale 1.0 means the docked layout, so a click goes fullscreen; any other scale returns to
     * docked.
     */
    private void onFeedClicked(View v) {
        scheduleFullscreenLayout(v.getScaleX() == 1.0f);
    }

    /**
     * The transcoded feed is needed in native mode, when the SDK reports lens calibration or a key
     * frame fetch is needed, or while a Vue client is connected. Outside native mode it assumes
     * VideoFeeder.getInstance() is not null.
     */
    private boolean needsVideoFeed() {
        return this.nativeStreamMode || VideoFeeder.getInstance().isLensDistortionCalibrationNeeded() || VideoFeeder.getInstance().isFetchKeyFrameNeeded() || LitchiVueServer.INSTANCE.getStatus() == VueStatus.VUE_CONNECTED;
    }

    /**
     * The transcoderActive check makes repeated calls do nothing. If the SDK returns no transcoded
     * feed, the flag stays false.
     */
    public void startTranscoder() {
        if (!this.transcoderActive && needsVideoFeed()) {
            VideoFeeder.VideoFeed feed = VideoFeeder.getInstance().provideTranscodedVideoFeed();
            if (feed != null) {
                Log.d(LOGTAG, "starting transcoder");
                this.transcoderActive = true;
                feed.addVideoDataListener(this.secondaryDataListener);
            }
        }
    }

    /**
     * Called by startDJILive when startStream returns 0; it posts LiveStreamStartedEvent.
     */
    @KeepNameForProguard
    public void didStartLiveStream() {
        Litchi.getEventBus().post(new VisionPlusActivity.LiveStreamStartedEvent());
    }

    @KeepNameForProguard
    public void liveConnectFailed() {
        Litchi.getEventBus().post(new VisionPlusActivity.LiveStreamFailedEvent());
    }

    /**
     * The stopped event is posted at most once while liveStopRequested is set, and never for a
     * pause or in VR. The native path ends the stream on a new thread and never touches the SDK
     * manager.
     */
    public void stopLive(boolean paused) {
        if (!(paused || this.liveStopRequested || isVrEnabled())) {
            this.liveStopRequested = true;
            Litchi.getEventBus().post(new VisionPlusActivity.LiveStreamStoppedEvent());
        }
        if (this.nativeLiveStreaming) {
            new Thread(H264Parser::endLive).start();
            return;
        }
        if (isLiveActive()) {
            DJISDKManager.getInstance().getLiveStreamManager().stopStream();
        }
    }

    /**
     * Asks H264Parser in native live mode. Otherwise it asks the SDK manager, and returns false
     * when the SDK or its live manager is missing.
     */
    public boolean isLiveActive() {
        if (this.nativeLiveStreaming) {
            return H264Parser.isLiveStreaming();
        }
        if (!(DJISDKManager.getInstance() == null || DJISDKManager.getInstance().getLiveStreamManager() == null)) {
            return DJISDKManager.getInstance().getLiveStreamManager().isStreaming();
        }
        return false;
    }

    /**
     * Native mode toggles microphone recording; SDK mode mutes the stream's audio instead.
     */
    public void setLiveAudioEnabled(boolean enabled) {
        if (this.nativeLiveStreaming) {
            H264Parser.setRecordMicrophone(enabled);
            return;
        }
        if (DJISDKManager.getInstance() != null && DJISDKManager.getInstance().getLiveStreamManager() != null) {
            DJISDKManager.getInstance().getLiveStreamManager().setAudioMuted(!enabled);
        }
    }

    /**
     * Mode 1 starts the native streamer on a new thread and returns at once. Every other mode
     * configures the SDK manager and starts it synchronously.
     */
    public void startDJILive(int streamType, String rtmpUrl, int mode) {
        this.liveStreamType = streamType;
        this.nativeLiveStreaming = mode == 1;
        if (this.nativeLiveStreaming) {
            new Thread(() -> startLiveNative(rtmpUrl)).start();
            return;
        }
        LiveStreamManager lm = DJISDKManager.getInstance().getLiveStreamManager();
        lm.setLiveUrl(rtmpUrl);
        if (VisionPlusActivity.settings.rtmpBitrate == 0) {
            lm.setLiveVideoBitRateMode(LiveVideoBitRateMode.AUTO);
        } else {
            lm.setLiveVideoBitRateMode(LiveVideoBitRateMode.MANUAL);
            float vb;
            // Setting 1 gives 1, 2 gives 2, 3 gives 3.5, and anything else gives 1. Multiplying by
            // 1024 gives the rate passed to the SDK, so setting 3 gives 3584.
            switch (VisionPlusActivity.settings.rtmpBitrate) {
                case 1:
                    vb = 1.0f;
                    break;
                case 2:
                    vb = 2.0f;
                    break;
                case 3:
                    vb = 3.5f;
                    break;
                default:
                    vb = 1.0f;
                    break;
            }
            lm.setLiveVideoBitRate(vb * 1024.0f);
        }
        lm.setLiveVideoResolution(new LiveVideoResolution(this.streamWidth, this.streamHeight));
        lm.setAudioStreamingEnabled(true);
        lm.setAudioMuted(!VisionPlusActivity.settings.fbLiveRecAudio);
        // The listener is added once per instance, so repeated starts do not stack callbacks. Its
        // calls feed onLiveErrorStatus.
        if (!this.liveErrorListenerAdded) {
            this.liveErrorListenerAdded = true;
            lm.addLiveErrorStatusListener((status, message) -> VideoManager.this.onLiveErrorStatus(status, message));
        }
        this.liveErrorCount = 0;
        int ret = lm.startStream();
        // 0 means success. Only then is the start time recorded; any other value posts the failed
        // event.
        if (ret == 0) {
            lm.setStartTime();
            didStartLiveStream();
        } else {
            liveConnectFailed();
        }
        Log.d(LOGTAG, "startDJILive:" + ret + "\n isVideoStreamSpeedConfigurable:" + lm.isVideoStreamSpeedConfigurable() + "\n isLiveAudioEnabled:" + lm.isLiveAudioEnabled());
    }

    /**
     * Removes the same listener object that startTranscoder added; removal needs that same
     * reference.
     */
    public void stopTranscoder() {
        if (this.transcoderActive) {
            Log.d(LOGTAG, "ending transcoder");
            this.transcoderActive = false;
            VideoFeeder.getInstance().provideTranscodedVideoFeed().removeVideoDataListener(this.secondaryDataListener);
        }
    }

    /**
     * h264Initialized is left true, so feedH264Frame does not run nativeInit again after this.
     */
    public void releaseH264Parser() {
        if (this.h264Initialized) {
            this.h264Suspended = true;
            H264Parser.nativeDestroy();
            this.h264Suspended = false;
        }
    }

    /**
     * shutdown true also unregisters from the bus and stops ConnectionManager's decoder. Otherwise
     * the DJI codec survives while a live stream runs, so the stream keeps its decoder. View
     * removal is posted, while the CardboardView is paused immediately.
     */
    public void teardown(boolean shutdown) {
        if (shutdown) {
            Litchi.getEventBus().unregister(this);
        }
        VideoFeeder videoFeeder = VideoFeeder.getInstance();
        if (videoFeeder != null) {
            videoFeeder.getPrimaryVideoFeed().removeVideoDataListener(this.primaryDataListener);
        }
        stopTranscoder();
        if (this.codecManager != null && (!isLiveActive() || shutdown)) {
            Log.d(LOGTAG, "destroying DJI codec");
            this.codecManager.cleanSurface();
            this.codecManager.destroyCodec();
            this.codecManager = null;
        }
        if (shutdown) {
            ConnectionManager.INSTANCE.stopDecoder();
        }
        this.handler.post(() -> hideOverlays());
        CardboardView view = this.cardboardView;
        if (view != null) {
            view.onPause();
            this.handler.post(() -> removeCardboardView());
        }
        if (this.textureView != null) {
            this.handler.post(() -> removeTextureView());
        }
        this.started = false;
    }

    /**
     * Also clears the pending flag that isSecondaryFeedPending reports.
     */
    public void hideSecondaryFeed() {
        setSecondaryFeedVisible(false);
        this.secondaryFeedPending = false;
    }

    /**
     * Posted because feedView is a view and callers may not be on the main thread.
     */
    public void setSecondaryFeedVisible(final boolean on) {
        this.handler.post(new Runnable() {
            public void run() {
                VideoManager.this.setFeedOverlayOn(on);
            }
        });
    }

    private void setFeedOverlayOn(boolean on) {
        // The feed is shown only on the checked models with show2ndVideoFeed set; otherwise it is
        // always turned off.
        this.feedView.setOn((!Litchi.isInspireOrMavicAirModel() || !VisionPlusActivity.settings.show2ndVideoFeed) ? false : on);
    }

    /**
     * Opening: picks the first camera whose facing value is 0, asks for CAMERA permission, sets
     * preview size and rate, and sends frames to previewSurfaceTexture. Closing: restores the
     * projection, releases the camera and, unless disableVrMode is set, rebuilds VR through
     * setVrMode(true).
     */
    public void toggleCamera(boolean disableVrMode) {
        Log.d(LOGTAG, "toggle camera");
        int cameraIndex = 0;
        if (!this.cameraPreviewActive) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            int numberOfCameras = Camera.getNumberOfCameras();
            for (int index = 0; index < numberOfCameras; index++) {
                Camera.getCameraInfo(index, cameraInfo);
                if (cameraInfo.facing == 0) {
                    // If the permission is not yet granted, it returns with nothing opened and
                    // cameraPreviewActive still false.
                    if (!VisionTools.requestPermissionIfNeeded(this.context, "android.permission.CAMERA")) {
                        return;
                    }

                    this.camera = Camera.open(index);
                    cameraIndex = index;
                    break;
                }
            }

            if (this.camera == null) {
                Log.d(LOGTAG, "No front-facing camera found; opening default");
                return;
            }

            Camera.Parameters param = this.camera.getParameters();
            CameraUtils.choosePreviewSize(param, 1280, 720);
            CameraUtils.chooseFixedPreviewFps(param, 30000);
            this.camera.setParameters(param);

            if (this.context != null) {
                updateCameraOrientation((VisionPlusActivity) this.context, cameraIndex);
            }
            // The flag is set before startPreview, so onDrawEye switches to the preview texture as
            // soon as frames arrive.
            this.cameraPreviewActive = true;

            try {
                this.camera.setPreviewTexture(this.previewSurfaceTexture);
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            }

            this.camera.startPreview();
            return;
        }
        Log.d(LOGTAG, "toggle camera stop...");
        this.cameraPreviewActive = false;
        // Resets the projection that updateCameraOrientation may have mirrored for the preview.
        Matrix.orthoM(projectionMatrix, 0, 0.0f, (float) this.surfaceWidth, 0.0f, (float) this.surfaceHeight, -1.0f, 1.0f);
        this.camera.stopPreview();
        this.camera.release();
        this.camera = null;
        if (!disableVrMode) {
            setVrMode(true);
        }
    }

    /**
     * Returns 1 instead of 0, so callers dividing by it get no division by zero before the first
     * size is known.
     */
    public float getStreamHeight() {
        if (this.streamHeight == 0) {
            return 1.0f;
        }
        return (float) this.streamHeight;
    }

    /**
     * For a 4:3 photo on non-Matrice/Mavic-range models, only the 4:3 middle of the 16:9 frame
     * counts: 1280 becomes 1280/4*3 = 960, which is 720*4/3. ignoreSpecialRatio skips this and
     * returns the full width.
     */
    public float getStreamWidth(boolean ignoreSpecialRatio) {
        if (this.streamWidth == 0) {
            return 1.0f;
        }
        if (Litchi.isMatriceOrMavicRangeModel(true) || ignoreSpecialRatio || !isPhotoMode() || Litchi.refreshEvent.photoAspectRatio != SettingsDefinitions.PhotoAspectRatio.RATIO_4_3) {
            return (float) this.streamWidth;
        }
        return (((float) this.streamWidth) / 4.0f) * 3.0f;
    }

    /**
     * 1 means no data on either feed for over 2 s, which is also the case at start because the
     * timestamp is -1. 2 means data is arriving but the TextureView has not updated for over 2 s.
     * 0 means both are fresh.
     */
    public int getFeedStatus() {
        long now = System.currentTimeMillis();
        if (now > this.lastPrimaryFrameMillis + 2000) {
            return 1;
        }
        if (now > this.lastSurfaceUpdateMillis + 2000) {
            return 2;
        }
        return 0;
    }

    /**
     * displayedHeight and displayedWidth are the displayed video's size in view pixels; each offset
     * is half the overflow beyond the view. 0.5625 = 9/16, 1.3333 = 4/3, 1.7778 = 16/9.
     */
    private void updateCropTransform(boolean useStreamResolution) {
        // With no TextureView the previous transform is left as it was.
        if (this.textureView != null) {
            float viewWidth = (float) this.textureView.getWidth();
            float viewHeight = (float) this.textureView.getHeight();
            float viewAR = viewWidth / viewHeight;
            boolean landscapeTextureView = true;
            float videoWidth = getStreamWidth(true);
            float videoHeight = getStreamHeight();
            boolean portraitApp = Litchi.refreshEvent.orientation == SettingsDefinitions.Orientation.PORTRAIT;
            // Default scale is stream width over view width, for example 1280/1920 = 0.667. The
            // branches below may replace it.
            this.videoTransform.scale = videoWidth / viewWidth;
            float displayedHeight;
            float displayedWidth;
            if (isPhotoMode() && Litchi.refreshEvent.photoAspectRatio == SettingsDefinitions.PhotoAspectRatio.RATIO_4_3) {
                boolean matriceOrMavicRange = Litchi.isMatriceOrMavicRangeModel(true);
                if (portraitApp) {
                    // Portrait 4:3: the 4:3 width (for example 1280 gives 960) is measured against
                    // the view height, because the view is rotated.
                    this.videoTransform.scale = videoWidth / 4.0f * 3.0f / viewHeight;
                    float scaledHeight = 1.3333334f * viewHeight;
                    displayedHeight = useStreamResolution ? scaledHeight : viewHeight;
                    displayedWidth = scaledHeight * 0.5625f;
                } else if (matriceOrMavicRange) {
                    displayedWidth = viewWidth;
                    displayedHeight = viewHeight;
                    landscapeTextureView = false;
                } else {
                    // Landscape 4:3 with black bars: the scale is set by height. The displayed
                    // width is 16:9 or 4:3 of the view height, depending on useStreamResolution.
                    this.videoTransform.scale = videoHeight / viewHeight;
                    displayedWidth = useStreamResolution ? 1.7777778f * viewHeight : 1.3333334f * viewHeight;
                    displayedHeight = viewHeight;
                }
            } else if (portraitApp) {
                this.videoTransform.scale = videoWidth / viewHeight;
                displayedHeight = viewHeight;
                displayedWidth = viewHeight * 0.5625f;
            } else {
                displayedHeight = viewHeight;
                displayedWidth = viewWidth;
                landscapeTextureView = false;
            }
            // Fit by aspect ratio. For a 1280x720 stream in a 1920x1000 view, 1.778 < 1.92, so
            // scale = 720/1000 = 0.72, displayedWidth = 1000*1.778 = 1777.8 and offsetX =
            // (1777.8-1920)/2 = -71.1.
            if (!landscapeTextureView) {
                float videoAR = getStreamAspectRatio();
                if (videoAR < viewAR) {
                    this.videoTransform.scale = videoHeight / viewHeight;
                    displayedWidth = viewHeight * videoAR;
                } else {
                    displayedHeight = (1.0f / videoAR) * viewWidth;
                }
            }
            this.videoTransform.offsetY = (displayedHeight - viewHeight) / 2.0f;
            this.videoTransform.offsetX = (displayedWidth - viewWidth) / 2.0f;
        }
    }

    /**
     * Uses the stream-resolution variant of the transform and truncates each coordinate toward
     * zero through the int cast. Returns (0,0) when there is no TextureView.
     */
    public PointF mapPointToVideo(PointF p) {
        if (this.textureView == null) {
            return new PointF(0.0f, 0.0f);
        }
        updateCropTransform(true);
        return new PointF((float) ((int) ((p.x / this.videoTransform.scale) - this.videoTransform.offsetX)), (float) ((int) ((p.y / this.videoTransform.scale) - this.videoTransform.offsetY)));
    }

    public PointF mapVideoPointToView(PointF videoPoint, boolean useStreamResolution) {
        if (this.textureView == null) {
            return new PointF(0.0f, 0.0f);
        }
        updateCropTransform(useStreamResolution);
        PointF viewPoint = new PointF((videoPoint.x + this.videoTransform.offsetX) * this.videoTransform.scale, (videoPoint.y + this.videoTransform.offsetY) * this.videoTransform.scale);
        // Portrait swaps axes: video (x, y) becomes (y, streamHeight - x). With height 720, (100,
        // 50) becomes (50, 620).
        if (Litchi.refreshEvent.orientation == SettingsDefinitions.Orientation.PORTRAIT) {
            float x = viewPoint.x;
            viewPoint.x = viewPoint.y;
            viewPoint.y = getStreamHeight() - x;
        }
        return viewPoint;
    }

    /**
     * Unlike getStreamHeight there is no zero guard here; 1280x720 gives 1.778.
     */
    private float getStreamAspectRatio() {
        return (((float) this.streamWidth) * 1.0f) / ((float) this.streamHeight);
    }

    public synchronized boolean isStarted() {
        return this.started;
    }

    public synchronized boolean isSecondaryFeedPending() {
        return this.secondaryFeedPending;
    }

    public void setVRExpo(String txt) {
        this.overlayView.setVRExpo(txt);
    }

    public void setVRRecordTime(String txt) {
        this.overlayView.setVRRecordTime(txt);
    }

    public boolean isVrEnabled() {
        return this.vrModeEnabled;
    }

    /**
     * The flag is set before teardown and initVideo, so initVideo schedules the view for the new
     * mode and the old view is removed first.
     */
    public void setVrMode(boolean vrMode) {
        this.vrModeEnabled = vrMode;
        teardown(false);
        hideSecondaryFeed();
        initVideo();
        initSecondaryFeedIfAvailable();
    }

    /**
     * Threshold 0 turns peaking off. Otherwise it is on only for X5-family cameras, and the value
     * sent is one higher: setting 1 sends 2.
     */
    public void applyFocusPeaking() {
        if (this.codecManager != null) {
            int threshold = VisionPlusActivity.settings.peakFocusThreshold;
            boolean needsEnable = Litchi.isX5FamilyCamera() && threshold != 0;
            this.codecManager.setPeakFocusThresholdEnabled(needsEnable);
            if (needsEnable) {
                this.codecManager.setPeakFocusThreshold(threshold + 1);
            }
        }
    }

    public void applyOverexposureWarning() {
        if (this.codecManager != null) {
            this.codecManager.setOverexposureWarningEnabled(VisionPlusActivity.settings.zebra);
        }
    }

    /**
     * The data rate is set inside the mode callback, after mode selection finishes, even if that
     * step failed. The channel is shifted by one for find, so channel 0 looks up 1.
     */
    public void setLightbridgeChannel(final int channel) {
        final LightbridgeLink link = Litchi.getLightbridgeLink();
        if (link != null) {
            link.setChannelSelectionMode(ChannelSelectionMode.MANUAL, new CommonCallbacks.CompletionCallback() {
                @Override
                public void onResult(DJIError error) {
                    if (error != null) {
                        Log.d(VideoManager.LOGTAG, String.format("failed to setChannelSelectionMode:manual: %s", error.getDescription()));
                    }
                    link.setDataRate(LightbridgeDataRate.find(channel + 1), new CommonCallbacks.CompletionCallback() {
                        @Override
                        public void onResult(DJIError djiError) {
                            if (djiError != null) {
                                Log.d(VideoManager.LOGTAG, "setDataRate errorDescription =" + djiError.getDescription());
                            }
                        }
                    });
                }
            });
        }
    }

    public void updateCameraOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation;
        // Maps the display rotation constants 0..3 to 0, 90, 180 and 270 degrees.
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case 0:
                rotation = 0;
                break;
            case 1:
                rotation = 90;
                break;
            case 2:
                rotation = 180;
                break;
            case 3:
                rotation = 270;
                break;
            default:
                rotation = 0;
                break;
        }
        // At 90 the projection is the normal one. At 270 both axes run backwards, turning the
        // preview 180 degrees. At 0 and 180 the projection is left unchanged.
        if (rotation == 90) {
            Matrix.orthoM(this.projectionMatrix, 0, 0.0f, (float) this.surfaceWidth, 0.0f, (float) this.surfaceHeight, -1.0f, 1.0f);
        } else if (rotation == 270) {
            Matrix.orthoM(this.projectionMatrix, 0, (float) this.surfaceWidth, 0.0f, (float) this.surfaceHeight, 0.0f, -1.0f, 1.0f);
        }
    }

    public boolean cameraPreviewActive;

    public VideoManager(Context context,
                        RelativeLayout rl,
                        VideoFeedView feedView,
                        GimbalController gc,
                        boolean noNative) {
        this.savedLeftOfRule = 0;
        this.nativeStreamMode = false;
        // Placeholder output for DJICodecManager in native mode, created before any GL context
        // exists.
        this.placeholderSurfaceTexture = new SurfaceTexture(0);
        this.cameraMode = SettingsDefinitions.CameraMode.UNKNOWN;
        this.lastPrimaryFrameMillis = -1;
        this.lastSurfaceUpdateMillis = -1;
        this.nextTrackFrameMillis = -1;
        this.h264Initialized = false;
        this.h264Suspended = false;
        this.liveStopRequested = false;
        this.streamHeight = 720;
        this.streamWidth = 1280;
        this.bitmapResizePending = false;
        this.liveStreamType = 0;
        this.nativeLiveStreaming = true;
        this.liveErrorListenerAdded = false;
        this.liveErrorCount = 0;
        this.transcoderActive = false;
        this.videoTransform = new ViewTransform();
        this.cameraPreviewActive = false;
        this.surfaceTransformMatrix = new float[16];
        this.headTrackingReady = false;
        this.vrModeEnabled = false;
        this.rectangleDrawable = new ScaledDrawable2d(Drawable2d.Prefab.RECTANGLE);
        this.primaryOverlay = new Sprite2d(this.rectangleDrawable);
        this.secondaryOverlay = new Sprite2d(this.rectangleDrawable);
        this.projectionMatrix = new float[16];
        this.started = false;
        this.secondaryFeedPending = false;
        this.lastHeading = 0.0f;
        this.bitmap = Bitmap.createBitmap(this.streamWidth, this.streamHeight, Bitmap.Config.ARGB_8888);
        this.frameMat = new Mat();
        this.grayMat = new Mat();
        this.histogramMat = new Mat();
        // noNative turns off both the hardware-decoder path and the native tracker below, so no
        // native video code is used.
        nativeStreamMode = ConnectionManager.INSTANCE.usesHardwareDecoder() && !noNative;
        this.gimbalController = gc;
        this.context = context;
        this.container = rl;

        this.feedView = feedView;

        this.overlayView = (CardboardOverlayView) rl.findViewById(R.id.cardboard_overlay);
        this.overlaySettingsView = (CardboardOverlaySettingsView) this.container
                .findViewById(R.id.cardboard_overlaysettings);

        // The tracker is native code; with noNative (no native library loads) it is left out.
        if (!noNative) {
            VideoTracking.nativeInit(this);
        }
        // The handler runs on the main looper, so every post in this class lands on the UI thread.
        this.handler = new Handler(context.getMainLooper());
        ((View) feedView.getParent()).setOnClickListener(v -> onFeedClicked(v));
    }

    /**
     * Runs on an event-bus background thread, so file writing stays off the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(VisionPlusActivity.ScreenshotEvent event) {
        saveScreenshot(event);
    }

    /**
     * Saves only from the TextureView and only while tracking and histograms are off. The frame is
     * captured at 1280x720 and written as JPEG quality 85 to
     * screenshots/prefix_label_timestamp.jpg.
     */
    private void saveScreenshot(VisionPlusActivity.ScreenshotEvent event) {
        if (!this.vrModeEnabled && this.textureView != null && !this.trackingEnabled && !VisionPlusActivity.settings.histo) {
            if (VisionTools.isDebugBuild()) {
                this.handler.post(() -> showScreenshotToast());
            }
            Bitmap ss;
            if (this.vrModeEnabled) {
                this.pixelBuffer.rewind();
                GLES20.glReadPixels(0, 0, this.surfaceWidth, this.surfaceHeight, 6408, 5121, this.pixelBuffer);
                ss = Bitmap.createBitmap(this.surfaceWidth, this.surfaceHeight, Bitmap.Config.ARGB_8888);
                this.pixelBuffer.rewind();
                ss.copyPixelsFromBuffer(this.pixelBuffer);
            } else {
                ss = this.textureView.getBitmap(1280, 720);
            }
            if (ss != null) {
                File directory = FileManager.INSTANCE.getExternalDir("screenshots");
                if (directory != null) {
                    String fileName = String.format("%s/%s_%s_%d.jpg", directory.getAbsolutePath(), event.prefix, event.label, Long.valueOf(event.timestamp));
                    File file = new File(fileName);
                    OutputStream os = null;
                    try {
                        os = new BufferedOutputStream(new FileOutputStream(file));
                        ss.compress(Bitmap.CompressFormat.JPEG, 85, os);
                        ss.recycle();
                    } catch (FileNotFoundException fnfe) {
                        fnfe.printStackTrace();
                    } finally {
                        if (os != null) {
                            try {
                                os.close();
                            } catch (IOException ioe) {
                                ioe.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Sizes both overlay quads to a 16:9 box 0.55 times the shorter surface side, centered. A
     * 2560x1440 surface gives minDim 792, a 1408x792 quad and center (1280, 720). Portrait rotates
     * the video quad by -90 degrees.
     */
    public void updateGeoRectangles() {
        Log.d(LOGTAG, "updating geo with zoom percent = " + String.valueOf(VisionPlusActivity.settings.vrZoomPercent));
        float centerX = ((float) this.surfaceWidth) / 2;
        float centerY = ((float) this.surfaceHeight) / 2;
        float minDim = Math.min(this.surfaceWidth, this.surfaceHeight) * 0.55f;
        int roi_w = Math.round(1.7777778f * minDim);
        int roi_h = Math.round(minDim);
        Log.d(LOGTAG, String.format("%d %d", roi_w, roi_h));
        this.primaryOverlay.setScale((float) roi_w, (float) roi_h);
        this.primaryOverlay.setPosition(centerX, centerY);

        this.primaryOverlay.setRotation(Litchi.refreshEvent.orientation == SettingsDefinitions.Orientation.PORTRAIT ? -90.0f : 0.0f);
        // Keeps the shared drawable at unit scale, so each sprite's own scale alone sets its pixel
        // size.
        this.rectangleDrawable.setScale(1.0f);
        this.secondaryOverlay.setScale((float) roi_w, (float) roi_h);
        this.secondaryOverlay.setPosition(centerX, centerY);
    }

    private ByteBuffer pixelBuffer;

    /**
     * Fits the TextureView to the container scaled by its own scale factor, so 2.5x fullscreen
     * counts. The result is posted as SurfaceScaleEvent. In VR only the overlay rotation changes.
     */
    private void updateSurfaceScale() {
        float viewportViewActualWidth = this.container.getWidth();
        float viewPortviewActualheight = this.container.getHeight();
        float containerScaledWidth = this.container.getScaleX() * viewportViewActualWidth;
        float containerScaledheight = this.container.getScaleY() * viewPortviewActualheight;
        float containerAR = containerScaledWidth / containerScaledheight;
        Log.d(LOGTAG, String.format("reset surface sizes: %d %d - %d %d - %.2f %.2f", VisionPlusActivity.screenWidth, VisionPlusActivity.screenHeight,
                Integer.valueOf(this.textureView == null ? -1 : this.textureView.getWidth()),
                Integer.valueOf(this.textureView != null ? this.textureView.getHeight() : -1),
                Float.valueOf(containerScaledWidth), Float.valueOf(containerScaledheight)));
        int videoRatioType;
        // hasBlackBars checks the model with false, while other methods pass true.
        boolean hasBlackBars = !Litchi.isMatriceOrMavicRangeModel(false);
        // Type 0 is 4:3 photo, 2 is 3:2 photo and 1 is everything else. Type 2 follows the same
        // branches as type 1 below.
        if (Litchi.refreshEvent.photoAspectRatio == SettingsDefinitions.PhotoAspectRatio.RATIO_4_3 && isPhotoMode()) {
            videoRatioType = 0;
        } else if (Litchi.refreshEvent.photoAspectRatio == SettingsDefinitions.PhotoAspectRatio.RATIO_3_2 && isPhotoMode()) {
            videoRatioType = 2;
        } else {
            videoRatioType = 1;
        }
        boolean portrait = Litchi.refreshEvent.orientation == SettingsDefinitions.Orientation.PORTRAIT;
        Log.d(LOGTAG, String.format("videoRatioType: %s, hasBlackBars: %d, orientation: %s",
                videoRatioType == 1 ? "16:9" : videoRatioType == 2 ? "3:2" : "4:3", hasBlackBars ? 1 : 0,
                portrait ? "portrait" : "landscape"));
        float streamAR;

        if (isVrEnabled() && this.primaryOverlay != null) {
            this.primaryOverlay.setRotation(portrait ? -90.0f : 0.0f);
        } else if (this.textureView != null) {
            boolean handled;
            float scaleFactorX;
            float scaleFactorY;
            if (videoRatioType == 0) {
                if (!portrait) {
                    if (hasBlackBars) {
                        // Landscape 4:3 with black bars fills a 16:9 box of container height. A
                        // 2000x1000 container gives scaleX = 1.778*1000/2000 = 0.889.
                        scaleFactorX = 1.7777778f * containerScaledheight / containerScaledWidth;
                        scaleFactorY = 1.0f;
                        handled = true;
                    } else {
                        scaleFactorY = 1.0f;
                        handled = false;
                        scaleFactorX = 1.0f;
                    }
                } else {
                    // Portrait swaps the axes, because the view is rotated 90 degrees. Both scales
                    // are derived from the unrotated container size.
                    scaleFactorX = 1.3333334f * viewPortviewActualheight / viewportViewActualWidth;
                    scaleFactorY = 0.75f * containerScaledheight / this.container.getScaleX() / viewPortviewActualheight;
                    handled = true;
                }
            } else if (!portrait) {
                scaleFactorY = 1.0f;
                handled = false;
                scaleFactorX = 1.0f;
            } else {
                scaleFactorX = viewPortviewActualheight / viewportViewActualWidth;
                scaleFactorY = 9.0f * containerScaledheight / 16.0f / this.container.getScaleX() / viewPortviewActualheight;
                handled = true;
            }
            // Fits by stream aspect ratio. A 2000x1000 container (AR 2) with a 1280x720 stream
            // (1.778) gives scaleX = 1000*1.778/2000 = 0.889, with Y kept at 1.
            if (!handled) {
                streamAR = getStreamAspectRatio();
                if (streamAR < containerAR) {
                    scaleFactorX = containerScaledheight * streamAR / containerScaledWidth;
                } else {
                    scaleFactorY = containerScaledWidth * (1.0f / streamAR) / containerScaledheight;
                }
            }
            // NaN, for example from 0/0 with a container not yet laid out, falls back to 1.
            float finalScaleX = Float.isNaN(scaleFactorX) ? 1.0f : scaleFactorX;

            float finalScaleY = Float.isNaN(scaleFactorY) ? 1.0f : scaleFactorY;

            this.textureView.setRotation(portrait ? 90.0f : 0.0f);
            this.textureView.setScaleX(finalScaleX);
            this.textureView.setScaleY(finalScaleY);
            Log.d(LOGTAG, String.format("setting scales to %.2f %.2f (stream: %dx%d)", Float.valueOf(finalScaleX), Float.valueOf(finalScaleY), Integer.valueOf(this.streamWidth), Integer.valueOf(this.streamHeight)));
            Litchi.getEventBus().post(new VisionPlusActivity.SurfaceScaleEvent(finalScaleX, finalScaleY, videoRatioType, hasBlackBars, portrait));
        }
    }

    public void resetHeadTracker() {
        if (this.cardboardView != null) {
            this.cardboardView.resetHeadTracker();
        }
    }

    /**
     * Zeroes the VR step mode and the stored stick data. The settings refresh is posted because
     * the settings view must change on the main thread.
     */
    public void resetControlState() {
        VisionPlusActivity.settings.vrStepCount = 0;
        this.handler.post(new Runnable() {
            public void run() {
                VideoManager.this.updateOverlaySettings();
            }
        });
        if (this.context != null) {
            ((VisionPlusActivity) this.context).virtualStickData = new FlightControlData(0.0f, 0.0f, 0.0f, 0.0f);
        }
    }

    /**
     * Builds a two-line label: horizontal distance, vertical distance and speed, then altitude
     * truncated to an int, signal, and uplink/downlink quality percentages.
     */
    public void updateOsdText(double odh, double odv, double ods, double alt, int rssi, int uplinkQuality, int downlinkQuality) {
        this.overlayView.setLabel(new StringBuilder(String.format(VisionPlusActivity.distanceHFormat, new Object[]{VisionTools.formatDistance(odh)})).append("  ").append(String.format(VisionPlusActivity.distanceVFormat, new Object[]{VisionTools.formatDistance(odv)})).append("  ").append(String.format(VisionPlusActivity.speedFormat, new Object[]{VisionTools.formatSpeed(ods)})).append("\n").append(String.format(VisionPlusActivity.altitudeFormat, new Object[]{Integer.valueOf((int) alt)})).append("  ").append(String.format(VisionPlusActivity.signalFormat, new Object[]{Integer.valueOf(rssi)})).append(String.format("  \u2191 %d%% \u2193 %d%%", new Object[]{Integer.valueOf(uplinkQuality), Integer.valueOf(downlinkQuality)})).toString());
    }

    private void updateOverlaySettings() {
        if (this.overlaySettingsView != null) {
            this.overlaySettingsView.refreshValues();
        }
    }

    /**
     * The corners go through mapPointToVideo; the center is passed on unchanged. Confidence below
     * 0.3, below 0.6 and the rest get three different colors, so 0.45 takes the middle one.
     */
    public void onRectangleUpdated(float centerX, float centerY, float topLeftX, float topLeftY, float bottomRightX, float bottomRightY, float confidence) {
        VisionPlusActivity.TrackingRectangleEvent e = new VisionPlusActivity.TrackingRectangleEvent();
        e.topLeft = mapPointToVideo(new PointF(topLeftX, topLeftY));
        e.bottomRight = mapPointToVideo(new PointF(bottomRightX, bottomRightY));
        e.center = new PointF(centerX, centerY);
        if (((double) confidence) < 0.3d) {
            e.color = -65536;
        } else if (((double) confidence) < 0.6d) {
            e.color = -256;
        } else {
            e.color = -16711936;
        }
        e.confidence = confidence;
        Litchi.getEventBus().post(e);
    }

    public void setLiveResolution() {
        DJISDKManager.getInstance().getLiveStreamManager().setLiveVideoResolution(new LiveVideoResolution(this.streamWidth, this.streamHeight));
    }

    /**
     * Runs when the TextureView's surface is ready; it is the non-VR counterpart of initDecoder.
     * It schedules a rescale, starts the native decoder on this surface in native mode, and
     * creates the DJI codec or redirects a live-kept one.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Log.d(LOGTAG, String.format("onsurfacetexture available: %d %d", Integer.valueOf(width), Integer.valueOf(height)));
        scheduleSurfaceUpdate();
        if (this.nativeStreamMode) {
            ConnectionManager connectionManager = ConnectionManager.INSTANCE;
            connectionManager.setOutputSurface(new Surface(surface));
            connectionManager.startDecoder();
        }

        if (this.codecManager == null) {
            Log.d(LOGTAG, "init DJI decoder");
            this.codecManager = new DJICodecManager(this.context, this.nativeStreamMode ? this.placeholderSurfaceTexture : surface, width, height, UsbAccessoryService.VideoStreamSource.Camera);
        } else if (!this.nativeStreamMode && isLiveActive()) {
            this.codecManager.changeOutputSurface(surface);
        }
        this.codecManager.resetKeyFrame();
        applyFocusPeaking();
        applyOverexposureWarning();
    }

    /**
     * The codec is kept while live so the stream survives a lost view. Returning false tells
     * TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d(LOGTAG, "onsurfacetexture destroyed");

        if (this.codecManager != null && !isLiveActive()) {
            Log.d(LOGTAG, "destroying DJI codec");
            this.codecManager.cleanSurface();
            this.codecManager.destroyCodec();
            this.codecManager = null;
        }
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        Log.d(LOGTAG, String.format("onsurfacetexture sizechanged, is now: %d %d", Integer.valueOf(width), Integer.valueOf(height)));
    }

    /**
     * Returns false when the decoder output size has just changed.
     */
    public boolean checkDecoderOutputSize() {
        // Called for each TextureView update and each VR frame. A change from 1280x720 to
        // 1920x1080 returns false once, then true on later frames.
        if (this.codecManager != null) {
            Integer newWidth = this.codecManager.getVideoWidth();
            Integer newHeight = this.codecManager.getVideoHeight();
            if (this.streamHeight != newHeight.intValue() || this.streamWidth != newWidth.intValue()) {
                this.streamWidth = newWidth;
                this.streamHeight = newHeight;
                Log.d(LOGTAG, String.format("decoder output size changed to %dx%d",
                        Integer.valueOf(this.streamWidth), Integer.valueOf(this.streamHeight)));
                scheduleSurfaceUpdate();
                this.bitmapResizePending = true;
                // A running track is stopped, because its coordinates belong to the old frame
                // size.
                if (VisionPlusActivity.appMode == VisionPlusActivity.APP_MODE.TRACK && VisionPlusActivity.trackStatus == VisionPlusActivity.TRACK_STATUS.RUNNING) {
                    this.trackingEnabled = false;
                    Litchi.getEventBus().post(new VisionPlusActivity.TrackingStoppedEvent());
                }
                // The live and Vue resolutions follow the new size only when one of those outputs
                // can be in use.
                if (this.nativeStreamMode || isLiveActive() || LitchiVueServer.INSTANCE.getStatus() == VueStatus.VUE_CONNECTED) {
                    setLiveResolution();
                    if (LitchiVueServer.INSTANCE.getStatus() == VueStatus.VUE_CONNECTED) {
                        sendVueVideoInfo();
                    }
                }
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Nothing runs in a frame where the size just changed. Tracking takes precedence over the
        // histogram, and the histogram is skipped in VR.
        if (this.textureView != null) {
            if (checkDecoderOutputSize()) {
                long now = System.currentTimeMillis();
                this.lastSurfaceUpdateMillis = now;
                if (this.trackingEnabled && VisionPlusActivity.appMode == VisionPlusActivity.APP_MODE.TRACK) {
                    // At most one tracker frame per 66 ms, about 15 per second; the frame is
                    // copied through the reused capture bitmap.
                    if (now > this.nextTrackFrameMillis) {
                        Utils.bitmapToMat(this.textureView.getBitmap(getResizedBitmap()), this.frameMat);
                        VideoTracking.nativeProcessFrame(this.frameMat.getNativeObjAddr());
                        this.nextTrackFrameMillis = now + 66;
                    }
                } else if (VisionPlusActivity.settings.histo && !isVrEnabled()) {
                    // At most one histogram per 500 ms.
                    if (now > this.nextHistogramMillis) {
                        this.nextHistogramMillis = now + 500;
                        Utils.bitmapToMat(this.textureView.getBitmap(getResizedBitmap()), this.frameMat);
                        if (!(Litchi.isMatriceOrMavicRangeModel(true) || !isPhotoMode() || Litchi.refreshEvent.photoAspectRatio != SettingsDefinitions.PhotoAspectRatio.RATIO_4_3)) {
                            // For 4:3 photo mode, keeps the middle 960 pixels of a 1280x720 frame:
                            // (1280 - 960)/2 = 160 from the left, full height.
                            this.frameMat = new Mat(this.frameMat, new Rect(160, 0, 960, 720));
                        }
                        Imgproc.cvtColor(this.frameMat, this.grayMat, 11);
                        List<Mat> images = new LinkedList<>();
                        images.add(this.grayMat);
                        MatOfFloat ranges = new MatOfFloat(0.0f, 256.0f);
                        MatOfInt vMOI = new MatOfInt(HistogramView.binCount);
                        // One-channel histogram of the gray image with HistogramView.binCount bins
                        // over 0..256, posted to the histogram view.
                        Imgproc.calcHist(images, new MatOfInt(0), new Mat(), this.histogramMat, vMOI, ranges);
                        Litchi.getEventBus().post(new HistogramView.HistogramEvent(this.histogramMat));
                    }
                }
            }
        }
    }

    public boolean isPhotoMode() {
        return this.cameraMode == SettingsDefinitions.CameraMode.SHOOT_PHOTO;
    }

    @KeepNameForProguard
    public String getCameraName() {
        dji.sdk.camera.Camera cam = Litchi.getCurrentCamera();
        if (cam != null) {
            return cam.getDisplayName();
        }
        return null;
    }

    @KeepNameForProguard
    public void stopLiveStream() {
        stopLive(false);
    }

    @KeepNameForProguard
    public boolean usesWifiAirLink() {
        return Litchi.getWiFiLink() != null;
    }

    /**
     * Without a camera it tears down and returns. It registers on the bus once, marks the instance
     * started, and builds the VR or texture view 500 ms later on the main thread.
     */
    public void initVideo() {
        if (Litchi.getCurrentCamera() == null) {
            Log.d(LOGTAG, "tried to init but cam is null, no point");
            teardown(false);
            return;
        }

        if (!Litchi.getEventBus().isRegistered(this)) {
            Litchi.getEventBus().register(this);
        }

        this.started = true;
        // When the hardware decoder is in use and the hardware name is not one of the two listed
        // values, Build.HARDWARE is overwritten through reflection, so later readers of that field
        // see the listed value. Any reflection failure is only printed.
        if (ConnectionManager.INSTANCE.usesHardwareDecoder()) {
            String hwName = Build.HARDWARE.toLowerCase();
            if (!hwName.equals("oriole") && !hwName.equals("raven")) {
                Log.d(LOGTAG, "enforcing SW decoder...");
                // overwrite the reported hardware name via reflection
                try {
                    Field hardwareField = Build.class.getDeclaredField("HARDWARE");
                    hardwareField.setAccessible(true);
                    hardwareField.set(null, "oriole");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        if (vrModeEnabled) {
            this.handler.postDelayed(this::startCardboardView,
                    500);
        } else {
            Log.d(LOGTAG, String.format("init cam con: %s", camConInitialized ? "true" : "false"));
            this.handler.postDelayed(() -> createTextureView(),
                     500);
        }
    }

    /**
     * With no secondary feed it hides the feed view. Otherwise it marks the feed pending and shows
     * it 500 ms later, outside VR only.
     */
    public void initSecondaryFeedIfAvailable() {
        if (VideoFeeder.getInstance() == null || VideoFeeder.getInstance().getSecondaryVideoFeed() == null) {
            hideSecondaryFeed();
            return;
        }
        this.secondaryFeedPending = true;
        if (!this.vrModeEnabled) {
            this.handler.postDelayed(() -> showSecondaryFeed(),
                    500);
        }
    }

    /**
     * Starts the transcoder if needed, then attaches the primary listener; the second argument is
     * the inverse of nativeStreamMode. Native mode also enables decoding in H264Parser.
     */
    public void initPrimaryFeed() {
        Log.d(LOGTAG, "initPrimaryVideoFeed");
        startTranscoder();
        VideoFeeder.getInstance().getPrimaryVideoFeed().addVideoDataListener(this.primaryDataListener, !this.nativeStreamMode);
        if (this.nativeStreamMode) {
            H264Parser.enableVideoDecoding();
        }
    }

    /**
     * The parser is initialized lazily with the first frame, on the data callback thread.
     */
    private void feedH264Frame(byte[] videoBuffer, int size) {
        if (!this.h264Initialized) {
            H264Parser.nativeInit(this, ConnectionManager.INSTANCE);
            this.h264Initialized = true;
        }
        if (!this.h264Suspended) {
            H264Parser.parse(videoBuffer, size);
        }
    }

    /**
     * Both feeds call this, so data on either one keeps getFeedStatus fresh. CameraConnectedEvent
     * is posted once, 1 s after the first data.
     */
    private void markPrimaryFrameReceived() {
        if (!camConInitialized) {
            Log.d(LOGTAG, "setting init cam con to true");
            camConInitialized = true;
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    Litchi.getEventBus().post(new VisionPlusActivity.CameraConnectedEvent());
                }
            }, 1000);
        }
        this.lastPrimaryFrameMillis = System.currentTimeMillis();
    }

    /**
     * The field is read once into a local, because teardown on another thread may set it to null
     * between the check and the call. In native mode neither branch runs, and only the timestamp
     * changes.
     */
    private void onPrimaryVideoData(byte[] videoBuffer, int size) {
        markPrimaryFrameReceived();
        DJICodecManager codecManager = this.codecManager;
        if (codecManager != null && !this.nativeStreamMode) {
            codecManager.sendDataToDecoder(videoBuffer, size, DJICodecManager.VideoSource.CAMERA);
        }
        if (!this.transcoderActive && !this.nativeStreamMode) {
            feedH264Frame(videoBuffer, size);
        }
    }

    /**
     * Transcoded data goes to H264Parser and, while a Vue client is connected, out as raw bytes.
     */
    private void onSecondaryVideoData(byte[] videoBuffer, int size) {
        markPrimaryFrameReceived();
        feedH264Frame(videoBuffer, size);
        LitchiVueServer server = LitchiVueServer.INSTANCE;
        if (server.getStatus() == VueStatus.VUE_CONNECTED) {
            server.sendRaw(videoBuffer);
        }
    }

    /**
     * On connect it starts the transcoder and sends the resolution and video info. Back at ready,
     * it stops the transcoder once nothing else needs it.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LitchiVueServer.StatusNotifier event) {
        LitchiVueServer server = LitchiVueServer.INSTANCE;
        Log.d(LOGTAG, String.format("vue status changed to %s", server.getStatus()));
        if (server.getStatus() == VueStatus.VUE_CONNECTED) {
            startTranscoder();
            setLiveResolution();
            sendVueVideoInfo();
            return;
        }
        if (server.getStatus() == VueStatus.VUE_READY && !needsVideoFeed()) {
            stopTranscoder();
        }
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ConnectionManager.DecoderSizeChangedEvent event) {
        ConnectionManager connectionManager = ConnectionManager.INSTANCE;
        Log.d(LOGTAG, "DECODER_SIZE_CHANGED: " + connectionManager.getDecoderWidth() + "x" + connectionManager.getDecoderHeight());
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CameraModeEvent event) {
        this.cameraMode = event.mode;
        scheduleSurfaceUpdate();
        Litchi.getEventBus().post(Litchi.refreshEvent);
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VisionPlusActivity.RefreshCardboardEvent event) {
        // The overlay UI is visible or gone according to vrEnableUi; the label is cleared until
        // the next updateOsdText.
        this.overlayView.setVisibilityy(VisionPlusActivity.settings.vrEnableUi ? 0 : 8);
        this.overlayView.setDepthOffset(VisionPlusActivity.settings.vrDepthOffset);
        this.overlayView.setLabel("");
    }

    /**
     * The listeners are held in final fields, so teardown and stopTranscoder can remove the exact
     * objects that were added.
     */
    private final VideoFeeder.VideoDataListener primaryDataListener = new VideoFeeder.VideoDataListener() {
        @Override
        public void onReceive(byte[] bytes, int size) {
            onPrimaryVideoData(bytes, size);
        }
    };

    private final VideoFeeder.VideoDataListener secondaryDataListener = new VideoFeeder.VideoDataListener() {
        @Override
        public void onReceive(byte[] bytes, int size) {
            onSecondaryVideoData(bytes, size);
        }
    };
}

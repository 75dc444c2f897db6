package com.alnetra.visionplus.util;

import com.mibelio.litchifordji.R;

import dji.common.camera.SettingsDefinitions.CameraMode;

/**
 * The app's capture modes, across the camera's shoot photo modes and flat modes. The value is the
 * position in this list (the camera menus index litchi_camera_mode_array and values() with it),
 * the key the mode's icon, and the camera mode the one the camera is in while it captures so.
 */
public enum LitchiCaptureMode {
    PHOTO_SINGLE(CameraMode.SHOOT_PHOTO),
    PHOTO_HDR(CameraMode.SHOOT_PHOTO),
    PHOTO_BURST(CameraMode.SHOOT_PHOTO),
    PHOTO_AEB(CameraMode.SHOOT_PHOTO),
    PHOTO_INTERVAL(CameraMode.SHOOT_PHOTO),
    PHOTO_TIME_LAPSE(CameraMode.SHOOT_PHOTO),
    PHOTO_PANORAMA(CameraMode.SHOOT_PHOTO),
    PHOTO_RAW_BURST(CameraMode.SHOOT_PHOTO),
    PHOTO_SHALLOW_FOCUS(CameraMode.SHOOT_PHOTO),
    PHOTO_EHDR(CameraMode.SHOOT_PHOTO),
    PHOTO_HYPER_LIGHT(CameraMode.SHOOT_PHOTO),
    PHOTO_HYPER_LAPSE(CameraMode.SHOOT_PHOTO),
    PHOTO_SUPER_RESOLUTION(CameraMode.SHOOT_PHOTO),
    PHOTO_HIGH_RESOLUTION(CameraMode.SHOOT_PHOTO),
    PHOTO_COUNTDOWN(CameraMode.SHOOT_PHOTO),
    PHOTO_SMART(CameraMode.SHOOT_PHOTO),
    INTERNAL_AI_SPOT_CHECKING(CameraMode.SHOOT_PHOTO),
    VIDEO_NORMAL(CameraMode.RECORD_VIDEO),
    VIDEO_SLOW_MOTION(CameraMode.RECORD_VIDEO),
    VIDEO_HDR(CameraMode.RECORD_VIDEO),
    VIDEO_ASTEROID(CameraMode.RECORD_VIDEO),
    VIDEO_ROCKET(CameraMode.RECORD_VIDEO),
    VIDEO_DRONIE(CameraMode.RECORD_VIDEO),
    VIDEO_CIRCLE(CameraMode.RECORD_VIDEO),
    VIDEO_HELIX(CameraMode.RECORD_VIDEO),
    VIDEO_BOOMERANG(CameraMode.RECORD_VIDEO),
    VIDEO_DOLLY_ZOOM(CameraMode.RECORD_VIDEO),
    UNKNOWN(CameraMode.UNKNOWN);

    private final CameraMode cameraMode;

    LitchiCaptureMode(CameraMode cameraMode) {
        this.cameraMode = cameraMode;
    }

    public int getValue() {
        return ordinal();
    }

    public int getKey() {
        return cameraMode == CameraMode.RECORD_VIDEO ? R.drawable.capturemode_video : R.drawable.capturemode_photo;
    }

    public CameraMode getCameraMode() {
        return cameraMode;
    }
}

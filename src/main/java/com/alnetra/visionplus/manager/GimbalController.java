/*
 * Turns manual stick inputs and target-tracking geometry into gimbal commands. It sends either
 * speed commands through DataGimbalSpeedControl or absolute-angle rotations, depending on
 * Litchi.usesAbsoluteGimbalControl. Manual control needs setInputs to store inputs and set active,
 * and start2 to start a Timer that converts those inputs into commands every 100 ms. stop clears
 * both flags, cancels the timer and sends zero speeds. Current angles are read from static fields
 * of VisionPlusActivity, and Float.MAX_VALUE marks an axis not to drive, which setSpeeds turns
 * into 0.
 */
package com.alnetra.visionplus.manager;

import android.os.SystemClock;
import android.util.Log;

import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.VisionPlusActivity;
import com.alnetra.visionplus.VisionTools;

import dji.common.error.DJIError;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.midware.data.model.P3.DataGimbalSpeedControl;
import dji.sdk.gimbal.Gimbal;

import java.util.Timer;
import java.util.TimerTask;

public class GimbalController {

    private String logTag = "GimbalManager";

    private float pitchInput;
    private float yawInput;
    private Timer pollTimer;
    public boolean active = false;
    public boolean started = false;

    protected float pitchScale = 100F / VisionPlusActivity.MaxTiltSpeed;

    protected float yawScale = 100F / VisionPlusActivity.MaxPanSpeed;

    /**
     * Seconds since boot before which sendRotation drops absolute rotations. Starting it at
     * construction time lets the first rotation through.
     */
    private double nextRotateTime = SystemClock.elapsedRealtimeNanos() / 1000000000D;

    static void _tickSpeed(GimbalController m) {
        m.updateSpeeds();
    }

    private void logError(DJIError e) {
        if (e != null) {
            Log.d(logTag, String.format("failed to rotategimbalbyangle 2: %s", e.getDescription()));
        }
    }

    /**
     * Each of pitch2 and yaw2 is the signed square of a scaled input, halved and divided by 10, so
     * small inputs move slowly. Example: a scaled input of 20 gives 20 / 2 * 20 = 200, then 20. A
     * zero input gives Float.MAX_VALUE. The yaw2 square is capped at 1600, so yaw2 peaks at 160,
     * and yaw2 is always the marker when Litchi.isMini1orMavic2Camera is true. In absolute mode,
     * pitch2 becomes an offset from the current pitch.
     */
    private void updateSpeeds() {
        float fixedPitch = pitchInput * pitchScale;
        float fixedYaw = -yawScale * yawInput;

        boolean isMavic2Camera = Litchi.isMini1orMavic2Camera();
        float yaw2;
        float pitch2;
        if (!isMavic2Camera) {
            yaw2 = (fixedPitch < 0) ? (Math.min(1600F, fixedPitch / 2F * fixedPitch) / 10F * -1F) : (fixedPitch > 0) ? (Math.min(1600F, Math.abs(fixedPitch / 2F * fixedPitch)) / 10F * 1F) : Float.MAX_VALUE;
        } else {
            yaw2 = Float.MAX_VALUE;
        }
        pitch2 = (fixedYaw > 0) ? (fixedYaw / 2F * fixedYaw / 10F) : (fixedYaw < 0) ? (Math.abs(fixedYaw / 2F * fixedYaw) / 10F * -1F) : Float.MAX_VALUE;

        if (Litchi.usesAbsoluteGimbalControl()) {
            rotateTo(getPitchAngle() + (pitch2 == Float.MAX_VALUE ? 0F : pitch2), yaw2, 0.5);
            return;
        }

        setSpeeds(pitch2, yaw2);
    }

    /**
     * Cancels any earlier timer so only one is polling. The task fires at once and then every 100
     * ms on the Timer's thread, and it does nothing while active is false.
     */
    private void startPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (GimbalController.this.active) {
                    GimbalController._tickSpeed(GimbalController.this);
                }
            }
        }, 0, 100);
    }

    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    public void setInputs(float pitch, float yaw) {
        active = true;
        pitchInput = pitch;
        yawInput = yaw;
    }

    private float lastPitchSpeed;
    public void trackTarget(float xForward, float targetTopBottom, float objTopBottom, boolean overrideYaw, float destHeading) {
        if (Litchi.usesAbsoluteGimbalControl()) {
            trackWithAngle(xForward, targetTopBottom, objTopBottom, overrideYaw, destHeading);
            return;
        }

        // Maps the gimbal pitch onto a scale where -90° gives (-900 + 900) / 1.2 = 0 and 0° gives
        // 750, the same scale targetY uses.
        double currentY = (int) ((VisionPlusActivity.gimbalPitch / 0.1F + 900F) / 1.2F);

        double angle = Math.atan((targetTopBottom - objTopBottom) / xForward) * 180 / Math.PI;
        angle = Math.max(-30, angle);
        // Clamps the target angle at -30° and maps it onto that scale. Example: 30° below level
        // gives 750 - 250 = 500. With a level gimbal at 750 it rotates down at min(600, 250 * 2) /
        // 10 = 50.
        double targetY = 750 - (int) (angle * 750 / 90);
        boolean shouldRotateUp = targetY > currentY;

        float pitch = Math.min(600F, (float) Math.abs(targetY - currentY) * 2F);
        pitch = Math.max(1F, pitch) / 10F;
        float pitch2 = (shouldRotateUp ? 1F : -1F) * pitch;

        float yaw2 = Float.MAX_VALUE;

        // Smooth out large jumps relative to the previous pitch speed.
        float pitchDiagnostic = Math.abs(pitch2 - lastPitchSpeed);
        // A sign reversal sends 0 first. Otherwise the magnitude moves one fifth of the jump
        // toward the new speed. Example: from last 10 to new 20, the jump is 10, so 10 + 2 = 12.
        if (pitchDiagnostic > 0.8) {
            float v = lastPitchSpeed * pitch2;
            if (v < 0) {
                pitch = 0;
            } else if (Math.abs(pitch2) > Math.abs(lastPitchSpeed)) {
                pitch = Math.abs(lastPitchSpeed) + (pitchDiagnostic / 5F);
            } else {
                pitch = Math.abs(lastPitchSpeed) - (pitchDiagnostic / 5F);
            }
        }

        // Headings are handled in tenths of a degree, normalized to ±1800, and turned the short
        // way. Example: target 170° (1700) and current -170° (-1700) differ by 3400, which becomes
        // 200 with the direction flipped, so yaw2 = -20. The difference is capped at 1000 and
        // raised from 0 to 1.
        if (overrideYaw && Litchi.isInspireOrMatriceModel()) {
            float targetHeading = destHeading * 10;
            float currentHeading = VisionPlusActivity.gimbalHeading / 0.1F;
            if (currentHeading > 1800) currentHeading -= 3600;
            else if (currentHeading < -1800) currentHeading += 3600;
            boolean shouldRotateRight = targetHeading > currentHeading;

            float yawDiff = Math.abs(targetHeading - currentHeading);
            if (yawDiff > 1800) {
                yawDiff = 3600F - yawDiff;
                shouldRotateRight = !shouldRotateRight;
            }

            yawDiff = Math.min(1000F, yawDiff);
            if (yawDiff == 0) {
                yawDiff = 1;
            }
            yaw2 = (shouldRotateRight ? 1 : -1) * (yawDiff / 10F);
        }

        float finalPitch = (shouldRotateUp ? 1 : -1) * pitch;

        setSpeeds(finalPitch, yaw2);
        lastPitchSpeed = finalPitch;
    }

    /**
     * Example: a height difference of 10 over a forward distance of 10 gives a pitch of -45°.
     * Heading is used as absolute yaw only with overrideYaw.
     */
    public void trackWithAngle(float xForward, float targetTopBottom, float objTopBottom, boolean overrideYaw, float destHeading) {
        float pitch = -1F * (float) Math.toDegrees(Math.atan((targetTopBottom - objTopBottom) / xForward));
        float finalPitch = pitch;
        rotateTo(finalPitch, !overrideYaw ? Float.MAX_VALUE : destHeading, 0.5);
    }

    public float getPitchAngle() {
        return VisionPlusActivity.gimbalPitch;
    }

    public float getYawAngle() {
        return VisionPlusActivity.gimbalYaw;
    }

    public void setMoveSpeeds(float pitchSpeed, boolean upDirection, float yawSpeed, boolean leftDirection) {
        float finalYaw = yawSpeed == 0 ? Float.MAX_VALUE : ((leftDirection ? 1 : -1) * yawSpeed);
        float finalPitch = (upDirection ? 1F : -1F) * pitchSpeed;
        setSpeeds(finalPitch, finalYaw);
    }

    // Absolute rotation, clamped to the model's tilt and pan limits.
    public void rotateTo(float pitch, float yaw, double duration) {
        float minPitch = VisionTools.minTiltAngle();
        float maxPitch = VisionTools.modelMaxTilt();
        pitch = Math.max(minPitch, Math.min(pitch, maxPitch));

        float panLimit = VisionTools.panLimit();
        // Yaw is clamped to ±panLimit only when the model reports a positive limit; otherwise it
        // becomes the marker.
        if (panLimit > 0 && yaw != Float.MAX_VALUE) {
            yaw = Math.max(-panLimit, Math.min(yaw, panLimit));
        } else {
            yaw = Float.MAX_VALUE;
        }

        Rotation rotation = new Rotation.Builder().mode(RotationMode.ABSOLUTE_ANGLE).pitch(pitch).yaw(yaw).roll(Float.MAX_VALUE).time(duration).build();
        sendRotation(rotation);
    }

    public void setYawSpeed(double yawSpeed, boolean leftDirection) {
        float yaw2 = (float) yawSpeed * (leftDirection ? 1 : -1);
        setSpeeds(Float.MAX_VALUE, yaw2);
    }

    // Absolute pitch rotation, clamped to the model's tilt limits.
    public void rotatePitchTo(float pitch, double duration) {
        float minPitch = VisionTools.minTiltAngle();
        float maxPitch = VisionTools.modelMaxTilt();
        pitch = Math.max(minPitch, Math.min(pitch, maxPitch));

        Rotation rotation = new Rotation.Builder().mode(RotationMode.ABSOLUTE_ANGLE).pitch(pitch).yaw(Float.MAX_VALUE).roll(Float.MAX_VALUE).time(duration).build();
        sendRotation(rotation);
    }

    /**
     * Polling is cancelled before the zero command so no later scheduled tick resends the old
     * inputs.
     */
    public void stop() {
        active = false;
        started = false;
        stopPolling();

        stopSpeeds();
    }

    public void resetGimbal() {
        Gimbal gimbal = Litchi.getGimbal();
        if (gimbal != null) {
            // Reset once more after a second if the gimbal is still pointing almost straight down.
            gimbal.reset(djiError -> new Thread(() -> {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (VisionPlusActivity.gimbalPitch < -80F) {
                    gimbal.reset(error -> {
                    });
                }
            }).start());
        }
    }

    /**
     * Multiplies by 10 and truncates, so 12.34 becomes 123, while the marker becomes 0. Nothing is
     * sent without a gimbal and its capabilities.
     */
    public void setSpeeds(float pitch, float yaw) {
        Gimbal gimbal = Litchi.getGimbal();
        if (gimbal == null || gimbal.getCapabilities() == null) {
            return;
        }

        int pitchSpeed = pitch == Float.MAX_VALUE ? 0 : (int) (pitch * 10);
        int yawSpeed = yaw == Float.MAX_VALUE ? 0 : (int) (yaw * 10);

        DataGimbalSpeedControl.getInstance()
                .setPitch(pitchSpeed)
                .setRoll(0)
                .setYaw(yawSpeed)
                .setPermission(true)
                .start();
    }

    public void sendRotation(Rotation rotation) {
        // Absolute rotations are sent at most once per second.
        if (rotation.getMode() == RotationMode.ABSOLUTE_ANGLE) {
            double t = SystemClock.elapsedRealtimeNanos() / 1000000000D;
            if (t < nextRotateTime) {
                return;
            }
            // A dropped rotation is not queued. Speed-mode rotations skip this limit.
            nextRotateTime = t + 1D;
        }

        Gimbal gimbal = Litchi.getGimbal();
        if (gimbal != null) {
            gimbal.rotate(rotation, error -> this.logError(error));
        }
    }

    // Starts polling the inputs every 100 ms.
    public void start2() {
        started = true;
        startPolling();
    }

    public void stopSpeeds() {
        setSpeeds(0.0F, Litchi.isInspireOrMatriceModel() ? 0.0F : Float.MAX_VALUE);
    }
}

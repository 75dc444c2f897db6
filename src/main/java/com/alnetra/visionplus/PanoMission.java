package com.alnetra.visionplus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.IntConsumer;

import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;

/**
 * The panorama capture. The pano settings make a grid of camera positions: rows of gimbal pitches
 * spread over the pano's height, each with columns of yaws spread over its width (fewer in steep
 * rows with grid pattern 1), then the nadir shots straight down. A run turns the aircraft, or the
 * gimbal with pano mode 1, and the gimbal's pitch to each position in the capture strategy's order
 * (0 column by column, 1 row by row), waits the timers, shoots a photo there and reports its
 * progress.
 */
public class PanoMission {
    /** Yaw (degrees from heading) and gimbal pitch of each photo, in shooting order. */
    public static List<float[]> positions(Settings s, float heading) {
        Integer[] pitches = VisionTools.computeBracketValues(s.panoRows, s.panoWidth, s.panoNadirs, s.panoHeight, 0);
        Integer[] columns = VisionTools.scaleByCosine(pitches, s.panoGridPattern, s.numPics);
        List<float[]> grid = new ArrayList<>();
        for (int row = 0; row < pitches.length; row++) {
            int n = Math.max(1, columns[row]);
            for (int col = 0; col < n; col++) {
                // A full circle spreads the columns round it; a narrower pano spans its width from
                // one edge to the other, centred on the heading.
                float yaw = s.panoWidth == 360 ? col * 360f / n : n == 1 ? 0 : col * s.panoWidth / (n - 1f) - s.panoWidth / 2f;
                grid.add(new float[] {yaw, pitches[row]});
            }
        }
        if (s.panoCapStrat == 0) {
            grid.sort(Comparator.comparingDouble(p -> p[0]));
        }
        for (int i = 0; i < s.panoNadirs; i++) {
            grid.add(new float[] {i * 360f / s.panoNadirs, VisionTools.minTiltAngle()});
        }
        for (float[] p : grid) {
            p[0] = (float) VisionTools.normalizeLongitude(p[0] + heading);
        }
        return grid;
    }

    /** How long the aircraft and gimbal get to settle at a position before its timer, in ms. */
    public static final int SETTLE_MS = 500;

    private Thread run;

    /**
     * Runs the panorama of the settings from the aircraft's heading of now; progress gets the
     * percent done after each photo, end runs when it stops (all shot, a shot failed, or stop()).
     */
    public synchronized void start(Settings s, IntConsumer progress, Runnable end) {
        FlightController fc = Litchi.getFlightController();
        List<float[]> shots = positions(s, (float) fc.getState().getAttitude().yaw);
        boolean turnGimbal = s.panoMode == 1 && Litchi.isInspireOrMatriceModel();
        int before = s.panoTimerBefore;
        int after = s.panoTimerAdd;
        run = new Thread(() -> {
            try {
                if (!turnGimbal) {
                    FocusMission.enableVirtualStick(fc);
                }
                for (int i = 0; i < shots.size(); i++) {
                    float[] shot = shots.get(i);
                    Litchi.getGimbal().rotate(new Rotation.Builder().mode(RotationMode.ABSOLUTE_ANGLE).pitch(shot[1])
                            .yaw(turnGimbal ? shot[0] : Rotation.NO_ROTATION).build(), null);
                    hold(fc, turnGimbal ? null : shot[0], SETTLE_MS + before);
                    if (!shoot(Litchi.getCurrentCamera())) {
                        break;
                    }
                    hold(fc, turnGimbal ? null : shot[0], after);
                    progress.accept((i + 1) * 100 / shots.size());
                }
            } catch (InterruptedException e) {
                // stopped
            } finally {
                if (!turnGimbal) {
                    fc.setVirtualStickModeEnabled(false, null);
                }
                end.run();
            }
        });
        run.start();
    }

    public synchronized void stop() {
        if (run != null) {
            run.interrupt();
        }
    }

    /** Keeps the aircraft turned to the yaw (null: as it is) for ms; it hovers when commands stop. */
    private static void hold(FlightController fc, Float yaw, int ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            if (yaw != null) {
                fc.sendVirtualStickFlightControlData(new FlightControlData(0, 0, yaw, 0), null);
            }
            Thread.sleep(Math.max(0, Math.min(100, end - System.currentTimeMillis())));
        } while (System.currentTimeMillis() < end);
    }

    /** Shoots a photo; false when the camera refuses or does not answer. */
    private static boolean shoot(Camera camera) throws InterruptedException {
        CountDownLatch answered = new CountDownLatch(1);
        AtomicBoolean shot = new AtomicBoolean();
        camera.startShootPhoto(error -> {
            shot.set(error == null);
            answered.countDown();
        });
        return answered.await(5, TimeUnit.SECONDS) && shot.get();
    }
}

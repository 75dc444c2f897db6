package com.alnetra.visionplus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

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
}

package camerautil;

import android.hardware.Camera;

import java.util.List;

/**
 * Picks phone camera preview settings from what the camera supports.
 */
public class CameraUtils {
    /**
     * The preview size of exactly width x height if the camera has it, else the camera's preferred
     * preview size.
     */
    public static void choosePreviewSize(Camera.Parameters parameters, int width, int height) {
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (size.width == width && size.height == height) {
                parameters.setPreviewSize(width, height);
                return;
            }
        }
        Camera.Size preferred = parameters.getPreferredPreviewSizeForVideo();
        if (preferred != null) {
            parameters.setPreviewSize(preferred.width, preferred.height);
        }
    }

    /**
     * A fixed preview rate (fps x 1000): a range of exactly that rate if the camera has one, else
     * the first range that holds it. Returns the rate set, or 0 when none holds it.
     */
    public static int chooseFixedPreviewFps(Camera.Parameters parameters, int desiredThousandFps) {
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        for (int[] range : ranges) {
            if (range[0] == desiredThousandFps && range[1] == desiredThousandFps) {
                parameters.setPreviewFpsRange(range[0], range[1]);
                return desiredThousandFps;
            }
        }
        for (int[] range : ranges) {
            if (range[0] <= desiredThousandFps && desiredThousandFps <= range[1]) {
                parameters.setPreviewFpsRange(range[0], range[1]);
                return desiredThousandFps;
            }
        }
        return 0;
    }
}

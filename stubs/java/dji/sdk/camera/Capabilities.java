package dji.sdk.camera;

import dji.common.camera.ResolutionAndFrameRate;

/**
 * Stand-in for the DJI Mobile SDK's camera capabilities (the aircraft and its SDK are not
 * available here): the video modes the camera stand-in offers.
 */
public class Capabilities {
    private final ResolutionAndFrameRate[] videoModes;

    public Capabilities(ResolutionAndFrameRate[] videoModes) {
        this.videoModes = videoModes;
    }

    public ResolutionAndFrameRate[] videoResolutionAndFrameRateRange() {
        return videoModes;
    }
}

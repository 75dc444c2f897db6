package dji.common.camera;

/**
 * Stand-in for the DJI Mobile SDK's video mode (the aircraft and its SDK are not available here):
 * a resolution, a frame rate and a field of view.
 */
public class ResolutionAndFrameRate {
    private SettingsDefinitions.VideoResolution resolution;
    private SettingsDefinitions.VideoFrameRate frameRate;
    private final SettingsDefinitions.VideoFov fov;

    public ResolutionAndFrameRate(SettingsDefinitions.VideoResolution resolution,
            SettingsDefinitions.VideoFrameRate frameRate) {
        this(resolution, frameRate, SettingsDefinitions.VideoFov.DEFAULT);
    }

    public ResolutionAndFrameRate(SettingsDefinitions.VideoResolution resolution,
            SettingsDefinitions.VideoFrameRate frameRate, SettingsDefinitions.VideoFov fov) {
        this.resolution = resolution;
        this.frameRate = frameRate;
        this.fov = fov;
    }

    public SettingsDefinitions.VideoResolution getResolution() {
        return resolution;
    }

    public SettingsDefinitions.VideoFrameRate getFrameRate() {
        return frameRate;
    }

    public SettingsDefinitions.VideoFov getFov() {
        return fov;
    }
}

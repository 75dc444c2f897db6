package dji.common.camera;

/**
 * Stand-in for the DJI Mobile SDK's camera settings definitions (the aircraft and its SDK are not
 * available here): the enums the app uses, with the SDK's constants.
 */
public final class SettingsDefinitions {
    private SettingsDefinitions() {
    }

    public enum ExposureMode {
        PROGRAM, SHUTTER_PRIORITY, APERTURE_PRIORITY, MANUAL, CINE, UNKNOWN
    }
}

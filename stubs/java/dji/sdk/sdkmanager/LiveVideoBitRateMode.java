package dji.sdk.sdkmanager;

/**
 * Stand-in for the DJI Mobile SDK's live stream bit rate mode (the aircraft and its SDK are not
 * available here): chosen by the SDK, or set by the app.
 */
public enum LiveVideoBitRateMode {
    AUTO,
    MANUAL
}

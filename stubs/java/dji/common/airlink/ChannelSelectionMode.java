package dji.common.airlink;

/**
 * Stand-in for the DJI Mobile SDK's radio channel selection mode (the aircraft and its SDK are
 * not available here): chosen by the link, or set by the app.
 */
public enum ChannelSelectionMode {
    AUTO,
    MANUAL,
    UNKNOWN
}

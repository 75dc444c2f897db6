package dji.common.airlink;

/**
 * Stand-in for the DJI Mobile SDK's WiFi channel selection mode (the aircraft and its SDK are not
 * available here).
 */
public enum WiFiSelectionMode {
    AUTO, CUSTOM
}

package dji.common.flightcontroller;

/**
 * Stand-in for the DJI Mobile SDK's remote controller flight modes (the aircraft and its SDK are
 * not available here): what a position of the remote controller's mode switch selects.
 */
public enum RemoteControllerFlightMode {
    F, A, P, S, G, M, T, UNKNOWN
}

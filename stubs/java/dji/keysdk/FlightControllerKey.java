package dji.keysdk;

/**
 * Stand-in for the DJI Mobile SDK's flight controller keys (the aircraft and its SDK are not
 * available here).
 */
public class FlightControllerKey extends DJIKey {
    public static final String ACTIVE_OBSTACLE_AVOIDANCE_MODE = "ActiveObstacleAvoidanceMode";

    private FlightControllerKey(String component, String param) {
        super(component, param);
    }

    public static FlightControllerKey createFlightAssistantKey(String param) {
        return new FlightControllerKey("FlightAssistant", param);
    }
}

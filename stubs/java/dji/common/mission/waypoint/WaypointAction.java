package dji.common.mission.waypoint;

/**
 * Stand-in for the DJI Mobile SDK's waypoint action (the aircraft and its SDK are not available
 * here): what to do at a waypoint and its parameter.
 */
public class WaypointAction {
    public WaypointActionType actionType;
    public int actionParam;

    public WaypointAction(WaypointActionType actionType, int actionParam) {
        this.actionType = actionType;
        this.actionParam = actionParam;
    }
}

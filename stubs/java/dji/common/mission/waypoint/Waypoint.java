package dji.common.mission.waypoint;

import dji.common.model.LocationCoordinate2D;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the DJI Mobile SDK's waypoint (the aircraft and its SDK are not available here):
 * position, altitude in metres, heading, turn, gimbal pitch, speed, corner radius, photo intervals
 * and actions.
 */
public class Waypoint {
    public LocationCoordinate2D coordinate;
    public float altitude;
    public WaypointTurnMode turnMode = WaypointTurnMode.CLOCKWISE;
    public int heading;
    public float gimbalPitch;
    public float cornerRadiusInMeters = 0.2f;
    public float speed;
    public float shootPhotoTimeInterval;
    public float shootPhotoDistanceInterval;
    public List<WaypointAction> waypointActions = new ArrayList<>();
    /** How many times the actions run, 1 to 15. */
    public int actionRepeatTimes = 1;

    public Waypoint(double latitude, double longitude, float altitude) {
        coordinate = new LocationCoordinate2D(latitude, longitude);
        this.altitude = altitude;
    }

    public boolean addAction(WaypointAction action) {
        return waypointActions.add(action);
    }

    public WaypointAction getActionAtIndex(int index) {
        return index >= 0 && index < waypointActions.size() ? waypointActions.get(index) : null;
    }

    public boolean adjustActionAtIndex(int index, WaypointAction action) {
        if (index < 0 || index >= waypointActions.size()) {
            return false;
        }
        waypointActions.set(index, action);
        return true;
    }

    public boolean removeActionAtIndex(int index) {
        if (index < 0 || index >= waypointActions.size()) {
            return false;
        }
        waypointActions.remove(index);
        return true;
    }

    public void removeAllAction() {
        waypointActions.clear();
    }
}

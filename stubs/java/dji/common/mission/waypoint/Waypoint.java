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

    public Waypoint(double latitude, double longitude, float altitude) {
        coordinate = new LocationCoordinate2D(latitude, longitude);
        this.altitude = altitude;
    }

    public boolean addAction(WaypointAction action) {
        return waypointActions.add(action);
    }
}

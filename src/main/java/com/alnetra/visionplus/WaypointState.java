package com.alnetra.visionplus;

import dji.common.mission.waypoint.Waypoint;

/**
 * A new item starts at altitude 0 with pointIndex -1, the default state and AboveTakeOff mode.
 */
public class WaypointState {
    public Waypoint waypoint;
    public VisionPlusActivity.WaypointSettings action;
    public int state = 0;
    public int index = 0;
    public float speed = 0.0f;
    public boolean curved = false;
    public boolean stopped = false;
    public boolean hovering = false;
    public float heading = 0.0f;
    public int pointIndex = -1;
    public VisionPlusActivity.AltitudeMode altitudeMode = VisionPlusActivity.AltitudeMode.AboveTakeOff;

    public WaypointState(double latitude, double longitude) {
        Waypoint waypoint = new Waypoint(latitude, longitude, 0.0f);
        this.waypoint = waypoint;
        this.state = VisionPlusActivity.settings.gsDefGimbalCtrl;
    }
}

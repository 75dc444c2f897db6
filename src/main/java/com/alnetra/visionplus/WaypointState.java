/*
 * Holds one waypoint while it is being edited: the DJI Waypoint carries position and altitude, and
 * the public fields beside it carry that point's per-point settings.
 */
package com.alnetra.visionplus;

import dji.common.mission.waypoint.Waypoint;

/**
 * A new item starts at altitude 0 with pointIndex -1, the default gimbal mode and AboveTakeOff mode.
 */
public class WaypointState {
    public Waypoint waypoint;
    public VisionPlusActivity.WaypointSettings poi;
    public int gimbalMode = 0;
    public int gimbalPitch = 0;
    public float speed = 0.0f;
    public boolean curved = false;
    public boolean customPhotoInterval = false;
    public boolean hovering = false;
    public float heading = 0.0f;
    public int pointIndex = -1;
    public VisionPlusActivity.AltitudeMode altitudeMode = VisionPlusActivity.AltitudeMode.AboveTakeOff;

    public WaypointState(double latitude, double longitude) {
        Waypoint waypoint = new Waypoint(latitude, longitude, 0.0f);
        this.waypoint = waypoint;
        // This replaces the field's initial 0, so each new point takes the gimbal control default
        // from the shared settings as it stands at creation; the int is copied, so later changes
        // to the setting don't reach existing points.
        this.gimbalMode = VisionPlusActivity.settings.gsDefGimbalCtrl;
    }
}

package com.google.android.gms.maps.model;

import java.util.List;

/**
 * Stand-in for Google Maps' Circle (play-services-maps needs Google Play services on the device):
 * a circle (centre, radius in metres) kept in its map's list until remove().
 */
public final class Circle {
    private final String id;
    private final List<Circle> owner;
    private LatLng center;
    private double radius;
    private final int strokeColor;
    private final float strokeWidth;

    /** Made by GoogleMap.addCircle; owner is the map's list of circles. */
    public Circle(String id, CircleOptions options, List<Circle> owner) {
        this.id = id;
        this.owner = owner;
        center = options.center;
        radius = options.radius;
        strokeColor = options.strokeColor;
        strokeWidth = options.strokeWidth;
    }

    public String getId() {
        return id;
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void remove() {
        owner.remove(this);
    }
}

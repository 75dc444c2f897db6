package com.mapbox.mapboxsdk.annotations;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the legacy Mapbox Maps SDK's Polyline (the SDK needs its native GL renderer, which
 * doesn't load here): an annotation line kept by its map until MapboxMap.removePolyline.
 * getPoints returns a copy, so a change shows only after setPoints.
 */
public class Polyline extends Annotation {
    private List<LatLng> points;
    private final int color;
    private final float width;

    /** Made by MapboxMap.addPolyline, which hands out the ids. */
    public Polyline(long id, PolylineOptions options) {
        super(id);
        points = new ArrayList<>(options.getPoints());
        color = options.getColor();
        width = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }
}

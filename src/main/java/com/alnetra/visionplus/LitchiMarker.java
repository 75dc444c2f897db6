package com.alnetra.visionplus;

import com.google.android.gms.maps.model.Marker;
import com.mapbox.geojson.Feature;

import java.util.Objects;

/**
 * A marker on the map: a Google marker, a Mapbox marker, or a GeoJSON feature of the Mapbox map's
 * marker layers (then its "_type" property holds a MAPBOX_MARKER_TYPE value). A mission keys its
 * waypoints by their markers.
 */
public class LitchiMarker {
    private final Marker googleMarker;
    private Feature feature;
    private final com.mapbox.mapboxsdk.annotations.Marker marker;
    private boolean draggable;

    public LitchiMarker(Marker googleMarker) {
        this.googleMarker = googleMarker;
        this.marker = null;
    }

    public LitchiMarker(Feature feature) {
        this.googleMarker = null;
        this.feature = feature;
        this.marker = null;
    }

    public LitchiMarker(com.mapbox.mapboxsdk.annotations.Marker marker) {
        this.googleMarker = null;
        this.marker = marker;
    }

    public Marker getGoogleMarker() {
        return googleMarker;
    }

    public com.mapbox.mapboxsdk.annotations.Marker getMarker() {
        return marker;
    }

    public Feature getFeature() {
        return feature;
    }

    /** A moved feature is a new feature with the same id. */
    public void setFeature(Feature feature) {
        this.feature = feature;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    /**
     * Two wrappers are equal when they hold the same marker, or features with the same id (as the
     * map hands back a feature after a click or a move).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LitchiMarker that = (LitchiMarker) o;
        return Objects.equals(googleMarker, that.googleMarker) && Objects.equals(marker, that.marker)
                && Objects.equals(feature != null ? feature.id() : null, that.feature != null ? that.feature.id() : null);
    }

    @Override
    public int hashCode() {
        return Objects.hash(googleMarker, marker, feature != null ? feature.id() : null);
    }

    public enum MAPBOX_MARKER_TYPE {
        GENERAL(0), HEADING(1), DIST_OVERLAY(2), DRONE(3);

        private final int mVal;

        MAPBOX_MARKER_TYPE(int mVal) {
            this.mVal = mVal;
        }

        /**
         * Returns null when no constant has the given value.
         */
        public static MAPBOX_MARKER_TYPE find(int value) {
            for (MAPBOX_MARKER_TYPE type : values()) {
                if (type.mVal == value) {
                    return type;
                }
            }
            return null;
        }
    }
}

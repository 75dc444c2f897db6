/*
 * Holds one map overlay entry, built from either a Google Maps Circle or a Mapbox GeoJSON Feature;
 * the feature can be replaced later through setFeature.
 */
package com.alnetra.visionplus;

import com.google.android.gms.maps.model.Circle;
import com.mapbox.geojson.Feature;

import java.util.Objects;

public class MapOverlayItem {
    private Circle circle = null;
    private Feature feature = null;

    MapOverlayItem(Circle c) {
        circle = c;
        feature = null;
    }

    public Circle getCircle() {
        return circle;
    }

    public Feature getFeature() {
        return feature;
    }

    public void setFeature(Feature feature) {
        this.feature = feature;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;
        MapOverlayItem that = (MapOverlayItem) o;
        // Features are compared only by id, so items with the same circle and the same feature id
        // are equal even when the feature properties differ. hashCode uses the same two values so
        // it stays consistent with equals.
        return Objects.equals(circle, that.circle) &&
                Objects.equals(feature != null ? feature.id() : null, that.feature != null ? that.feature.id() : null);
    }

    @Override
    public int hashCode() {
        return Objects.hash(circle, feature != null ? feature.id() : null);
    }

    MapOverlayItem(Feature f) {
        circle = null;
        feature = f;
    }
}

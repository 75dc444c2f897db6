/*
 * Wraps one map line object, chosen by the constructor that is used, and leaves the other two
 * fields null. Equality and hashing compare the Google and Mapbox polylines by their own equals,
 * but compare a GeoJSON feature only by its id. Two wrappers around different Feature objects with
 * the same id are therefore equal. The nested enum maps mission line kinds to integer codes.
 */
package com.alnetra.visionplus;

import com.google.android.gms.maps.model.Polyline;
import com.mapbox.geojson.Feature;

import java.util.Objects;

/**
 * Holds either a Google polyline, a GeoJSON feature or a Mapbox polyline so that the map code can treat them alike.
 */
public class LitchiPolyline {
    private Polyline googlePolyline;
    private Feature geoFeature;
    private com.mapbox.mapboxsdk.annotations.Polyline mapboxPolyline;

    public Polyline getGooglePolyline() {
        return googlePolyline;
    }

    public Feature getGeoFeature() { return geoFeature; }

    public com.mapbox.mapboxsdk.annotations.Polyline getMapboxPolyline() { return mapboxPolyline; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LitchiPolyline that = (LitchiPolyline) o;
        return Objects.equals(googlePolyline, that.googlePolyline) &&
                Objects.equals(geoFeature != null ? geoFeature.id(): null, that.geoFeature != null ? that.geoFeature.id() : null) &&
                Objects.equals(mapboxPolyline, that.mapboxPolyline);
    }

    @Override
    public int hashCode() {
        // Hashes the feature id rather than the feature, which keeps hashCode consistent with
        // equals.
        return Objects.hash(googlePolyline, geoFeature != null ? geoFeature.id() : null, mapboxPolyline);
    }

    public enum MAPBOX_POLYLINE_TYPE {
        MISSION_LINE(0), MISSION_CURVE(1);

        private int mVal;

        MAPBOX_POLYLINE_TYPE(int mVal) {
            this.mVal = mVal;
        }

        /**
         * Linear search over the codes; an unknown code such as 2 returns null.
         */
        public static MAPBOX_POLYLINE_TYPE find(int value) {
            for (MAPBOX_POLYLINE_TYPE type: MAPBOX_POLYLINE_TYPE.values()) {
                if (type.getValue() == value) {
                    return type;
                }
            }

            return null;
        }

        public int getValue() {
            return mVal;
        }
    }

    /**
     * The constructors are package-private, so only code in this package creates wrappers.
     */
    LitchiPolyline(Polyline googlePolyline) {
        this.googlePolyline = googlePolyline;
        geoFeature = null;
        this.mapboxPolyline = null;
    }
    LitchiPolyline(Feature feature) {
        googlePolyline = null;
        geoFeature = feature;
        mapboxPolyline = null;
    }
    LitchiPolyline(com.mapbox.mapboxsdk.annotations.Polyline mapboxPolyline) {
        googlePolyline = null;
        geoFeature = null;
        this.mapboxPolyline = mapboxPolyline;
    }
}

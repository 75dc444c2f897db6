package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.FeatureCollection;

/**
 * Stand-in for the legacy Mapbox Maps SDK's GeoJsonSource (the SDK needs its native GL renderer,
 * which doesn't load here): holds the latest features set on it (real com.mapbox.geojson
 * objects); the map's queryRenderedFeatures reads them.
 */
public class GeoJsonSource extends Source {
    private FeatureCollection features;

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        this.features = features;
    }

    public void setGeoJson(FeatureCollection features) {
        this.features = features;
    }

    /** Stand-in getter: the features last set. */
    public FeatureCollection getGeoJson() {
        return features;
    }
}

package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the legacy Mapbox Maps SDK's CircleLayer (the SDK needs its native GL renderer, which
 * doesn't load here): a layer of circles over a source's features.
 */
public class CircleLayer extends Layer {
    public CircleLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}

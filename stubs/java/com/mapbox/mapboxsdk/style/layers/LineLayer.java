package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the legacy Mapbox Maps SDK's LineLayer (the SDK needs its native GL renderer, which
 * doesn't load here): a layer of lines over a source's features.
 */
public class LineLayer extends Layer {
    public LineLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}

package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the legacy Mapbox Maps SDK's SymbolLayer (the SDK needs its native GL renderer, which
 * doesn't load here): a layer of icons over a source's features.
 */
public class SymbolLayer extends Layer {
    public SymbolLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }
}

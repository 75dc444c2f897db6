package com.mapbox.mapboxsdk.annotations;

/**
 * Stand-in for the legacy Mapbox Maps SDK's Annotation (the SDK needs its native GL renderer,
 * which doesn't load here): a marker or polyline with the id its map gave it.
 */
public abstract class Annotation {
    private final long id;

    protected Annotation(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}

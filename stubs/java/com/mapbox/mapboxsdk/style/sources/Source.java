package com.mapbox.mapboxsdk.style.sources;

/**
 * Stand-in for the legacy Mapbox Maps SDK's Source (the SDK needs its native GL renderer, which
 * doesn't load here): a named data source of the style.
 */
public abstract class Source {
    private final String id;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

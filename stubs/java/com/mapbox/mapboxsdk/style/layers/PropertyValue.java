package com.mapbox.mapboxsdk.style.layers;

/**
 * Stand-in for the legacy Mapbox Maps SDK's PropertyValue (the SDK needs its native GL renderer,
 * which doesn't load here): a layer property's style name and value.
 */
public class PropertyValue<T> {
    public final String name;
    public final T value;

    public PropertyValue(String name, T value) {
        this.name = name;
        this.value = value;
    }
}

package com.mapbox.mapboxsdk.style.layers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the legacy Mapbox Maps SDK's Layer (the SDK needs its native GL renderer, which
 * doesn't load here): a style layer that shows the features of one source; it keeps its
 * properties and draws nothing.
 */
public abstract class Layer {
    private final String id;
    private final String sourceId;
    private final Map<String, PropertyValue<?>> properties = new LinkedHashMap<>();

    protected Layer(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public Layer withProperties(PropertyValue<?>... values) {
        for (PropertyValue<?> value : values) {
            properties.put(value.name, value);
        }
        return this;
    }

    /** Stand-in getter: the property set under its style name, or null. */
    public PropertyValue<?> getProperty(String name) {
        return properties.get(name);
    }
}

package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the legacy Mapbox Maps SDK's IconFactory (the SDK needs its native GL renderer,
 * which doesn't load here): decodes drawable resources into marker icons.
 */
public final class IconFactory {
    private static IconFactory instance;

    private final Context context;

    private IconFactory(Context context) {
        this.context = context;
    }

    public static synchronized IconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IconFactory(context.getApplicationContext());
        }
        return instance;
    }

    public Icon fromResource(int resourceId) {
        return new Icon("icon_" + resourceId, BitmapFactory.decodeResource(context.getResources(), resourceId));
    }
}

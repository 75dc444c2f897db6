package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * Stand-in for Google Maps' BitmapDescriptor (play-services-maps needs Google Play services on the
 * device): names a marker image, either a drawable resource or a bitmap. Nothing is drawn.
 */
public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** Stand-in getter: the drawable resource id, or 0 for a bitmap image. */
    public int getResourceId() {
        return resourceId;
    }

    /** Stand-in getter: the bitmap, or null for a resource image. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}

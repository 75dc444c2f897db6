/*
 * Casts a value to ParseGeoPoint and a Throwable to ParseException for LocationCallback.
 */
package com.parse;

public abstract class t0_2 {
    public static void a(final LocationCallback callback, final Object v, final Throwable e) {
        callback.done((ParseGeoPoint)v, (ParseException)e);
    }
}

/*
 * Casts a value to byte[] and a Throwable to ParseException, then calls GetDataCallback.
 */
package com.parse;

public abstract class q0_2 {
    public static void a(final GetDataCallback callback, final Object v, final Throwable e) {
        callback.done((byte[])v, (ParseException)e);
    }
}

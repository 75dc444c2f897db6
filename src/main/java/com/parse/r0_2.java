/*
 * Casts a value to InputStream and a Throwable to ParseException before calling
 * GetDataStreamCallback.done.
 */
package com.parse;

import java.io.InputStream;

public abstract class r0_2 {
    public static void a(final GetDataStreamCallback callback, final Object v, final Throwable e) {
        callback.done((InputStream)v, (ParseException)e);
    }
}

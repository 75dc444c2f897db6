/*
 * Casts a value to File and a Throwable to ParseException for GetFileCallback.done.
 */
package com.parse;

import java.io.File;

public abstract class s0_2 {
    public static void a(final GetFileCallback callback, final Object v, final Throwable e) {
        callback.done((File)v, (ParseException)e);
    }
}

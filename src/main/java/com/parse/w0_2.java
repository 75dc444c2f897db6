/*
 * Casts a value to ParseUser and a Throwable to ParseException for LogInCallback.
 */
package com.parse;

public abstract class w0_2 {
    public static void a(final LogInCallback callback, final Object v, final Throwable e) {
        callback.done((ParseUser)v, (ParseException)e);
    }
}

/*
 * Passes a Throwable, cast to ParseException, to a SaveCallback's done method.
 */
package com.parse;

public abstract class yd {
    public static void a(final SaveCallback callback, final Throwable e) {
        callback.done((ParseException)e);
    }
}

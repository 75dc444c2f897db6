/*
 * Passes a Throwable, cast to ParseException, to a RequestPasswordResetCallback's done method.
 */
package com.parse;

public abstract class xd {
    public static void a(final RequestPasswordResetCallback callback, final Throwable e) {
        callback.done((ParseException)e);
    }
}

/*
 * Passes a Throwable, cast to ParseException, to a SendCallback's done method.
 */
package com.parse;

public abstract class zd {
    public static void a(final SendCallback callback, final Throwable e) {
        callback.done((ParseException)e);
    }
}

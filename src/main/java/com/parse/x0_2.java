/*
 * Passes a Throwable, cast to ParseException, to a LogOutCallback's done method.
 */
package com.parse;

public abstract class x0_2 {

    public static void a(final LogOutCallback callback, final Throwable e) {
        callback.done((ParseException)e);
    }
}

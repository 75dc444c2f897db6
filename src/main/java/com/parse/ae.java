/*
 * Passes a Throwable, cast to ParseException, to a SignUpCallback's done method.
 */
package com.parse;

public abstract class ae {
    public static void a(final SignUpCallback callback, final Throwable e) {
        callback.done((ParseException)e);
    }
}

/*
 * Casts a value and a Throwable to ParseConfig and ParseException, then calls ConfigCallback.done.
 */
package com.parse;

public abstract class e0_2 {
    public static void a(final ConfigCallback callback, final Object v, final Throwable e) {
        callback.done((ParseConfig)v, (ParseException)e);
    }
}

/*
 * Hands FunctionCallback.done the value through an unchecked cast to T, plus a ParseException.
 */
package com.parse;

public abstract class o0_2 {
    public static <T> void a(final FunctionCallback<T> callback, final Object v, final Throwable e) {
        callback.done((T)v, (ParseException)e);
    }
}

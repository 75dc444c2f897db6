/*
 * Casts a value unchecked to a list of ParseObjects and the Throwable to ParseException, then
 * calls FindCallback.done.
 */
package com.parse;

import java.util.List;

public abstract class n0_2 {
    public static <ParseObjectT extends ParseObject> void a(final FindCallback<ParseObjectT> callback, final Object v, final Throwable e) {
        callback.done((List<ParseObjectT>)v, (ParseException)e);
    }
}

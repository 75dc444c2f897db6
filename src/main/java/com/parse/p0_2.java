/*
 * Casts the value to the callback's ParseObject type and the Throwable to ParseException for
 * GetCallback.
 */
package com.parse;

public abstract class p0_2 {
	public static <ParseObjectT extends ParseObject> void a(final GetCallback<ParseObjectT> callback, final Object v, final Throwable e) {
		callback.done((ParseObjectT)v, (ParseException)e);
	}
}

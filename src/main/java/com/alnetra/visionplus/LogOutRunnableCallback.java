/*
 * Lets a caller pass a plain Runnable where Parse's logout API expects a LogOutCallback; the
 * exception is null when logout succeeds.
 */
package com.alnetra.visionplus;

import com.parse.LogOutCallback;
import com.parse.ParseException;

/**
 * Passes the logout exception and stored Runnable to VisionTools.runCallback.
 */
public final class LogOutRunnableCallback implements LogOutCallback {
    public final Runnable callback;

    public LogOutRunnableCallback(Runnable callback) {
        this.callback = callback;
    }

    @Override
    public final void done(ParseException e) {
        VisionTools.runCallback(callback, e);
    }
}

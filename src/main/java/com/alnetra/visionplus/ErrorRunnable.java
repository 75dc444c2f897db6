package com.alnetra.visionplus;

import dji.common.error.DJIError;

/**
 * Deferred error report: run() hands the stored request time, callback and error to onCallbackError.
 */
public final class ErrorRunnable implements Runnable {
    public final long requestTime;
    public final DJIError error;
    public final VisionPlusActivity.ActivityCallback callback;

    public ErrorRunnable(long requestTime, VisionPlusActivity.ActivityCallback callback, DJIError error) {
        this.requestTime = requestTime;
        this.error = error;
        this.callback = callback;
    }

    @Override
    public final void run() {
        VisionPlusActivity.onCallbackError(this.requestTime, this.callback, this.error);
    }
}

package com.alnetra.visionplus;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

/**
 * Forwards a DJI completion result, tagged with callbackId, to the static onCompletionResult
 * handler.
 */
public final class CompletionForwarder implements CommonCallbacks.CompletionCallback {
    public final VisionPlusActivity activity;
    public final long callbackId;

    public CompletionForwarder(VisionPlusActivity activity, VisionPlusActivity.ActivityCallback callback, long callbackId) {
        this.activity = activity;
        this.callbackId = callbackId;
    }

    public final void onResult(DJIError error) {
        VisionPlusActivity.onCompletionResult(this.activity, null, this.callbackId, error);
    }
}

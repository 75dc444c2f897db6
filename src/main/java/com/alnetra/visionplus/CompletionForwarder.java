/*
 * Adapts the SDK completion callback to the activity: onResult passes the stored activity,
 * callback, callback id and the reported error to the static
 * VisionPlusActivity.onCompletionResult.
 */
package com.alnetra.visionplus;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

public final class CompletionForwarder implements CommonCallbacks.CompletionCallback {
    public final VisionPlusActivity activity;
    public final long callbackId;
    public final VisionPlusActivity.ActivityCallback callback;

    /**
     * The callback comes before the id here, while the target method takes the id last, so keep
     * argument order in mind.
     */
    public CompletionForwarder(VisionPlusActivity activity, VisionPlusActivity.ActivityCallback callback, long callbackId) {
        this.activity = activity;
        this.callbackId = callbackId;
        this.callback = callback;
    }

    public final void onResult(DJIError error) {
        VisionPlusActivity.onCompletionResult(this.activity, this.callback, this.callbackId, error);
    }
}

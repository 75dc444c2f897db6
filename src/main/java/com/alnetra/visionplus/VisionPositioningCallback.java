/*
 * Shows the vision positioning flag read from the DJI SDK on the fragment's obstacle mode switch,
 * set on the UI thread only while the fragment is attached. Errors with an error object are
 * logged.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class VisionPositioningCallback implements CommonCallbacks.CompletionCallbackWith<Boolean> {
    final GenSettingDialogFragment owner;

    VisionPositioningCallback(GenSettingDialogFragment owner) {
        this.owner = owner;
    }

    private void applyVisionPositioning(Boolean result) {
        GenSettingDialogFragment.getObstacleModeSwitch(owner).setCheckedSilently(result);
    }
    public void handleVisionPositioning(Boolean result) {
        if(owner.isAdded()) {
            owner.getActivity().runOnUiThread(() -> applyVisionPositioning(result));
        }
    }
    @Override
    public void onSuccess(Boolean value) {
        handleVisionPositioning(value);
    }
    @Override
    public void onFailure(DJIError e) {
        if (e != null) {
            Log.d("GenSettingDialogFrag", String.format("failed to getVisionPositioningEnabled: %s", e.getDescription()));
        }
    }
}

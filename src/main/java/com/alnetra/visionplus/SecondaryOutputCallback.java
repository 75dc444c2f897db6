/*
 * Handles the secondary video output flag read from the DJI SDK. The value is first stored through
 * VisionPlusActivity.settings.setDoubleOutput, then the switch is set on the UI thread while the
 * fragment is attached. Failures are ignored.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class SecondaryOutputCallback implements CommonCallbacks.CompletionCallbackWith<Boolean> {
    final GenSettingDialogFragment owner;
    
    SecondaryOutputCallback(GenSettingDialogFragment owner) {
        this.owner = owner;
    }

    private void applySecondaryOutput() {
        // Reads back settings.dblOutput rather than the callback result, so the switch shows
        // whatever setDoubleOutput left there.
        GenSettingDialogFragment.getSecondaryOutputSwitch(owner).setCheckedSilently(VisionPlusActivity.settings.dblOutput);
    }
    public void handleSecondaryOutput(Boolean result) {
        Log.d("GenSettingDialogFrag", String.format("getSecondaryVideoOutputEnabled, dblOutput: %s", result ? "true" : "false"));
        VisionPlusActivity.settings.setDoubleOutput(result, true);
        if(owner.isAdded()) {
            owner.getActivity().runOnUiThread(() -> applySecondaryOutput());
        }
    }
    @Override
    public void onSuccess(Boolean value) {
        handleSecondaryOutput(value);
    }
    @Override
    public void onFailure(DJIError e) {
    }
}

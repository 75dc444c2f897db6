/*
 * Shows whether the gimbal's pitch range extension is enabled, as read from the DJI SDK, on a
 * switch of the settings fragment. handlePitchRange posts the switch update to the UI thread while
 * the fragment is attached.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class PitchRangeCallback implements CommonCallbacks.CompletionCallbackWith<Boolean> {
    final GenSettingDialogFragment owner;

    PitchRangeCallback(GenSettingDialogFragment owner) {
        this.owner = owner;
    }

    private void applyPitchRange(Boolean result) {
        GenSettingDialogFragment.getGimbalExtSwitch(owner).setCheckedSilently(result);
    }
    public void handlePitchRange(Boolean result) {
        if(owner.isAdded()) {
            owner.getActivity().runOnUiThread(() -> applyPitchRange(result));
        }
        // Logged on every success, including when the fragment is detached and the switch is left
        // alone.
        Log.d("GenSettingDialogFrag", String.format("get pitch range extension: %s", result ? "enabled" : "disabled"));
    }
    @Override
    public void onSuccess(Boolean value) {
        handlePitchRange(value);
    }
    @Override
    public void onFailure(DJIError e) {
        if (e != null) {
            Log.d("GenSettingDialogFrag", String.format("failed to getPitchRangeExtensionEnabled: %s", e.getDescription()));
        }
    }
}

/*
 * Shows the smart return-to-home flag read from the DJI SDK on the fragment's obstacle switch.
 * handleSmartRth posts applySmartRth to the UI thread only while the fragment is attached, and the
 * value is logged there, so nothing is logged when detached. Errors are logged.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class SmartRthCallback implements CommonCallbacks.CompletionCallbackWith<Boolean> {
    final GenSettingDialogFragment owner;

    SmartRthCallback(GenSettingDialogFragment owner) {
        this.owner = owner;
    }

    private void applySmartRth(Boolean result) {
        Log.d("GenSettingDialogFrag", String.format("smart rth: %s", result ? "true" : "false"));
        GenSettingDialogFragment.getObstacleSwitch(owner).setCheckedSilently(result);
    }

    public void handleSmartRth(Boolean result) {
        if(owner.isAdded()) {
            owner.getActivity().runOnUiThread(() -> applySmartRth(result));
        }
    }
    @Override
    public void onSuccess(Boolean value) {
        handleSmartRth(value);
    }
    @Override
    public void onFailure(DJIError e) {
        if (e != null) {
            Log.d("GenSettingDialogFrag", String.format("failed to getSmartReturnToHomeEnabled: %s", e.getDescription()));
        }
    }
}

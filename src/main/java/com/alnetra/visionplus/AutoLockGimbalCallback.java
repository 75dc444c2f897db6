/*
 * Applies the auto-lock gimbal flag read from the DJI SDK to a switch on the settings fragment.
 * onSuccess calls handleAutoLockGimbal, which posts the switch update to the UI thread only while
 * the fragment is attached.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class AutoLockGimbalCallback implements CommonCallbacks.CompletionCallbackWith<Boolean> {
    final GenSettingDialogFragment owner;

    AutoLockGimbalCallback(GenSettingDialogFragment owner) {
        this.owner = owner;
    }

    private void applyAutoLockGimbal(Boolean result) {
        GenSettingDialogFragment.getAltitudeSwitchView(owner).setCheckedSilently(result);
    }

    public void handleAutoLockGimbal(Boolean result) {
        if(owner.isAdded()) {
            owner.getActivity().runOnUiThread(() -> applyAutoLockGimbal(result));
        }
        // Logged whether or not the switch was updated, so a detached fragment still leaves a
        // trace.
        Log.d("GenSettingDialogFrag", String.format("getAutoLockGimbalEnabled: %s", result ? "enabled" : "disabled"));
    }
    @Override
    public void onSuccess(Boolean value) {
        handleAutoLockGimbal(value);
    }
    @Override
    public void onFailure(DJIError e) {
        if (e != null) {
            Log.d("GenSettingDialogFrag", "failed to getAutoLockGimbalEnabled:  " + e.getDescription());
        }
    }
}

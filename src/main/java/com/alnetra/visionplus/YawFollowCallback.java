/*
 * Shows the yaw simultaneous follow flag read from the DJI SDK on a secondary switch of the
 * settings fragment. The switch is updated on the UI thread only while the fragment is attached;
 * errors are logged.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class YawFollowCallback implements CommonCallbacks.CompletionCallbackWith<Boolean> {
    final GenSettingDialogFragment owner;

    YawFollowCallback(GenSettingDialogFragment owner) {
        this.owner = owner;
    }

    private void applyYawFollow(Boolean result) {
        GenSettingDialogFragment.getSecondarySwitchView(owner).setCheckedSilently(result);
    }

    public void handleYawFollow(Boolean result) {
        if(owner.isAdded()) {
            owner.getActivity().runOnUiThread(() -> applyYawFollow(result));
        }
        // Logged on every success, whether or not the switch was updated.
        Log.d("GenSettingDialogFrag", String.format("getYawSimultaneousFollowEnabled: %s", result ? "enabled" : "disabled"));
    }
    @Override
    public void onSuccess(Boolean value) {
        handleYawFollow(value);
    }
    @Override
    public void onFailure(DJIError e) {
        if (e != null) {
            Log.d("GenSettingDialogFrag", String.format("failed to getYawSimultaneousFollowEnabled: %s", e.getDescription()));
        }
    }
}

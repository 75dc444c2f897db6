/*
 * Shows the camera video standard read from the DJI SDK on the fragment's video standard spinner.
 * When the fragment is attached and the value is not UNKNOWN, the UI thread stores the enum value
 * as the tag and selects that position. Errors are logged.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.camera.SettingsDefinitions.VideoStandard;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class VideoStandardCallback implements CommonCallbacks.CompletionCallbackWith<VideoStandard> {
    final GenSettingDialogFragment owner;

    VideoStandardCallback(GenSettingDialogFragment owner) {
        this.owner = owner;
    }

    private void applyVideoStandard(VideoStandard result) {
        GenSettingDialogFragment.getVideoStandardSpinner(owner).setTag(result.value());
        // Uses the one-argument setSelection, where the other spinners here pass false to turn off
        // animation.
        GenSettingDialogFragment.getVideoStandardSpinner(owner).setSelection(result.value());
    }
    public void handleVideoStandard(VideoStandard result) {
        if(owner.isAdded() && result != VideoStandard.UNKNOWN) {
            owner.getActivity().runOnUiThread(() -> applyVideoStandard(result));
        }
    }
    @Override
    public void onSuccess(VideoStandard value) {
        handleVideoStandard(value);
    }
    @Override
    public void onFailure(DJIError e) {
        if (e != null) {
            Log.d("GenSettingDialogFrag", "Start getVideoStandard errorDescription = " + e.getDescription());
        }
    }
}

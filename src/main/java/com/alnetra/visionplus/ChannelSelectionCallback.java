/*
 * Reacts to the air link's channel selection mode read from the DJI SDK. For AUTO it posts a
 * UI-thread update that sets fixed positions on the channel and bandwidth spinners; for any other
 * mode it asks the fragment to load the channel number and data rate itself. Failures are ignored.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.airlink.ChannelSelectionMode;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class ChannelSelectionCallback implements CommonCallbacks.CompletionCallbackWith<ChannelSelectionMode> {
    final GenSettingDialogFragment owner;
    
    ChannelSelectionCallback(GenSettingDialogFragment owner) {
        this.owner = owner;
    }

    private void applyAutoChannel() {
        // Position 8 is written both as the tag and as the selection, and bandwidth gets position
        // 4; false turns off the selection animation.
        GenSettingDialogFragment.getChannelSpinner2(owner).setTag(8);
        GenSettingDialogFragment.getChannelSpinner2(owner).setSelection(8, false);
        GenSettingDialogFragment.getBandwidthSpinner2(owner).setSelection(4, false);
    }
    public void handleChannelSelection(ChannelSelectionMode result) {
        Log.d("GenSettingDialogFrag", String.format("getChannelSelectionMode: %s", result.toString()));
        if(result == ChannelSelectionMode.AUTO) {
            if(owner.isAdded()) {
                owner.getActivity().runOnUiThread(() -> applyAutoChannel());
            }
        } else {
            // Not automatic: let the fragment refresh the channel details itself
            GenSettingDialogFragment.callLoadChannelNumber(owner);
            // Both loads run on the callback's thread, without the isAdded check the AUTO branch
            // uses.
            GenSettingDialogFragment.callLoadDataRate(owner);
        }
    }
    @Override
    public void onSuccess(ChannelSelectionMode value) {
        handleChannelSelection(value);
    }
    @Override
    public void onFailure(DJIError e) {
    }
}

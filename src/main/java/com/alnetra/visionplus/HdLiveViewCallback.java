/*
 * Stores the high-definition live view flag read from the DJI SDK in the shared
 * Litchi.refreshEvent and, when the fragment is attached, sets the matching switch on the UI
 * thread. Errors are logged.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class HdLiveViewCallback implements CommonCallbacks.CompletionCallbackWith<Boolean> {
    final GenSettingDialogFragment owner;

    HdLiveViewCallback(GenSettingDialogFragment owner) {
        this.owner = owner;
    }

    private void applyHdLiveView(Boolean result) {
        GenSettingDialogFragment.getHdLiveViewSwitch(owner).setCheckedSilently(result);
    }

    public void handleHdLiveView(Boolean result) {
        // Recorded before the isAdded check so the shared state updates even when no view is
        // shown.
        Litchi.refreshEvent.hdLiveViewEnabled = result;
        if(owner.isAdded()) {
            owner.getActivity().runOnUiThread(() -> applyHdLiveView(result));
        }
    }
    @Override
    public void onSuccess(Boolean value) {
        handleHdLiveView(value);
    }
    @Override
    public void onFailure(DJIError e) {
        if (e != null) {
            Log.d("GenSettingDialogFrag", "Start getHighDefinitionLiveViewEnabled errorDescription = " + e.getDescription());
        }
    }
}

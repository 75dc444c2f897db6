/*
 * Receives an integer from the DJI SDK and stores it as
 * VisionPlusActivity.settings.maxFlightHeight. While the fragment is attached, it then refreshes
 * the altitude units and enables the max altitude input on the UI thread. Failures are ignored, so
 * the input keeps its previous enabled state.
 */
package com.alnetra.visionplus;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class SetKValueCallback implements CommonCallbacks.CompletionCallbackWith<Integer> {
    final GenSettingDialogFragment owner;
    SetKValueCallback(GenSettingDialogFragment owner) {
        this.owner = owner;
    }
    private void enableMaxAltitudeInput() {
        GenSettingDialogFragment.callUpdateAltitudeUnits(owner);
        GenSettingDialogFragment.getMaxAltitudeInput(owner).setEnabled(true);
    }
    public void applyMaxFlightHeight(Integer result) {
        // Stored before the isAdded check, so the setting updates even when no view is shown.
        VisionPlusActivity.settings.maxFlightHeight = result;
        if(owner.isAdded()) {
            owner.getActivity().runOnUiThread(() -> enableMaxAltitudeInput());
        }
    }
    @Override
    public void onSuccess(Integer value) {
        applyMaxFlightHeight(value);
    }
    @Override
    public void onFailure(DJIError e) {
    }
}

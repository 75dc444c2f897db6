/*
 * Mirrors only the front LED state from LEDsSettings read via the DJI SDK onto the fragment's
 * front LEDs switch. handleLedSettings posts the update to the UI thread while the fragment is
 * attached; rear LEDs and the status indicator in the result are ignored. Errors are logged.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.error.DJIError;
import dji.common.flightcontroller.LEDsSettings;
import dji.common.util.CommonCallbacks;

class LedStateCallback implements CommonCallbacks.CompletionCallbackWith<LEDsSettings> {
    final GenSettingDialogFragment owner;

    LedStateCallback(GenSettingDialogFragment owner) {
        this.owner = owner;
    }

    private void applyFrontLeds(LEDsSettings result) {
        GenSettingDialogFragment.getFrontLedsSwitch(owner).setCheckedSilently(result.areFrontLEDsOn());
    }
    public void handleLedSettings(LEDsSettings result) {
        if(owner.isAdded()) {
            owner.getActivity().runOnUiThread(() -> applyFrontLeds(result));
        }
    }
    @Override
    public void onSuccess(LEDsSettings value) {
        handleLedSettings(value);
    }
    @Override
    public void onFailure(DJIError e) {
        if (e != null) {
            Log.d("GenSettingDialogFrag", String.format("failed to getLEDsEnabled: %s", e.getDescription()));
        }
    }
}

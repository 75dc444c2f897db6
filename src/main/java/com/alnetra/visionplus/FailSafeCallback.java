/*
 * Shows the flight controller's connection fail-safe behaviour, read from the DJI SDK, on a
 * spinner of the settings fragment. handleFailSafe posts to the UI thread only while the fragment
 * is attached; applyFailSafe logs the value there and selects the position equal to its enum
 * value.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.error.DJIError;
import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.util.CommonCallbacks;

class FailSafeCallback implements CommonCallbacks.CompletionCallbackWith<ConnectionFailSafeBehavior> {
    final GenSettingDialogFragment owner;

    FailSafeCallback(GenSettingDialogFragment owner) {
        this.owner = owner;
    }

    private void applyFailSafe(ConnectionFailSafeBehavior result) {
        Log.d("GenSettingDialogFrag", String.format("rcv failsafe: %s", result.toString()));

        // UNKNOWN is logged but leaves the current selection in place.
        if(result != ConnectionFailSafeBehavior.UNKNOWN) {
            GenSettingDialogFragment.getRcSignalLostSpinner(owner).setSelection(result.value(), false);
        }
    }

    public void handleFailSafe(ConnectionFailSafeBehavior result) {
        if(owner.isAdded()) {
            owner.getActivity().runOnUiThread(() -> applyFailSafe(result));
        }
    }
    @Override
    public void onSuccess(ConnectionFailSafeBehavior value) {
        handleFailSafe(value);
    }
    @Override
    public void onFailure(DJIError e) {
        if (e != null) {
            Log.d("GenSettingDialogFrag", String.format("failed to getFlightFailsafeOperation: %s", e.getDescription()));
        }
    }
}

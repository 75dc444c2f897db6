/*
 * Records the camera storage location read from the DJI SDK in Litchi.refreshEvent and shows it on
 * a spinner of the settings fragment. For a known location on an attached fragment, the UI thread
 * sets the spinner's tag to the enum value and selects the position with that same number, without
 * animation. Errors are logged.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.camera.SettingsDefinitions.StorageLocation;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class StorageLocationCallback implements CommonCallbacks.CompletionCallbackWith<StorageLocation> {
    final GenSettingDialogFragment owner;

    StorageLocationCallback(GenSettingDialogFragment owner) {
        this.owner = owner;
    }

    private void applyStorageLocation(StorageLocation result) {
        GenSettingDialogFragment.getFrequencySpinner2(owner).setTag(result.value());
        GenSettingDialogFragment.getFrequencySpinner2(owner).setSelection(result.value(), false);
    }
    public void handleStorageLocation(StorageLocation result) {
        Litchi.refreshEvent.storageLocation = result;
        // UNKNOWN is still recorded above but never selected, so the spinner keeps its previous
        // row.
        if(owner.isAdded() && result != StorageLocation.UNKNOWN) {
            owner.getActivity().runOnUiThread(() -> applyStorageLocation(result));
        }
    }
    @Override
    public void onSuccess(StorageLocation value) {
        handleStorageLocation(value);
    }
    @Override
    public void onFailure(DJIError e) {
        if (e != null) {
            Log.d("GenSettingDialogFrag", "Start getStorageLocation errorDescription = " + e.getDescription());
        }
    }
}

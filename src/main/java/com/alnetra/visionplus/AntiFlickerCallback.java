/*
 * Shows an anti-flicker frequency read from the DJI SDK on the owning settings fragment's spinner.
 * onSuccess hands the value to handleAntiFlicker, which drops it when the fragment is detached or
 * the value is 0xFF, and otherwise posts applyAntiFlicker to the UI thread. Failures are logged
 * when an error object is given.
 */
package com.alnetra.visionplus;

import android.util.Log;

import com.alnetra.visionplus.util.FilteredArrayAdapter;

import dji.common.camera.SettingsDefinitions.AntiFlickerFrequency;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class AntiFlickerCallback implements CommonCallbacks.CompletionCallbackWith<AntiFlickerFrequency> {
    final GenSettingDialogFragment owner;
    final FilteredArrayAdapter adapter;

    AntiFlickerCallback(GenSettingDialogFragment owner, FilteredArrayAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    /**
     * Stores the raw enum value as the spinner tag, but selects the row through the adapter's
     * filtered position rather than using the value directly.
     */
    private void applyAntiFlicker(AntiFlickerFrequency result, FilteredArrayAdapter adapt) {
        GenSettingDialogFragment.getDataRateSpinner(owner).setTag(result.value());
        GenSettingDialogFragment.getDataRateSpinner(owner).setSelection(adapt.toFilteredPosition(result.value()));
    }
    public void handleAntiFlicker(AntiFlickerFrequency result) {
        // isAdded is checked first so getActivity returns an attached activity; a 0xFF value
        // leaves the spinner as it was.
        if (owner.isAdded() && result.value() != 0xFF) {
            owner.getActivity().runOnUiThread(() -> applyAntiFlicker(result, adapter));
        }
    }
    @Override
    public void onSuccess(AntiFlickerFrequency value) {
        handleAntiFlicker(value);
    }
    @Override
    public void onFailure(DJIError e) {
        if (e != null) {
            Log.d("GenSettingDialogFrag", "Start getAntiFlicker errorDescription = " + e.getDescription());
        }
    }
}

/*
 * Shows the downward fill light mode read from the DJI SDK on the fragment's fill light spinner.
 * handleFillLightMode forwards only values 0 to 3 while the fragment is attached, and
 * applyFillLightMode runs on the UI thread to tag and select the spinner.
 */
package com.alnetra.visionplus;

import android.util.Log;

import com.alnetra.visionplus.util.FilteredArrayAdapter;

import dji.common.error.DJIError;
import dji.common.flightcontroller.flightassistant.FillLightMode;
import dji.common.util.CommonCallbacks;

class FillLightModeCallback implements CommonCallbacks.CompletionCallbackWith<FillLightMode> {
    final GenSettingDialogFragment owner;
    final FilteredArrayAdapter adapter;
    
    FillLightModeCallback(GenSettingDialogFragment owner, FilteredArrayAdapter adapter) {
        this.owner = owner;
        this.adapter = adapter;
    }

    private void applyFillLightMode(FillLightMode result, FilteredArrayAdapter adapt) {
        GenSettingDialogFragment.getFillLightSpinner(owner).setTag(result.value());
        // The tag keeps the raw value, while the selection goes through the adapter's conversion
        // rather than using the value as a row index.
        GenSettingDialogFragment.getFillLightSpinner(owner).setSelection(adapt.toFilteredPosition(result.value()), false);
    }

    public void handleFillLightMode(FillLightMode result) {
        // Values outside 0..3 are dropped: a value of 4 or a negative one leaves the spinner
        // untouched.
        if(owner.isAdded() && result.value() >= 0 && result.value() <= 3)
        {
            owner.getActivity().runOnUiThread(() -> applyFillLightMode(result, adapter));
        }
    }
    @Override
    public void onSuccess(FillLightMode value) {
        handleFillLightMode(value);
    }
    @Override
    public void onFailure(DJIError e) {
        if (e != null) {
            Log.d("GenSettingDialogFrag", String.format("failed to getDownwardFillLightMode: %s", e.getDescription()));
        }
    }
}

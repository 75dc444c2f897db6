/*
 * Records the camera orientation read from the DJI SDK in Litchi.refreshEvent and reflects it on a
 * switch of the settings fragment. The switch is checked for PORTRAIT and unchecked for any other
 * value, set on the UI thread only while the fragment is attached.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.camera.SettingsDefinitions.Orientation;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class OrientationCallback implements CommonCallbacks.CompletionCallbackWith<Orientation> {
    final GenSettingDialogFragment owner;

    OrientationCallback(GenSettingDialogFragment owner) {
        this.owner = owner;
    }

    private void applyOrientation(Orientation result) {
        GenSettingDialogFragment.getLbInputSwitch(owner).setCheckedSilently(result == Orientation.PORTRAIT);
    }
    public void handleOrientation(Orientation result) {
        // Stored before the attachment check, so the shared record updates even when the view is
        // gone.
        Litchi.refreshEvent.orientation = result;
        if (owner.isAdded()) {
            owner.getActivity().runOnUiThread(() -> applyOrientation(result));
        }
    }
    @Override
    public void onSuccess(Orientation value) {
        handleOrientation(value);
    }
    @Override
    public void onFailure(DJIError e) {
        if (e != null) {
            Log.d("GenSettingDialogFrag", "Start getOrientation errorDescription = " + e.getDescription());
        }
    }
}

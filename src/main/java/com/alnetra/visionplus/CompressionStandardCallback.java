/*
 * Handles the video file compression standard read from the DJI SDK. handleCompressionStandard
 * records the value in the shared Litchi.refreshEvent, then, if the fragment is attached and the
 * value is known, posts an update that tags the resolution spinner with the enum value and selects
 * the position equal to it. Errors are logged.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.camera.SettingsDefinitions.VideoFileCompressionStandard;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class CompressionStandardCallback implements CommonCallbacks.CompletionCallbackWith<VideoFileCompressionStandard> {
        final GenSettingDialogFragment owner;

        CompressionStandardCallback(GenSettingDialogFragment owner) {
            this.owner = owner;
        }

        private void applyCompressionStandard(VideoFileCompressionStandard result) {
            GenSettingDialogFragment.getResolutionSpinner(owner).setTag(result.value());
            // The enum value is used directly as the position, so the spinner rows must follow the
            // enum's value order.
            GenSettingDialogFragment.getResolutionSpinner(owner).setSelection(result.value(), false);
        }

        public void handleCompressionStandard(VideoFileCompressionStandard result) {
            // Stored before the checks, so Unknown values and detached fragments still update the
            // shared record.
            Litchi.refreshEvent.videoCompressionStandard = result;
            if(owner.isAdded() && result != VideoFileCompressionStandard.Unknown) {
                owner.getActivity().runOnUiThread(() -> applyCompressionStandard(result));
            }
        }
        @Override
        public void onSuccess(VideoFileCompressionStandard value) {
            handleCompressionStandard(value);
        }
        @Override
        public void onFailure(DJIError e) {
            if (e != null) {
                Log.d("GenSettingDialogFrag", "Start getVideoFileCompressionStandard errorDescription = " + e.getDescription());
            }
        }
}

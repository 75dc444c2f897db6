/*
 * Changes only the front LED setting of the flight controller. onSuccess receives the current
 * LEDsSettings, and applyLedEnable builds a new settings object with the front LEDs set to the
 * constructor's enabled flag and the rear LEDs and status indicator copied from the result, then
 * writes it back with setLEDsEnabledSettings. Read and write failures are logged.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.error.DJIError;
import dji.common.flightcontroller.LEDsSettings;
import dji.common.util.CommonCallbacks;
import dji.sdk.flightcontroller.FlightController;

class LedEnableCallback implements CommonCallbacks.CompletionCallbackWith<LEDsSettings> {
    final GenSettingDialogFragment owner;
    final boolean enabled;
    final FlightController controller;
    
    LedEnableCallback(GenSettingDialogFragment owner, boolean enabled, FlightController controller) {
        this.owner = owner;
        this.enabled = enabled;
        this.controller = controller;
    }

    public void applyLedEnable(LEDsSettings result) {
        // Copying rear LED and status indicator state from the value just read keeps those two
        // unchanged, so only the front LEDs take the new value.
        LEDsSettings setting = new LEDsSettings.Builder()
                .frontLEDsOn(enabled)
                .rearLEDsOn(result.areRearLEDsOn())
                .statusIndicatorOn(result.isStatusIndicatorOn())
                .build();

        // The write starts on the thread that delivered the read result; a null error means
        // success and nothing is logged.
        controller.setLEDsEnabledSettings(setting, e -> {
            if (e != null) {
                Log.d("GenSettingDialogFrag", String.format("failed to setLEDsEnabledSettings to %s, err: %s",
                        enabled ? "true" : "false",
                        e.getDescription()));
            }
        });
    }

    @Override
    public void onSuccess(LEDsSettings value) {
        applyLedEnable(value);
    }
    @Override
    public void onFailure(DJIError e) {
        if (e != null) {
            Log.d("GenSettingDialogFrag", String.format("failed to getLEDsEnabledSettings: %s", e.getDescription()));
        }
    }
}

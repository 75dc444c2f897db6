/*
 * Listener taking an integer adjustment and a DJI camera exposure mode.
 */
package com.alnetra.visionplus;

import dji.common.camera.SettingsDefinitions;

interface ExposureCallback {
    void onExposureMode(int adjustment, SettingsDefinitions.ExposureMode mode);
}

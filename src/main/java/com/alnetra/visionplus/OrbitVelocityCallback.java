/*
 * Receives the SDK's answer to queryMaxAngularVelocity for one radius. On success it rounds the
 * maximum down to one decimal place into the owning dialog's maxAngularVelocity; on failure it
 * logs the error and keeps the dialog's estimate; either way the dialog then refreshes its speed
 * control.
 */
package com.alnetra.visionplus;

import android.util.Log;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;

class OrbitVelocityCallback implements CommonCallbacks.CompletionCallbackWith<Float> {
    final OrbitDialogFragment owner;

    OrbitVelocityCallback(OrbitDialogFragment owner) {
        this.owner = owner;
    }

    // Rounds the reported maximum down to one decimal place.
    public void onVelocityResult(Float maxSpeed) {
        OrbitDialogFragment f = this.owner;
        // 3.78 becomes floor(37.8) / 10 = 3.7, giving a speed bar max of 37.
        f.maxAngularVelocity = Math.floor(maxSpeed.floatValue() * 10.0) / 10.0;
        Log.d("OrbitDialogFrag", String.format("actual _maxAngularVelocity: %.2f deg/s", f.maxAngularVelocity));
        f.postSpeedUpdate();
    }

    @Override
    public void onFailure(DJIError error) {
        Log.d("OrbitDialogFrag", String.format("failed to getMaxAngularVelocityForRadius: %s", error.getDescription()));
        owner.postSpeedUpdate();
    }

    @Override
    public void onSuccess(Float maxSpeed) {
        onVelocityResult(maxSpeed);
    }
}

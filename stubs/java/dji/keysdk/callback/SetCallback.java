package dji.keysdk.callback;

import dji.common.error.DJIError;

/**
 * Stand-in for the DJI Mobile SDK's key-write callback (the aircraft and its SDK are not
 * available here).
 */
public interface SetCallback {
    void onSuccess();

    void onFailure(DJIError error);
}

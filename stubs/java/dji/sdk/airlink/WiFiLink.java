package dji.sdk.airlink;

import dji.common.airlink.WiFiSelectionMode;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

/**
 * Stand-in for the DJI Mobile SDK's WiFi link and the aircraft's WiFi video link (the aircraft
 * and its SDK are not available here): the channels it can use, and the one it is on, picked by
 * the link in AUTO mode or set in CUSTOM mode.
 */
public class WiFiLink extends BaseComponent {
    private final Integer[] channels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    private WiFiSelectionMode selectionMode = WiFiSelectionMode.AUTO;
    private int channelNumber = 6;

    public void getAvailableChannelNumbers(CommonCallbacks.CompletionCallbackWith<Integer[]> callback) {
        answer(callback, channels.clone());
    }

    public synchronized void getSelectionMode(CommonCallbacks.CompletionCallbackWith<WiFiSelectionMode> callback) {
        answer(callback, selectionMode);
    }

    public synchronized void setSelectionMode(WiFiSelectionMode mode, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (mode == null) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        selectionMode = mode;
        answer(callback, null);
    }

    public synchronized void getChannelNumber(CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        answer(callback, channelNumber);
    }

    /** Taken in CUSTOM mode only, for one of the available channels. */
    public synchronized void setChannelNumber(int channel, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (channel < channels[0] || channel > channels[channels.length - 1] || selectionMode != WiFiSelectionMode.CUSTOM) {
            answer(callback, selectionMode != WiFiSelectionMode.CUSTOM ? DJIError.COMMON_EXECUTION_FAILED : DJIError.COMMON_PARAM_INVALID);
            return;
        }
        channelNumber = channel;
        answer(callback, null);
    }
}

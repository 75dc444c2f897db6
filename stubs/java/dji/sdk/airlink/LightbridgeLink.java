package dji.sdk.airlink;

import dji.common.airlink.ChannelSelectionMode;
import dji.common.airlink.LightbridgeDataRate;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

/**
 * Stand-in for the DJI Mobile SDK's Lightbridge video link (the aircraft and its SDK are not
 * available here): it keeps its channel selection mode and data rate; an unknown one is refused.
 */
public class LightbridgeLink extends BaseComponent {
    private ChannelSelectionMode channelSelectionMode = ChannelSelectionMode.AUTO;
    private LightbridgeDataRate dataRate = LightbridgeDataRate.BANDWIDTH_8_MBPS;

    public synchronized void setChannelSelectionMode(ChannelSelectionMode mode, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (mode == null || mode == ChannelSelectionMode.UNKNOWN) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        channelSelectionMode = mode;
        answer(callback, null);
    }

    public synchronized void setDataRate(LightbridgeDataRate rate, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (rate == null || rate == LightbridgeDataRate.UNKNOWN) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        dataRate = rate;
        answer(callback, null);
    }
}

package dji.sdk.airlink;

import dji.common.airlink.ChannelSelectionMode;
import dji.common.airlink.LightbridgeDataRate;
import dji.common.airlink.LightbridgeFrequencyBand;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

/**
 * Stand-in for the DJI Mobile SDK's Lightbridge link, the video link of the larger aircraft (the
 * aircraft and its SDK are not available here): it keeps its channel (13 to 20, or picked by the
 * link in AUTO mode), data rate, frequency band, EXT input port and the bandwidth shares of its
 * LB and HDMI input ports.
 */
public class LightbridgeLink extends BaseComponent {
    private ChannelSelectionMode channelSelectionMode = ChannelSelectionMode.AUTO;
    private int channelNumber = 13;
    private LightbridgeDataRate dataRate = LightbridgeDataRate.BANDWIDTH_8_MBPS;
    private LightbridgeFrequencyBand frequencyBand = LightbridgeFrequencyBand.FREQUENCY_BAND_2_DOT_4_GHZ;
    private boolean extVideoInputPortEnabled;
    private float lbBandwidthAllocation = 1f;
    private float hdmiBandwidthAllocation = 1f;

    public synchronized void getChannelSelectionMode(CommonCallbacks.CompletionCallbackWith<ChannelSelectionMode> callback) {
        answer(callback, channelSelectionMode);
    }

    public synchronized void setChannelSelectionMode(ChannelSelectionMode mode, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (mode == null || mode == ChannelSelectionMode.UNKNOWN) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        channelSelectionMode = mode;
        answer(callback, null);
    }

    public synchronized void getChannelNumber(CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        answer(callback, channelNumber);
    }

    /** Taken in MANUAL mode only. */
    public synchronized void setChannelNumber(int channel, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (channel < 13 || channel > 20 || channelSelectionMode != ChannelSelectionMode.MANUAL) {
            answer(callback, channel < 13 || channel > 20 ? DJIError.COMMON_PARAM_INVALID : DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        channelNumber = channel;
        answer(callback, null);
    }

    public synchronized void getDataRate(CommonCallbacks.CompletionCallbackWith<LightbridgeDataRate> callback) {
        answer(callback, dataRate);
    }

    public synchronized void setDataRate(LightbridgeDataRate rate, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (rate == null || rate == LightbridgeDataRate.UNKNOWN) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        dataRate = rate;
        answer(callback, null);
    }

    public synchronized void getFrequencyBand(CommonCallbacks.CompletionCallbackWith<LightbridgeFrequencyBand> callback) {
        answer(callback, frequencyBand);
    }

    public synchronized void setFrequencyBand(LightbridgeFrequencyBand band, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (band == null || band == LightbridgeFrequencyBand.UNKNOWN) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        frequencyBand = band;
        answer(callback, null);
    }

    public synchronized void getEXTVideoInputPortEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        answer(callback, extVideoInputPortEnabled);
    }

    public synchronized void setEXTVideoInputPortEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        extVideoInputPortEnabled = enabled;
        answer(callback, null);
    }

    /** The share of the link's bandwidth the LB port's video gets, 0 to 1, the EXT port the rest. */
    public synchronized void setBandwidthAllocationForLBVideoInputPort(float share, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (share < 0 || share > 1) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        lbBandwidthAllocation = share;
        answer(callback, null);
    }

    public synchronized void getBandwidthAllocationForLBVideoInputPort(CommonCallbacks.CompletionCallbackWith<Float> callback) {
        answer(callback, lbBandwidthAllocation);
    }

    /** The share of the link's bandwidth the HDMI port's video gets, 0 to 1. */
    public synchronized void setBandwidthAllocationForHDMIVideoInputPort(float share, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (share < 0 || share > 1) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        hdmiBandwidthAllocation = share;
        answer(callback, null);
    }

    public synchronized void getBandwidthAllocationForHDMIVideoInputPort(CommonCallbacks.CompletionCallbackWith<Float> callback) {
        answer(callback, hdmiBandwidthAllocation);
    }

    /** The EXT port's state, which the key manager reads. */
    public synchronized boolean isEXTVideoInputPortEnabled() {
        return extVideoInputPortEnabled;
    }
}

package dji.sdk.airlink;

import dji.common.airlink.ChannelSelectionMode;
import dji.common.airlink.FrequencyInterference;
import dji.common.airlink.OcuSyncBandwidth;
import dji.common.airlink.OcuSyncFrequencyBand;
import dji.common.airlink.PhysicalSource;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;
import dji.sdk.camera.VideoFeeder;

/**
 * Stand-in for the DJI Mobile SDK's OcuSync link, the video link of the newer aircraft (the
 * aircraft and its SDK are not available here): it keeps its channel selection mode, channel
 * (within the band's valid range, 1 to 40 on 2.4 GHz and dual band, 100 to 140 on 5.8 GHz),
 * bandwidth and frequency band, reports no interference, and hands the video sources to the
 * VideoFeeder's two feeds.
 */
public class OcuSyncLink extends BaseComponent {
    public interface ChannelInterferenceCallback {
        void onUpdate(FrequencyInterference[] interferences);
    }

    private ChannelSelectionMode channelSelectionMode = ChannelSelectionMode.AUTO;
    private int channelNumber = 1;
    private OcuSyncBandwidth bandwidth = OcuSyncBandwidth.Bandwidth20MHz;
    private OcuSyncFrequencyBand frequencyBand = OcuSyncFrequencyBand.FREQUENCY_BAND_DUAL;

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

    /** Taken in MANUAL mode only, within the valid range. */
    public synchronized void setChannelNumber(int channel, CommonCallbacks.CompletionCallback<DJIError> callback) {
        Integer[] range = validRange();
        if (channel < range[0] || channel > range[1] || channelSelectionMode != ChannelSelectionMode.MANUAL) {
            answer(callback, channelSelectionMode != ChannelSelectionMode.MANUAL
                    ? DJIError.COMMON_EXECUTION_FAILED : DJIError.COMMON_PARAM_INVALID);
            return;
        }
        channelNumber = channel;
        answer(callback, null);
    }

    public synchronized void getChannelNumberValidRange(CommonCallbacks.CompletionCallbackWith<Integer[]> callback) {
        answer(callback, validRange());
    }

    public synchronized void getChannelBandwidth(CommonCallbacks.CompletionCallbackWith<OcuSyncBandwidth> callback) {
        answer(callback, bandwidth);
    }

    public synchronized void setChannelBandwidth(OcuSyncBandwidth bandwidth, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (bandwidth == null || bandwidth == OcuSyncBandwidth.Unknown) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        this.bandwidth = bandwidth;
        answer(callback, null);
    }

    public synchronized void getFrequencyBand(CommonCallbacks.CompletionCallbackWith<OcuSyncFrequencyBand> callback) {
        answer(callback, frequencyBand);
    }

    /** A new band brings the channel back to the start of its range. */
    public synchronized void setFrequencyBand(OcuSyncFrequencyBand band, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (band == null || band == OcuSyncFrequencyBand.UNKNOWN) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        frequencyBand = band;
        channelNumber = validRange()[0];
        answer(callback, null);
    }

    /** The link senses no interference: the callback hears of none, once. */
    public void setChannelInterferenceCallback(ChannelInterferenceCallback callback) {
        if (callback != null) {
            sdkThread.execute(() -> callback.onUpdate(new FrequencyInterference[0]));
        }
    }

    /** Puts the primary source on the primary feed and the secondary one on the secondary feed. */
    public void assignSourceToPrimaryChannel(PhysicalSource primary, PhysicalSource secondary,
            CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (primary == null || secondary == null || primary == secondary) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        VideoFeeder.getInstance().getPrimaryVideoFeed().setVideoSource(primary);
        if (VideoFeeder.getInstance().getSecondaryVideoFeed() != null) {
            VideoFeeder.getInstance().getSecondaryVideoFeed().setVideoSource(secondary);
        }
        answer(callback, null);
    }

    private Integer[] validRange() {
        return frequencyBand == OcuSyncFrequencyBand.FREQUENCY_BAND_5_DOT_8_GHZ ? new Integer[] {100, 140} : new Integer[] {1, 40};
    }
}

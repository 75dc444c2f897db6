package dji.sdk.airlink;

import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

/**
 * Stand-in for the DJI Mobile SDK's WiFi link and the aircraft's WiFi video link (the aircraft
 * and its SDK are not available here): the channels it can use.
 */
public class WiFiLink extends BaseComponent {
    private final Integer[] channels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};

    public void getAvailableChannelNumbers(CommonCallbacks.CompletionCallbackWith<Integer[]> callback) {
        answer(callback, channels.clone());
    }
}

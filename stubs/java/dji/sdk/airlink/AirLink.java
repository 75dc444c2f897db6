package dji.sdk.airlink;

import dji.common.product.Model;
import dji.sdk.base.BaseComponent;

/**
 * Stand-in for the DJI Mobile SDK's air link and the aircraft's video links (the aircraft and its
 * SDK are not available here): the aircraft that send video over WiFi have a WiFi link.
 */
public class AirLink extends BaseComponent {
    private final WiFiLink wiFiLink;

    public AirLink(Model model) {
        switch (model) {
            case PHANTOM_3_STANDARD:
            case Phantom_3_4K:
            case Phantom_3_SE:
            case Spark:
            case MAVIC_AIR:
            case MAVIC_MINI:
            case DJI_MINI_SE:
                wiFiLink = new WiFiLink();
                break;
            default:
                wiFiLink = null;
        }
    }

    public WiFiLink getWiFiLink() {
        return wiFiLink;
    }
}

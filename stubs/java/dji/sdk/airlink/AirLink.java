package dji.sdk.airlink;

import dji.common.product.Model;
import dji.sdk.base.BaseComponent;

/**
 * Stand-in for the DJI Mobile SDK's air link and the aircraft's video links (the aircraft and its
 * SDK are not available here): the aircraft that send video over WiFi have a WiFi link, the larger
 * ones a Lightbridge link and the newer ones an OcuSync link.
 */
public class AirLink extends BaseComponent {
    private final WiFiLink wiFiLink;
    private final LightbridgeLink lightbridgeLink;
    private final OcuSyncLink ocuSyncLink;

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
        switch (model) {
            case INSPIRE_1:
            case INSPIRE_1_PRO:
            case INSPIRE_1_RAW:
            case INSPIRE_2:
            case MATRICE_100:
            case MATRICE_600:
            case MATRICE_600_PRO:
            case MATRICE_200:
            case MATRICE_210:
            case MATRICE_210_RTK:
            case PHANTOM_3_ADVANCED:
            case PHANTOM_3_PROFESSIONAL:
            case PHANTOM_4:
            case PHANTOM_4_PRO:
            case PHANTOM_4_ADVANCED:
            case PHANTOM_4_RTK:
                lightbridgeLink = new LightbridgeLink();
                break;
            default:
                lightbridgeLink = null;
        }
        ocuSyncLink = wiFiLink == null && lightbridgeLink == null && model != Model.UNKNOWN_AIRCRAFT ? new OcuSyncLink() : null;
    }

    public LightbridgeLink getLightbridgeLink() {
        return lightbridgeLink;
    }

    public OcuSyncLink getOcuSyncLink() {
        return ocuSyncLink;
    }

    public WiFiLink getWiFiLink() {
        return wiFiLink;
    }
}

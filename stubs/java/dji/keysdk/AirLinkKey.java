package dji.keysdk;

/**
 * Stand-in for the DJI Mobile SDK's air link keys (the aircraft and its SDK are not available
 * here).
 */
public final class AirLinkKey extends DJIKey {
    public static final String IS_EXT_VIDEO_INPUT_PORT_ENABLED = "IsEXTVideoInputPortEnabled";

    private AirLinkKey(String component, String param) {
        super(component, param);
    }

    public static AirLinkKey createLightbridgeLinkKey(String param) {
        return new AirLinkKey("LightbridgeLink", param);
    }
}

package dji.keysdk;

import dji.common.error.DJIError;
import dji.common.flightcontroller.flightassistant.ObstacleActionMode;
import dji.keysdk.callback.SetCallback;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlightAssistant;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * Stand-in for the DJI Mobile SDK's key manager (the aircraft and its SDK are not available
 * here): it reads and writes the keys the app uses on the connected aircraft's components, the
 * Lightbridge link's EXT port and the flight assistant's obstacle action mode. Other keys, or a
 * component the aircraft lacks, read null and refuse writes. Writes answer on their own thread.
 */
public class KeyManager {
    private static KeyManager instance;

    public static synchronized KeyManager getInstance() {
        if (instance == null) {
            instance = new KeyManager();
        }
        return instance;
    }

    public Object getValue(DJIKey key) {
        LightbridgeLink link = lightbridgeLink();
        if (link != null && isKey(key, "LightbridgeLink", AirLinkKey.IS_EXT_VIDEO_INPUT_PORT_ENABLED)) {
            return link.isEXTVideoInputPortEnabled();
        }
        FlightAssistant assistant = flightAssistant();
        if (assistant != null && isKey(key, "FlightAssistant", FlightControllerKey.ACTIVE_OBSTACLE_AVOIDANCE_MODE)) {
            return assistant.getObstacleActionMode();
        }
        return null;
    }

    public void setValue(DJIKey key, Object value, SetCallback callback) {
        FlightAssistant assistant = flightAssistant();
        boolean done = false;
        if (assistant != null && isKey(key, "FlightAssistant", FlightControllerKey.ACTIVE_OBSTACLE_AVOIDANCE_MODE)
                && value instanceof ObstacleActionMode && value != ObstacleActionMode.UNKNOWN) {
            assistant.setObstacleActionMode((ObstacleActionMode) value);
            done = true;
        }
        boolean succeeded = done;
        if (callback != null) {
            new Thread(() -> {
                if (succeeded) {
                    callback.onSuccess();
                } else {
                    callback.onFailure(DJIError.COMMON_UNSUPPORTED);
                }
            }, "dji-keys").start();
        }
    }

    private static boolean isKey(DJIKey key, String component, String param) {
        return key.getComponent().equals(component) && key.getParam().equals(param);
    }

    private static LightbridgeLink lightbridgeLink() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        return product != null && product.getAirLink() != null ? product.getAirLink().getLightbridgeLink() : null;
    }

    private static FlightAssistant flightAssistant() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        return product instanceof Aircraft ? ((Aircraft) product).getFlightController().getFlightAssistant() : null;
    }
}

package dji.sdk.sdkmanager;

import android.content.Context;

import dji.common.error.DJIError;
import dji.common.product.Model;
import dji.keysdk.KeyManager;
import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;

import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;

/**
 * Stand-in for the DJI Mobile SDK's manager and the aircraft link (the aircraft and its SDK are
 * not available here). Registering always succeeds; connecting hands over one aircraft, whose
 * model is the system property "dji.model" (a Model name, MAVIC_AIR_2 when unset) read at each
 * connection; stopping the connection disconnects it. Callbacks come on the manager's own thread,
 * as the SDK's do. It hands out the one live stream manager.
 */
public class DJISDKManager {
    public interface SDKManagerCallback {
        void onRegister(DJIError error);

        void onProductDisconnect();

        void onProductConnect(BaseProduct product);
    }

    private static DJISDKManager instance;

    private final ExecutorService thread = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "dji-sdk-manager");
        t.setDaemon(true);
        return t;
    });
    private SDKManagerCallback callback;
    private BaseProduct product;
    private final LiveStreamManager liveStreamManager = new LiveStreamManager();

    public static synchronized DJISDKManager getInstance() {
        if (instance == null) {
            instance = new DJISDKManager();
        }
        return instance;
    }

    public void registerApp(Context context, SDKManagerCallback callback) {
        this.callback = callback;
        thread.execute(() -> callback.onRegister(null));
    }

    public boolean startConnectionToProduct() {
        if (callback == null) {
            return false;
        }
        SDKManagerCallback target = callback;
        thread.execute(() -> {
            disconnect(target);
            product = new Aircraft(Model.valueOf(System.getProperty("dji.model", "MAVIC_AIR_2")));
            target.onProductConnect(product);
        });
        return true;
    }

    /** Disconnects the aircraft. */
    public void stopConnectionToProduct() {
        SDKManagerCallback target = callback;
        thread.execute(() -> disconnect(target));
    }

    /** Drops the aircraft, whose components report their state no more. */
    private void disconnect(SDKManagerCallback target) {
        if (product != null) {
            product.getGimbal().setStateCallback(null);
            ((Aircraft) product).getFlightController().setStateCallback(null);
            ((Aircraft) product).getRemoteController().setHardwareStateCallback(null);
            product = null;
            target.onProductDisconnect();
        }
    }

    public BaseProduct getProduct() {
        return product;
    }

    public KeyManager getKeyManager() {
        return KeyManager.getInstance();
    }

    public LiveStreamManager getLiveStreamManager() {
        return liveStreamManager;
    }
}

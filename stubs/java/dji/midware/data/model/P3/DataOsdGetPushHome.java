package dji.midware.data.model.P3;

import dji.sdk.base.BaseProduct;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * Stand-in for the DJI SDK's home data that the aircraft pushes (the aircraft and its SDK are not
 * available here): it reads the connected aircraft's home state.
 */
public class DataOsdGetPushHome {
    private static DataOsdGetPushHome instance;

    public static synchronized DataOsdGetPushHome getInstance() {
        if (instance == null) {
            instance = new DataOsdGetPushHome();
        }
        return instance;
    }

    /** The go-home height in meters, 0 with no aircraft. */
    public int getGoHomeHeight() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        return product instanceof Aircraft ? ((Aircraft) product).getFlightController().getState().getGoHomeHeight() : 0;
    }
}

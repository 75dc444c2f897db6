package dji.midware.data.model.P3;

import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * Stand-in for the DJI Mobile SDK's internal gimbal speed command (the aircraft and its SDK are
 * not available here): speeds in tenths of a degree per second, sent by start() to the connected
 * aircraft's gimbal when permission is set.
 */
public class DataGimbalSpeedControl {
    private static DataGimbalSpeedControl instance;

    private int pitch;
    private int roll;
    private int yaw;
    private boolean permission;

    public static synchronized DataGimbalSpeedControl getInstance() {
        if (instance == null) {
            instance = new DataGimbalSpeedControl();
        }
        return instance;
    }

    public DataGimbalSpeedControl setPitch(int pitch) {
        this.pitch = pitch;
        return this;
    }

    public DataGimbalSpeedControl setRoll(int roll) {
        this.roll = roll;
        return this;
    }

    public DataGimbalSpeedControl setYaw(int yaw) {
        this.yaw = yaw;
        return this;
    }

    public DataGimbalSpeedControl setPermission(boolean permission) {
        this.permission = permission;
        return this;
    }

    public void start() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        if (permission && product != null) {
            product.getGimbal().setSpeed(pitch / 10f, roll / 10f, yaw / 10f);
        }
    }
}

package dji.midware.data.model.P3;

import dji.common.gimbal.Rotation;
import dji.common.gimbal.RotationMode;
import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;

/**
 * Stand-in for the DJI SDK's internal gimbal speed command (the aircraft and its SDK are not
 * available here): speeds in tenths of a degree per second, sent to the connected aircraft's
 * gimbal on start().
 */
public class DataGimbalSpeedControl {
    private static final DataGimbalSpeedControl instance = new DataGimbalSpeedControl();

    private int pitch;
    private int roll;
    private int yaw;
    private boolean permission;

    public static synchronized DataGimbalSpeedControl getInstance() {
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
        if (product != null && permission) {
            product.getGimbal().rotate(new Rotation.Builder().mode(RotationMode.SPEED)
                    .pitch(pitch / 10f).roll(roll / 10f).yaw(yaw / 10f).build(), null);
        }
    }
}

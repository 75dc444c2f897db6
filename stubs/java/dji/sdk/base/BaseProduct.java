package dji.sdk.base;

import dji.common.product.Model;
import dji.sdk.airlink.AirLink;
import dji.sdk.battery.Battery;
import dji.sdk.camera.Camera;
import dji.sdk.gimbal.Gimbal;

/**
 * Stand-in for the DJI Mobile SDK's connected product (the aircraft and its SDK are not available
 * here): its model and the components every product has.
 */
public abstract class BaseProduct {
    private final Model model;
    private final Camera camera;
    private final Gimbal gimbal = new Gimbal();
    private final Battery battery = new Battery();
    private final AirLink airLink;

    protected BaseProduct(Model model) {
        this.model = model;
        this.camera = new Camera(model);
        this.airLink = new AirLink(model);
    }

    public Model getModel() {
        return model;
    }

    public boolean isConnected() {
        return true;
    }

    public Camera getCamera() {
        return camera;
    }

    public Gimbal getGimbal() {
        return gimbal;
    }

    public Battery getBattery() {
        return battery;
    }

    public AirLink getAirLink() {
        return airLink;
    }
}

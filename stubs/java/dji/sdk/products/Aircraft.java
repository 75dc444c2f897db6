package dji.sdk.products;

import dji.common.product.Model;
import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.remotecontroller.RemoteController;

/**
 * Stand-in for the DJI Mobile SDK's aircraft (the aircraft and its SDK are not available here):
 * the product DJISDKManager connects, with its flight controller and remote controller.
 */
public class Aircraft extends BaseProduct {
    private final FlightController flightController = new FlightController();
    private final RemoteController remoteController = new RemoteController();

    public Aircraft(Model model) {
        super(model);
    }

    public FlightController getFlightController() {
        return flightController;
    }

    public RemoteController getRemoteController() {
        return remoteController;
    }
}

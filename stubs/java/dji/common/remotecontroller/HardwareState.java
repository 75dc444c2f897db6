package dji.common.remotecontroller;

import dji.common.Stick;

/**
 * Stand-in for the DJI Mobile SDK's remote controller hardware state (the aircraft and its SDK are
 * not available here): sticks, left dial and flight mode switch, as the remote controller reports
 * them. A run moves them through the setters of RemoteController.getHardwareState().
 */
public class HardwareState {
    public interface HardwareStateCallback {
        void onUpdate(HardwareState state);
    }

    /** The mode switch's positions, with the SDK's numbers. */
    public enum FlightModeSwitch {
        POSITION_ONE(0), POSITION_TWO(1), POSITION_THREE(2);

        private final int value;

        FlightModeSwitch(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }

    private Stick leftStick = new Stick(0, 0);
    private Stick rightStick = new Stick(0, 0);
    private int leftDial;
    private FlightModeSwitch flightModeSwitch = FlightModeSwitch.POSITION_ONE;

    public Stick getLeftStick() {
        return leftStick;
    }

    public void setLeft(Stick stick) {
        leftStick = stick;
    }

    public Stick getRightStick() {
        return rightStick;
    }

    public void setRight(Stick stick) {
        rightStick = stick;
    }

    public int getLeftDial() {
        return leftDial;
    }

    public void setLeftDial(int leftDial) {
        this.leftDial = leftDial;
    }

    public FlightModeSwitch getFlightModeSwitch() {
        return flightModeSwitch;
    }

    public void setFlightModeSwitch(FlightModeSwitch flightModeSwitch) {
        this.flightModeSwitch = flightModeSwitch;
    }
}

/*
 * Unlike the SDK, whose values come from the aircraft's telemetry, this state only holds what a
 * run stores through its setters, starting from fixed values: GPS_ATTI mode, LEVEL_5 signal, 14
 * satellites, a 30 m go-home height, a level attitude, zero velocities, not flying, motors off and
 * null locations.
 */
package dji.common.flightcontroller;

import dji.common.model.LocationCoordinate2D;

/**
 * Stand-in for the DJI Mobile SDK's flight controller state (the aircraft and its SDK are not
 * available here): what the aircraft stand-in reports through its state callback. A run sets the
 * aircraft's state through these setters on FlightController.getState(). Velocities are in m/s,
 * x north, y east, z down.
 */
public class FlightControllerState {
    public interface Callback {
        void onUpdate(FlightControllerState state);
    }

    private LocationCoordinate3D aircraftLocation;
    private LocationCoordinate2D homeLocation;
    private boolean homeLocationSet;
    private Attitude attitude = new Attitude(0, 0, 0);
    private float velocityX;
    private float velocityY;
    private float velocityZ;
    private FlightMode flightMode = FlightMode.GPS_ATTI;
    private GPSSignalLevel gpsSignalLevel = GPSSignalLevel.LEVEL_5;
    private int satelliteCount = 14;
    private boolean flying;
    private boolean motorsOn;
    private int goHomeHeight = 30;

    public LocationCoordinate3D getAircraftLocation() {
        return aircraftLocation;
    }

    public void setAircraftLocation(LocationCoordinate3D aircraftLocation) {
        this.aircraftLocation = aircraftLocation;
    }

    public LocationCoordinate2D getHomeLocation() {
        return homeLocation;
    }

    public void setHomeLocation(LocationCoordinate2D homeLocation) {
        this.homeLocation = homeLocation;
    }

    public boolean isHomeLocationSet() {
        return homeLocationSet;
    }

    public void setHomeLocationSet(boolean homeLocationSet) {
        this.homeLocationSet = homeLocationSet;
    }

    public Attitude getAttitude() {
        return attitude;
    }

    public void setAttitude(Attitude attitude) {
        this.attitude = attitude;
    }

    public float getVelocityX() {
        return velocityX;
    }

    public void setVelocityX(float velocityX) {
        this.velocityX = velocityX;
    }

    public float getVelocityY() {
        return velocityY;
    }

    public void setVelocityY(float velocityY) {
        this.velocityY = velocityY;
    }

    public float getVelocityZ() {
        return velocityZ;
    }

    public void setVelocityZ(float velocityZ) {
        this.velocityZ = velocityZ;
    }

    public FlightMode getFlightMode() {
        return flightMode;
    }

    public void setFlightMode(FlightMode flightMode) {
        this.flightMode = flightMode;
    }

    public GPSSignalLevel getGPSSignalLevel() {
        return gpsSignalLevel;
    }

    public void setGPSSignalLevel(GPSSignalLevel gpsSignalLevel) {
        this.gpsSignalLevel = gpsSignalLevel;
    }

    public int getSatelliteCount() {
        return satelliteCount;
    }

    public void setSatelliteCount(int satelliteCount) {
        this.satelliteCount = satelliteCount;
    }

    public boolean isFlying() {
        return flying;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public boolean areMotorsOn() {
        return motorsOn;
    }

    public void setMotorsOn(boolean motorsOn) {
        this.motorsOn = motorsOn;
    }

    public int getGoHomeHeight() {
        return goHomeHeight;
    }

    public void setGoHomeHeight(int goHomeHeight) {
        this.goHomeHeight = goHomeHeight;
    }
}

package dji.common.flightcontroller;

/**
 * Stand-in for the DJI Mobile SDK's 3D location (the aircraft and its SDK are not available
 * here): latitude and longitude in degrees, altitude in meters above the take-off point.
 */
public class LocationCoordinate3D {
    private double latitude;
    private double longitude;
    private float altitude;

    public LocationCoordinate3D(double latitude, double longitude, float altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }
}

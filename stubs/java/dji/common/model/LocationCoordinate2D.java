package dji.common.model;

/**
 * Stand-in for the DJI Mobile SDK's 2D location (the aircraft and its SDK are not available
 * here): latitude and longitude in degrees.
 */
public class LocationCoordinate2D {
    private final double latitude;
    private final double longitude;

    public LocationCoordinate2D(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}

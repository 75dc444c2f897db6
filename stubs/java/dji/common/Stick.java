package dji.common;

/**
 * Stand-in for the DJI Mobile SDK's stick position (the aircraft and its SDK are not available
 * here): each axis from -660 to 660, up and right positive.
 */
public class Stick {
    private final int horizontalPosition;
    private final int verticalPosition;

    public Stick(int horizontalPosition, int verticalPosition) {
        this.horizontalPosition = horizontalPosition;
        this.verticalPosition = verticalPosition;
    }

    public int getHorizontalPosition() {
        return horizontalPosition;
    }

    public int getVerticalPosition() {
        return verticalPosition;
    }
}

package dji.sdk.sdkmanager;

/**
 * Stand-in for the DJI Mobile SDK's live stream resolution (the aircraft and its SDK are not
 * available here): width and height in pixels.
 */
public class LiveVideoResolution {
    private final int width;
    private final int height;

    public LiveVideoResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}

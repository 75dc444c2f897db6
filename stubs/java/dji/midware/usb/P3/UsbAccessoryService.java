package dji.midware.usb.P3;

/**
 * Stand-in for the DJI Mobile SDK's internal USB link to the remote controller (the aircraft and
 * its SDK are not available here): the video sources it carries.
 */
public class UsbAccessoryService {
    public enum VideoStreamSource {
        Camera(0),
        Fpv(1),
        SecondaryCamera(2),
        Unknown(255);

        private final int index;

        VideoStreamSource(int index) {
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}

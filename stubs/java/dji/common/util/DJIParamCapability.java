package dji.common.util;

/**
 * Stand-in for the DJI Mobile SDK's capability of a parameter (the aircraft and its SDK are not
 * available here): whether the component supports it.
 */
public class DJIParamCapability {
    private final boolean supported;

    public DJIParamCapability(boolean supported) {
        this.supported = supported;
    }

    public boolean isSupported() {
        return supported;
    }
}

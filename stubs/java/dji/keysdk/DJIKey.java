package dji.keysdk;

/**
 * Stand-in for the DJI Mobile SDK's key (the aircraft and its SDK are not available here): a
 * parameter of one of the aircraft's components, which the key manager reads and writes.
 */
public abstract class DJIKey {
    private final String component;
    private final String param;

    DJIKey(String component, String param) {
        this.component = component;
        this.param = param;
    }

    String getComponent() {
        return component;
    }

    String getParam() {
        return param;
    }
}

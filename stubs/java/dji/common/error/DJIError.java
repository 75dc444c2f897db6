package dji.common.error;

/**
 * Stand-in for the DJI Mobile SDK's error (the aircraft and its SDK are not available here): what
 * the aircraft stand-in answers a command with when it fails; a null error means success.
 */
public class DJIError {
    public static final DJIError COMMON_UNSUPPORTED = new DJIError("Not supported");
    public static final DJIError COMMON_EXECUTION_FAILED = new DJIError("Execution failed");
    public static final DJIError COMMON_DISCONNECTED = new DJIError("Disconnected");
    public static final DJIError COMMON_PARAM_INVALID = new DJIError("Invalid parameter");

    protected String description;
    protected int errorCode;

    protected DJIError(String description) {
        this(description, -1);
    }

    protected DJIError(String description, int errorCode) {
        this.description = description;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }
}

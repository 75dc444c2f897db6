package com.dji.utmisslib;

/**
 * Stand-in for the DJI Mobile SDK's flight-record upload status (the aircraft and its SDK are not
 * available here): the states UtmissUploadRecordMsg names, by their number.
 */
public enum UploadStatus {
    IDLE(0), UNKNOWN(255);

    private final int value;

    UploadStatus(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    public static UploadStatus find(int value) {
        for (UploadStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        return UNKNOWN;
    }
}

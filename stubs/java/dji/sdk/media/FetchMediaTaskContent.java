package dji.sdk.media;

/**
 * Stand-in for the DJI Mobile SDK's fetch task contents (the aircraft and its SDK are not
 * available here): what a FetchMediaTask fetches of its file.
 */
public enum FetchMediaTaskContent {
    NONE, THUMBNAIL, PREVIEW, CUSTOM_INFORMATION, THUMBNAIL_WITH_PATH, PREVIEW_WITH_PATH
}

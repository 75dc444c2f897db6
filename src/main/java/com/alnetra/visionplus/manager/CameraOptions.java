/*
 * Builds the choice lists for camera settings. For each setting, a per-model list of positions
 * picks entries from resource name and value arrays and from the icon tables, so the names, values
 * and icons returned for one setting line up position by position. The singleton loads those
 * resource arrays in init, which must run before the resource-based getters are called. The
 * xxxIndex methods turn a camera value back into a position in the filtered list. Resolution and
 * capture-mode lists come from the current camera's supported video modes and from
 * CameraModeManager instead.
 */
package com.alnetra.visionplus.manager;

import android.content.Context;
import android.content.res.Resources;

import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.VisionTools;
import com.alnetra.visionplus.util.LitchiCaptureMode;
import com.mibelio.litchifordji.R;

import dji.common.camera.ResolutionAndFrameRate;
import dji.sdk.camera.Camera;

public class CameraOptions {

    public static final int[] pitchRates = {20, 100};

    public static final int[] videoModeIcons = {
            R.drawable.mov,
            R.drawable.mp4
    };

    public static final int[] photoFormatIcons = {
            R.drawable.raw,
            R.drawable.photoformat_jpeg,
            R.drawable.photoformat_jpeg_raw
    };

    public static final int[] pictureSizeIcons = {
            R.drawable.picturesize_large_4x3,
            R.drawable.picturesize_large_16x9,
            R.drawable.picturesize_large_3x2
    };

    public static final int[] whiteBalanceIcons = {
            R.drawable.whitebalance_auto,
            R.drawable.whitebalance_outdoor,
            R.drawable.whitebalance_inhouse,
            R.drawable.whitebalance_tungsten,
            R.drawable.whitebalance_neon,
            R.drawable.whitebalance_custom
    };

    /**
     * Holds 15 entries. The default color-filter list uses positions 0 to 13, and position 14
     * appears only in the list for model codes 27 and 42, so this table must keep at least 15
     * entries.
     */
    public static final int[] filterIcons = {
            R.drawable.filter,
            R.drawable.filter,
            R.drawable.filter,
            R.drawable.filter,
            R.drawable.filter,
            R.drawable.filter,
            R.drawable.filter,
            R.drawable.filter,
            R.drawable.filter,
            R.drawable.filter,
            R.drawable.filter,
            R.drawable.filter,
            R.drawable.filter,
            R.drawable.filter,
            R.drawable.filter,
    };

    public static final int[] saturationIcons = {
            R.drawable.saturation,
            R.drawable.saturation,
            R.drawable.saturation,
            R.drawable.saturation,
            R.drawable.saturation,
            R.drawable.saturation,
            R.drawable.saturation
    };

    /**
     * Positions follow the style entries 0 to 6 used by getSharpnessIndices, so the order must stay
     * aligned with camera_style_array.
     */
    public static final int[] sharpnessIcons = {
            R.drawable.sharpness_hard,
            R.drawable.sharpness_hard,
            R.drawable.sharpness_hard,
            R.drawable.sharpness_standard,
            R.drawable.sharpness_soft,
            R.drawable.sharpness_soft,
            R.drawable.sharpness_soft
    };

    public static final int[] contrastIcons = {
            R.drawable.contrast_icon,
            R.drawable.contrast_icon,
            R.drawable.contrast_icon,
            R.drawable.contrast_icon,
            R.drawable.contrast_icon,
            R.drawable.contrast_icon,
            R.drawable.contrast_icon
    };

    /**
     * The third entry is reached only when getMeteringIndices returns {0, 1, 2}.
     */
    public static final int[] meteringIcons = {
            R.drawable.metering_avg,
            R.drawable.metering_avg,
            R.drawable.metering_avg
    };

    /**
     * Used by mapNames and getCaptureModeNames for any position past the end of a name array.
     */
    private String unknownLabel = "";

    private volatile boolean initialized = false;

    /**
     * Holds the application context, not the one passed to init, so the long-lived singleton keeps
     * no reference to a short-lived component such as an Activity.
     */
    private Context context = null;

    /**
     * Each names/values pair is parallel: entry i of both arrays describes the same option. The
     * pairs stay null until init runs loadResources.
     */
    private String[] videoStorageNames = null;
    private int[] videoStorageValues = null;

    private String[] photoFormatNames = null;
    private int[] photoFormatValues = null;

    private String[] aspectRatioNames = null;
    private int[] aspectRatioValues = null;

    private String[] whiteBalanceNames = null;
    private int[] whiteBalanceValues = null;

    private String[] colorFilterNames = null;
    private int[] colorFilterValues = null;

    private String[] styleNames = null;
    private int[] styleValues = null;

    private String[] focusNames = null;
    private int[] focusValues = null;

    /**
     * Indexed by a capture mode's value, not its key or its list position, and it has no matching
     * value array.
     */
    private String[] captureModeNames = null;

    /**
     * Contrast, saturation and sharpness all share the style arrays, and metering reads the focus
     * arrays. Each name array and its value array come from two separate resources whose entries
     * must stay aligned, because every getter maps both through the same index list.
     */
    private void loadResources() {
        Resources res = context.getResources();

        unknownLabel = context.getResources().getString(R.string.unknown);

        videoStorageNames = res.getStringArray(R.array.camera_videostorage_array);
        photoFormatNames = res.getStringArray(R.array.camera_photofileformat_array);
        aspectRatioNames = res.getStringArray(R.array.camera_photoaspectratio_array);
        whiteBalanceNames = res.getStringArray(R.array.camera_whitebalance_array);
        colorFilterNames = res.getStringArray(R.array.camera_colorfilter_array);
        styleNames = res.getStringArray(R.array.camera_style_array);
        focusNames = res.getStringArray(R.array.camera_focus_array);
        captureModeNames = res.getStringArray(R.array.litchi_camera_mode_array);

        videoStorageValues = res.getIntArray(R.array.camera_videostorage_value_array);
        photoFormatValues = res.getIntArray(R.array.camera_photofileformat_value_array);
        aspectRatioValues = res.getIntArray(R.array.camera_photoaspectratio_value_array);
        whiteBalanceValues = res.getIntArray(R.array.camera_whitebalance_value_array);
        colorFilterValues = res.getIntArray(R.array.camera_colorfilter_value_array);
        styleValues = res.getIntArray(R.array.camera_style_value_array);
        focusValues = res.getIntArray(R.array.camera_focus_value_array);

    }

    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first getInstance call. JVM class initialization ensures there is a single instance across
     * threads without explicit locking.
     */
    private abstract static class InstanceHolder {
        static CameraOptions get() {
            return instance;
        }
        private static final CameraOptions instance = new CameraOptions();
    }

    public static CameraOptions getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Picks source entries in the order given by indices, and the result always has indices.length
     * entries. A position at or past source.length yields 0 instead of throwing, while a negative
     * one throws. Example: source {10, 20, 30} with indices {2, 5} gives {30, 0}.
     */
    public int[] mapValues(int[] source, int[] indices) {
        int[] dest = new int[indices.length];
        for (int i = 0; i < indices.length; ++i) {
            dest[i] = (indices[i] < source.length) ? source[indices[i]] : 0;
        }
        return dest;
    }

    /**
     * Works like mapValues, with unknownLabel standing in for positions past the end.
     */
    public String[] mapNames(String[] source, int[] indices) {
        String[] dest = new String[indices.length];
        for (int i = 0; i < indices.length; ++i) {
            dest[i] = (indices[i] < source.length) ? source[indices[i]] : unknownLabel;
        }
        return dest;
    }

    /**
     * Linear search that returns the first matching position. A value that is absent gives 0, so a
     * setting missing from the filtered list shows as its first option instead of failing.
     */
    public int indexOf(int[] source, int value) {
        for (int i = 0; i < source.length; ++i) {
            if (value == source[i]) {
                return i;
            }
        }
        return 0;
    }

    public int[] getMeteringValues() {
        return mapValues(focusValues, getMeteringIndices());
    }

    public int[] getMeteringIcons() {
        return mapValues(meteringIcons, getMeteringIndices());
    }

    /**
     * The result is a position in the filtered list, not in the full focus resource array.
     */
    public int meteringIndex(int value) {
        return indexOf(getMeteringValues(), value);
    }

    public String[] getMeteringNames() {
        return mapNames(focusNames, getMeteringIndices());
    }

    public int[] getMeteringIndices() {
        if (!Litchi.isPhantom4OrMavic2Camera()) {
            return new int[] {0, 1};
        }
        return new int[] {0, 1, 2};
    }

    public int[] getVideoStorageValues() {
        return mapValues(videoStorageValues, getVideoIndices());
    }

    public int[] getVideoModeIcons() {
        return mapValues(videoModeIcons, getVideoIndices());
    }

    public int videoStorageIndex(int value) {
        return indexOf(getVideoStorageValues(), value);
    }

    public String[] getVideoStorageNames() {
        return mapNames(videoStorageNames, getVideoIndices());
    }

    public int[] getVideoIndices() {
        return new int[] {0, 1};
    }

    public int[] getPhotoFormatValues() {
        return mapValues(photoFormatValues, getPhotoFormatIndices());
    }

    public int[] getPhotoFormatIcons() {
        return mapValues(photoFormatIcons, getPhotoFormatIndices());
    }

    public int photoFormatIndex(int value) {
        return indexOf(getPhotoFormatValues(), value);
    }

    public String[] getPhotoFormatNames() {
        return mapNames(photoFormatNames, getPhotoFormatIndices());
    }

    /**
     * Model codes 38, 40 and 42 drop position 0. Example with code 40: the indices are {1, 2}, so
     * getPhotoFormatValues returns photoFormatValues[1] and [2]. photoFormatIndex of
     * photoFormatValues[0] then finds no match and returns 0, which is the position of resource
     * entry 1.
     */
    public int[] getPhotoFormatIndices() {
        int modelCode = Litchi.getModelCode(true);
        if (modelCode == 38 || modelCode == 40 || modelCode == 42) {
            return new int[] {1, 2};
        }
        return new int[] {0, 1, 2};
    }

    public int[] getAspectRatioValues() {
        return mapValues(aspectRatioValues, getAspectRatioIndices());
    }

    public int[] getPictureSizeIcons() {
        return mapValues(pictureSizeIcons, getAspectRatioIndices());
    }

    public int aspectRatioIndex(int value) {
        return indexOf(getAspectRatioValues(), value);
    }

    public String[] getAspectRatioNames() {
        return mapNames(aspectRatioNames, getAspectRatioIndices());
    }

    /**
     * There are three outcomes. The first group of codes gets entries 0 and 1, codes 27 and 42 get
     * entries 1 and 2, and every other code gets all three. The same list drives the names, the
     * values and pictureSizeIcons.
     */
    public int[] getAspectRatioIndices() {
        int modelCode = Litchi.getModelCode(true);
        if (modelCode == 13 ||
            modelCode == 21 ||
            modelCode == 22 ||
            modelCode == 26 ||
            modelCode == 36 ||
            modelCode == 38 ||
            modelCode == 40 ||
            modelCode == 41) {
            return new int[] {0, 1};
        }
        if (modelCode == 27 ||
            modelCode == 42
            ) {
            return new int[]{1, 2};
        }
        return new int[] {0, 1, 2};
    }

    public int[] getWhiteBalanceValues() {
        return mapValues(whiteBalanceValues, getWhiteBalanceIndices());
    }

    public int[] getWhiteBalanceIcons() {
        return mapValues(whiteBalanceIcons, getWhiteBalanceIndices());
    }

    public int whiteBalanceIndex(int value) {
        return indexOf(getWhiteBalanceValues(), value);
    }

    public String[] getWhiteBalanceNames() {
        return mapNames(whiteBalanceNames, getWhiteBalanceIndices());
    }

    public int[] getWhiteBalanceIndices() {
        return new int[] {0, 1, 2, 3, 4, 5};
    }

    public int[] getColorFilterValues() {
        return mapValues(colorFilterValues, getColorFilterIndices());
    }

    public int[] getFilterIcons() {
        return mapValues(filterIcons, getColorFilterIndices());
    }

    public int colorFilterIndex(int value) {
        return indexOf(getColorFilterValues(), value);
    }

    public String[] getColorFilterNames() {
        return mapNames(colorFilterNames, getColorFilterIndices());
    }

    /**
     * Codes 27 and 42 get entries 0, 4 and 14, codes 22, 26, 28 and 38 get 0 and 3, and all others
     * get 0 through 13. If a resource array is shorter than a chosen position, mapValues gives 0
     * there and mapNames gives unknownLabel.
     */
    public int[] getColorFilterIndices() {
        int modelCode = Litchi.getModelCode(true);
        if (modelCode == 27 ||
            modelCode == 42
                ) {
            return new int[] {0, 4, 14};
        }
        if (modelCode == 22 ||
            modelCode == 26 ||
            modelCode == 28 ||
            modelCode == 38
                ) {
            return new int[] {0, 3};
        }
        return new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    }

    /**
     * Contrast, saturation and sharpness all draw values from styleValues and names from
     * styleNames, each filtered by its own index list.
     */
    public int[] getContrastValues() {
        return mapValues(styleValues, getContrastIndices());
    }

    public int[] getContrastIcons() {
        return mapValues(contrastIcons, getContrastIndices());
    }

    public String[] getContrastNames() {
        return mapNames(styleNames, getContrastIndices());
    }

    /**
     * Codes 38 and 42 keep only the middle entries 3 to 5. All other codes get 0 to 6, which
     * covers all seven contrastIcons.
     */
    public int[] getContrastIndices() {
        int modelCode = Litchi.getModelCode(true);
        if (modelCode == 38 ||
            modelCode == 42
                ) {
            return new int[] {3, 4, 5};
        }
        return new int[] {0, 1, 2, 3, 4, 5, 6};
    }

    public int contrastIndex(int value) {
        return indexOf(getContrastValues(), value);
    }

    public int[] getSaturationValues() {
        return mapValues(styleValues, getSaturationIndices());
    }

    public int[] getSaturationIcons() {
        return mapValues(saturationIcons, getSaturationIndices());
    }

    public String[] getSaturationNames() {
        return mapNames(styleNames, getSaturationIndices());
    }

    public int[] getSaturationIndices() {
        return new int[] {0, 1, 2, 3, 4, 5, 6};
    }

    public int saturationIndex(int value) {
        return indexOf(getSaturationValues(), value);
    }

    public int[] getSharpnessValues() {
        return mapValues(styleValues, getSharpnessIndices());
    }

    public int[] getSharpnessIcons() {
        return mapValues(sharpnessIcons, getSharpnessIndices());
    }

    public String[] getSharpnessNames() {
        return mapNames(styleNames, getSharpnessIndices());
    }

    /**
     * This uses the same model split as contrast. With codes 38 and 42 the icons come out as
     * standard, soft, soft.
     */
    public int[] getSharpnessIndices() {
        int modelCode = Litchi.getModelCode(true);
        if (modelCode == 38 ||
            modelCode == 42
                ) {
            return new int[] {3, 4, 5};
        }
        return new int[] {0, 1, 2, 3, 4, 5, 6};
    }

    public int sharpnessIndex(int value) {
        return indexOf(getSharpnessValues(), value);
    }

    /**
     * Returns a one-element array with a blank entry when there is no camera, no capabilities or
     * no supported modes, so callers always get a non-empty array. Otherwise each mode becomes one
     * label built from its resolution, frame rate and field of view, in the order
     * Litchi.refreshEvent lists them.
     */
    public String[] getResolutionNames() {
        Camera camera = Litchi.getCurrentCamera();
        if ((camera == null) || (camera.getCapabilities() == null)) {
            return new String[] {""};
        }

        ResolutionAndFrameRate[] ranges = Litchi.refreshEvent.getSupportedVideoModes();
        if ((ranges == null) || (ranges.length <= 0)) {
            return new String[] { "" };
        }

        String[] names = new String[ranges.length];
        for (int i = 0; i < ranges.length; ++i) {
            names[i] = VisionTools.formatVideoMode(ranges[i].getResolution(), ranges[i].getFrameRate(), ranges[i].getFov());
        }
        return names;
    }

    /**
     * Each call asks CameraModeManager afresh. Values, keys and names share positions only as long
     * as it returns the same modes each time.
     */
    public int[] getCaptureModeValues() {
        LitchiCaptureMode[] modes = CameraModeManager.getAvailableCaptureModes();
        int[] values = new int[modes.length];
        for (int i = 0; i < modes.length; ++i) {
            values[i] = modes[i].getValue();
        }
        return values;
    }

    public int[] getCaptureModeKeys() {
        LitchiCaptureMode[] modes = CameraModeManager.getAvailableCaptureModes();
        int[] values = new int[modes.length];
        for (int i = 0; i < modes.length; ++i) {
            values[i] = modes[i].getKey();
        }
        return values;
    }

    /**
     * Only the first call loads resources, and later calls are ignored whatever context they pass.
     * Before this runs, the resource arrays are null, so mapValues and mapNames throw
     * NullPointerException for any non-empty index list.
     */
    public void init(Context context) {
        synchronized (this) {
            if (!initialized) {
                this.context = context.getApplicationContext();
                loadResources();
                initialized = true;
            }
        }
    }

    public int captureModeIndex(int value) {
        return indexOf(getCaptureModeValues(), value);
    }

    /**
     * Looks up each name by the mode's value, not its list position, so litchi_camera_mode_array
     * must be ordered by value. A value past its end gives unknownLabel.
     */
    public String[] getCaptureModeNames() {
        LitchiCaptureMode[] modes = CameraModeManager.getAvailableCaptureModes();
        String[] names = new String[modes.length];
        for (int i = 0; i < modes.length; ++i) {
            int value = modes[i].getValue();
            names[i] = (value < captureModeNames.length) ? captureModeNames[value] : unknownLabel;
        }
        return names;
    }
}

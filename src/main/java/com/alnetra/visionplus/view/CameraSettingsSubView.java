/*
 * Shows a panel of twelve camera-setting items, each an icon and a label inside a container view
 * found by id. A click on an item is forwarded to a CameraSettingsSubSubView by giving it a type
 * number and resetting it. onFinishInflate builds the holders and default icons but attaches no
 * click listeners. refreshItems, run when setDisplayFlag(true) is called, attaches or removes
 * listeners per camera model and updates icons from the settings in Litchi.refreshEvent.
 * setParentView and setSubView must be called before any item is clicked, since the click handler
 * uses both.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnetra.visionplus.CameraSettings;
import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.manager.CameraOptions;
import com.mibelio.litchifordji.R;

import dji.common.camera.SettingsDefinitions;

public class CameraSettingsSubView extends LinearLayout
{
    /**
     * Views of one item, filled once in onFinishInflate.
     */
    private static final class SubItemHolder {
        public LinearLayout container;
        public ImageView icon;
        public TextView label;
        private SubItemHolder() {
            container = null;
            icon = null;
            label = null;
        }
    }

    /**
     * iconResIds, labelResIds and itemViewIds are parallel arrays indexed by item position 0
     * through 11, matching items.
     */
    private static final int[] iconResIds = {
            R.drawable.capture_icon,
            R.drawable.exposure_icon,
            R.drawable.videoformat,
            R.drawable.videoformat,
            R.drawable.photoformat_jpeg,
            R.drawable.picturesize_large_16x9,
            R.drawable.whitebalance_auto,
            R.drawable.filter,
            R.drawable.saturation,
            R.drawable.sharpness_icon,
            R.drawable.contrast_icon,
            R.drawable.metering_avg
    };
    private static final int[] labelResIds = {
            R.string.capture_mode, // Capture Mode
            R.string.exposure_settings, // Exposure Mode
            R.string.video_format,  // Video Storage
            R.string.video_size,
            R.string.photo_format,  // Photo Format
            R.string.photo_size,    // Photo Size
            R.string.white_balance, // White Balance
            R.string.color,         // Color

            R.string.saturation, // Saturation
            R.string.sharpness,
            R.string.contrast,
            R.string.camera_focus_mode
    };
    private static final int[] itemViewIds = {
            R.id.camera_setting_sub_item_1,
            R.id.camera_setting_sub_item_2,
            R.id.camera_setting_sub_item_3,
            R.id.camera_setting_sub_item_4,
            R.id.camera_setting_sub_item_5,
            R.id.camera_setting_sub_item_6,
            R.id.camera_setting_sub_item_7,
            R.id.camera_setting_sub_item_8,
            R.id.camera_setting_sub_item_9,
            R.id.camera_setting_sub_item_10,
            R.id.camera_setting_sub_item_11,
            R.id.camera_setting_sub_item_12,
    };

    private CameraSettingsView parentView;
    private CameraSettingsSubSubView subView = null;
    private SubItemHolder[] items = new SubItemHolder[12];
    private OnClickListener itemClickListener = null;
    private boolean displayed = false;
    /**
     * Last values shown for each setting. Starting at Integer.MAX_VALUE makes the first real value
     * read by refreshItems differ, so its icon gets updated; captureModeValue starts at 0 instead.
     */
    private int photoFormatValue = 0x7fffffff,
                photoSizeValue = 0x7fffffff,
                whiteBalanceValue = 0x7fffffff,
                videoFormatValue = 0x7fffffff,
                captureModeValue = 0;
    /**
     * Item currently drawn as selected; onItemClick moves the selection.
     */
    private View selectedView = null;

    /**
     * Shared CameraOptions instance that maps raw setting values to indexes into its icon arrays.
     */
    private CameraOptions settings = CameraOptions.getInstance();

    public CameraSettingsSubView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraSettingsSubView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns whether the item at index is unavailable for the connected model. Models matched by
     * isSparkModel disable seven items, those matched by isMiniOrMiniSeModel three, model code 40
     * two, and any other model none. refreshItems asks only for indexes 0 through 10.
     */
    private boolean isItemDisabled(int index) {
        if (Litchi.isSparkModel()) {
            switch (index) {
                case 2:
                case 4:
                case 5:
                case 7:
                case 8:
                case 9:
                case 10:
                    return true;
                default:
                    return false;
            }
        } else if (Litchi.isMiniOrMiniSeModel()) {
            switch (index) {
                case 2:
                case 4:
                case 7:
                    return true;
                default:
                    return false;
            }
        } else if (Litchi.getModelCode(true) == 40) {
            switch(index) {
                case 2:
                case 7:
                    return true;
                default:
                    return false;
            }
        } else {
            return false;
        }
    }

    /**
     * One listener instance is shared by all items and routes every click to onItemClick.
     */
    private void createClickListener() {
        itemClickListener = (view) -> {
            onItemClick(view);
        };
    }

    /**
     * Moves the selected state to the clicked item, then maps its id to a sub view type. Item k
     * gets type k - 1 and a reset, except item 2, which hides the sub view and asks the parent to
     * hide instead.
     */
    private void onItemClick(View view) {
        int viewId = view.getId();
        if(selectedView != null) {
            selectedView.setSelected(false);
        }

        view.setSelected(true);
        selectedView = view;

        if(viewId == R.id.camera_setting_sub_item_1) { // Capture Mode
            subView.setType(0);
            subView.resetAll();
        }
        if(viewId == R.id.camera_setting_sub_item_2) { // Exposure Mode
            subView.hideAll();
            parentView.postHideRequest();
        }
        if(viewId == R.id.camera_setting_sub_item_3) { // Video Storage
            subView.setType(2);
            subView.resetAll();
        }
        if(viewId == R.id.camera_setting_sub_item_4) {
            subView.setType(3);
            subView.resetAll();
        }
        if(viewId == R.id.camera_setting_sub_item_5) { // Photo Format
            subView.setType(4);
            subView.resetAll();
        }
        if(viewId == R.id.camera_setting_sub_item_6) { // Photo Size
            subView.setType(5);
            subView.resetAll();
        }
        if(viewId == R.id.camera_setting_sub_item_7) { // White Balance
            subView.setType(6);
            subView.resetAll();
        }
        if(viewId == R.id.camera_setting_sub_item_8) { // Color
            subView.setType(7);
            subView.resetAll();
        }
        if(viewId == R.id.camera_setting_sub_item_9) { // Saturation
            subView.setType(8);
            subView.resetAll();
        }
        if(viewId == R.id.camera_setting_sub_item_10) { // Sharpness
            subView.setType(9);
            subView.resetAll();
        }
        if(viewId == R.id.camera_setting_sub_item_11) { // Contrast
            subView.setType(10);
            subView.resetAll();
        }
        if(viewId == R.id.camera_setting_sub_item_12) { // Metering
            subView.setType(11);
            subView.resetAll();
        }
    }

    /**
     * Each setter like this one stores the raw value and shows the icon at the index CameraOptions
     * returns for it, so that index has to fall within the icon array.
     */
    private void setCaptureMode(int value) {
        captureModeValue = value;
        int  index = settings.captureModeIndex(value);
        items[0].icon.setImageResource(settings.getCaptureModeKeys()[index]);
    }

    private void setPhotoSize(int value) {
        photoSizeValue = value;
        int index = settings.aspectRatioIndex(value);
        items[5].icon.setImageResource(settings.getPictureSizeIcons()[index]);
    }

    private void setPhotoFormat(int value) {
        photoFormatValue = value;
        int index = settings.photoFormatIndex(value);
        items[4].icon.setImageResource(settings.getPhotoFormatIcons()[index]);
    }

    private void setVideoFormat(int value) {
        videoFormatValue = value;
        int index = settings.videoStorageIndex(value);
        items[2].icon.setImageResource(settings.getVideoModeIcons()[index]);
    }

    /**
     * The video size item shows the same fixed icon whatever the setting.
     */
    private void showVideoSizeIcon() {
        items[3].icon.setImageResource(R.drawable.videoformat);
    }

    private void setWhiteBalance(int value) {
        whiteBalanceValue = value;
        int index = settings.whiteBalanceIndex(value);
        items[6].icon.setImageResource(settings.getWhiteBalanceIcons()[index]);
    }

    /**
     * Item 11 is enabled only for X5-family cameras and otherwise blanked. Items 0 through 10 get
     * the shared listener unless disabled, and disabled ones are drawn in gray.
     */
    public void refreshItems() {
        if(Litchi.isX5FamilyCamera()) {
            items[11].container.setOnClickListener(itemClickListener);
            items[11].label.setText(labelResIds[11]);
            items[11].icon.setImageResource(iconResIds[11]);
        } else { // No metering option on this camera
            items[11].container.setOnClickListener(null);
            items[11].label.setText("");
            items[11].icon.setImageResource(0);
        }
        for(int i = 0; i < 11; i++) {
            items[i].container.setOnClickListener(isItemDisabled(i) ? null : itemClickListener);
            items[i].label.setTextColor(isItemDisabled(i) ? Color.GRAY : getResources().getColor(R.color.white_dark));
        }

        // Without a current camera or a settings snapshot, only the enabled states change and the
        // icons keep what they showed before.
        if (Litchi.getCurrentCamera() == null || Litchi.refreshEvent == null)
            return;

        // Display the values currently set
        CameraSettings settings = Litchi.refreshEvent;
        // A setting is redrawn only when its value is not -1 and differs from the one last shown,
        // so repeated refreshes leave unchanged icons alone. A null file format or aspect ratio
        // maps to -1 and is skipped.
        int val = -1;
        val = settings.getCaptureMode().getValue();
        if (val != -1 && captureModeValue != val)
            setCaptureMode(val);
        val = (settings.videoFileFormat != null) ? settings.videoFileFormat.value() : -1;
        if (val != -1 && videoFormatValue != val)
            setVideoFormat(val);
        val = (settings.photoFileFormat != null) ? settings.photoFileFormat.value() : -1;
        if (val != -1 && photoFormatValue != val)
            setPhotoFormat(val);
        val = (settings.photoAspectRatio != null) ? settings.photoAspectRatio.value() : -1;
        if (val != -1 && photoSizeValue != val)
            setPhotoSize(val);
        val = settings.whiteBalance.getWhiteBalancePreset().value();
        if (val != -1 && whiteBalanceValue != val)
            setWhiteBalance(val);
    }

    /**
     * Skipped in the layout editor. Every item gets the middle background except item 1 and item
     * 11, which get the top-right and bottom-right ones. Initial icons come from the first entry
     * of each CameraOptions value list. No listener is attached here, so no click reaches
     * onItemClick until refreshItems runs.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        if(isInEditMode())
            return;

        createClickListener();
        for(int i = 0; i < 12; i++) {
            items[i] = new SubItemHolder();
            items[i].container = findViewById(itemViewIds[i]);
            items[i].icon = items[i].container.findViewById(R.id.camera_setting_more_item_img);
            items[i].label = items[i].container.findViewById(R.id.camera_setting_more_item_tv);
            items[i].label.setText(labelResIds[i]);
            items[i].icon.setImageResource(iconResIds[i]);
            items[i].container.setBackgroundResource(R.drawable.camsettings_middle_selector);
        }

        items[1].container.setBackgroundResource(R.drawable.camsettings_topright_selector);
        items[11].container.setBackgroundResource(R.drawable.camsettings_bottomright_selector);
        setPhotoFormat(settings.getPhotoFormatValues()[0]);
        setWhiteBalance(settings.getWhiteBalanceValues()[0]);
        showVideoSizeIcon();
        setVideoFormat(settings.getVideoStorageValues()[0]);
        setCaptureMode(settings.getCaptureModeValues()[0]);
    }

    /**
     * Showing refreshes the enabled states and icons. Hiding only clears the selected look and
     * keeps selectedView, so the next click deselects it again harmlessly.
     */
    public void setDisplayFlag(boolean f) {
        displayed = f;
        if(f) {
            refreshItems();
        } else {
            if(selectedView != null)
                selectedView.setSelected(false);
        }
    }

    public void setParentView(CameraSettingsView parentView) {
        this.parentView = parentView;
    }

    public void setSubView(CameraSettingsSubSubView subView) {
        this.subView = subView;
    }
}

package com.alnetra.visionplus;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alnetra.visionplus.manager.SupportedLocales;
import com.alnetra.visionplus.util.FilteredArrayAdapter;
import com.alnetra.visionplus.util.LocaleArrayAdapter;
import com.alnetra.visionplus.view.BetterSwitchView;
import com.mibelio.litchifordji.R;
import dji.common.error.DJIError;
import dji.common.gimbal.GimbalMode;
import dji.common.util.CommonCallbacks;
import dji.midware.data.model.P3.DataOsdGetPushHome;
import dji.sdk.flightcontroller.FlightController;

import java.util.ArrayList;
import java.util.Timer;

// General settings dialog: sets up its spinners, switches and text fields, and holds the
// compass calibration task with its callback interfaces.
public class GenSettingDialogFragment extends DialogFragment {
    private static final String TAG = "GenSettingDialogFrag";
    private TextView titleText;
    private Timer statusTimer;
    private Spinner key5dDownSpinner;
    private Spinner channel24Spinner;
    private ImageView lightsArrow;
    private Spinner key5dLeftSpinner;
    private Switch enableSpeechSwitch;
    private Spinner key5dRightSpinner;
    private DismissListener dismissListener;
    private EditText goHomeHeightEdit;
    private Spinner key5dCenterSpinner;
    private Spinner bandwidthSpinner;
    private Switch batteryVoltageSwitch;
    private Spinner videoStandardSpinner;
    private Spinner rtmpBitrateSpinner;
    private Switch autoChannelSwitch;
    private Switch gpsCoordsSwitch;
    private Spinner antiFlickerSpinner;
    private Spinner vueBitrateSpinner;
    private Switch autoRecordSwitch;
    private Spinner gpsFormatSpinner;
    private Switch mapAutoZoomSwitch;
    private Switch autoExposureSwitch;
    private Switch focusAssistSwitch;
    private Spinner gridLineSpinner;
    private Switch extraInfoSwitch;
    private EditText hdTokenEdit;
    private Spinner gimbalModeSpinner;
    private EditText channelRangeEdit;
    private TextView hdTokenTestButton;
    private Switch homeOrientationSwitch;
    private BetterSwitchView obstacleAvoidanceSwitch;
    private Switch altitudeFeedbackSwitch;
    private ImageView cameraArrow;
    private Switch dataRateSwitch;
    private RelativeLayout goHomeAltitudeRow;
    private RelativeLayout maxAltitudeRow;
    private Switch rcSignalSwitch;
    private Switch hdAutoSyncSwitch;
    private Spinner languageSpinner;
    private BetterSwitchView visionPositioningSwitch;
    private Switch batteryFeedbackSwitch;
    private ImageView generalArrow;
    private ImageView aircraftArrow;
    private TextView sdCardText;
    private LinearLayout generalLayout;
    private RelativeLayout maxDistanceRow;
    private Spinner hdPhotoSyncSpinner;
    private BetterSwitchView precisionLandingSwitch;
    private LinearLayout cameraLayout;
    private BetterSwitchView landingProtectionSwitch;
    private Spinner rcSignalLostSpinner;
    private RelativeLayout compassCalibrationRow;
    private ImageView mapArrow;
    private TextView hdManualSyncButton;
    private BetterSwitchView frontLedsSwitch;
    private RelativeLayout imuCalibrationRow;
    private TextView maxDistanceText;
    private ImageView rcArrow;
    private TextView maxAltitudeText;
    private ImageView videoArrow;
    private BetterSwitchView compassSwitch;
    private TextView goHomeAltitudeText;
    private Spinner peakFocusThresholdSpinner;
    private BetterSwitchView compassSwitchView;
    private LinearLayout aircraftLayout;
    private Spinner transmissionChannelSpinner;
    private Switch gimbalEnableControlsSwitch;
    private Spinner mapTypeSpinner;
    private TextView transmissionChannelLabel;
    private BetterSwitchView rthObstacleSwitch;
    private Switch dynamicHomePointSwitch;
    private ImageView streamingArrow;
    private Spinner mapEngineSpinner;
    private LinearLayout mapLayout;
    private FilteredArrayAdapter helper;
    private Spinner bandwidthSpinner2;
    private ImageView batteryArrow;
    private Spinner channelOneSpinner;
    private Spinner storageLocationSpinner;
    private Spinner frequencyBandSpinner;
    private Spinner bandwidthSpinner3;
    private BetterSwitchView exitMissionOnSignalLossSwitch;
    private Spinner channelThreeSpinner;
    private LinearLayout rcLayout;
    private Spinner channelFourSpinner;
    private Spinner videoCompressionSpinner;
    private Spinner bottomLightModeSpinner;
    private Spinner fpvSourceSpinner;
    private Spinner keyC2OrbitSpinner;
    private TextView accountNameText;
    private BetterSwitchView hwDecodingSwitchView;
    private Spinner collisionSpinner;
    private TextView accountStatusText;
    private Spinner primarySourceSpinner;
    private Spinner keyC2TrackSpinner;
    private TextView storageText;
    private LinearLayout videoLayout;
    private Spinner sensorSpinnerFour;
    private ImageView gimbalArrow;
    private EditText goHomeAltitudeInput;
    private Spinner sensorSpinnerFive;
    private TextView streamStatusText;
    private Spinner bitrateSpinner;
    private ImageView compassArrow;
    private EditText gimbalEdit;
    private Spinner sensorSpinnerSix;
    private BetterSwitchView downwardLightSwitch;
    private EditText distanceEdit;
    private Spinner sensorSpinnerSeven;
    private ImageView voiceArrow;
    private ImageView accountArrow;
    private TextView compassStatusText;
    private Spinner sensorSpinnerEight;
    private RelativeLayout lbStatusRow;
    private Spinner lbSourceSpinner;
    private TextView lbStatusText;
    private Spinner sensorSpinnerNine;
    private ImageView storageArrow;
    private ImageView customKeysArrow;
    private TextView imuStatusText;
    private EditText maxAltitudeInput;
    private Spinner calibrationSpinner;
    private LinearLayout streamingLayout;
    private TextView firmwareVersionText;
    private Spinner ledSpinner;
    private EditText rtmpUrlEdit;
    private ImageView linkArrow;
    private Spinner key5dUpSpinner;
    private int currentTab = 0;
    private int scrollOffset = 0;
    private Integer[] availableChannels = null;
    private ImageView selectedIcon = null;
    private RadioGroup unitRadioGroup = null;

    /**
     * Raw AsyncTask. Its only work is to ask the flight controller to start compass calibration.
     * If no flight controller is available, nothing is sent and the task just returns null.
     */
    private class CompassCalibrationTask extends AsyncTask {
        protected Void runCompassCalibration(Void... voidArr) {
            // May be null when no aircraft is connected. The null check below is what keeps this
            // task harmless in that case.
            FlightController flightController = Litchi.getFlightController();
            if (flightController != null) {
                Log.d(GenSettingDialogFragment.TAG, "starting compass calib now");
                flightController.getCompass().startCalibration(new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError error) {
                        if (error != null) {
                            // The log text says "started" on this path too. Only the description
                            // tells a failure apart from a success.
                            Log.d(GenSettingDialogFragment.TAG, String.format("compass calibration started, result is errcode: %s", new Object[]{error.getDescription()}));
                        } else {
                            // The flag is set only when the SDK reports no error, so a failed
                            // start leaves it at its previous value. It is a static field written
                            // from the SDK callback, not from this task's thread.
                            VisionPlusActivity.compassCalibrationStarted = true;
                        }
                    }
                });
            }
            // The result carries no information. Success or failure is visible only through the
            // flag set in the callback.
            return null;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only forwards to runCompassCalibration. The params are not used there.
            return runCompassCalibration((Void[]) params);
        }
    }

    /**
     * Callback shape for SDK operations that finish with an optional DJIError, where null means no
     * error.
     */
    public interface ErrorCallback {
        void onComplete(DJIError error);
    }

    /**
     * Notified with the dialog instance when it is dismissed.
     */
    public interface DismissListener {
        void onDismiss(DialogFragment dialogFragment);
    }

    // Fills the dialog's controls with their adapters and the current settings.
    private void initializeControls() {
        Activity a;
        String[] b;

        showTab(0);
        lbStatusText.setVisibility(View.GONE);

        // Only values 1, 2 and 3 select a radio button. Any other paramUnit leaves the group as
        // the layout defined it.
        switch (VisionPlusActivity.settings.paramUnit) {
            case 1:
                this.unitRadioGroup.check(R.id.gensetting_paramunit_metric_rb);
                break;
            case 2:
                this.unitRadioGroup.check(R.id.gensetting_paramunit_imperial_rb);
                break;
            case 3:
                // Applying metric mode
                this.unitRadioGroup.check(R.id.gensetting_paramunit_metric_m_rb);
                break;
        }

        ArrayAdapter spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.camera_videostd_array, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        videoStandardSpinner.setAdapter(spinnerAdapter);

        a = getActivity();
        b = getResources().getStringArray(R.array.camera_antiblink_array);
        // The index list passed to the filter depends on the aircraft. It is empty when all
        // anti-flicker modes are supported, otherwise it holds index 3. No selection is set here;
        // it is applied later with helper3 in loadFlightSettings.
        FilteredArrayAdapter helper3 = new FilteredArrayAdapter(a, R.layout.custom_spinner_item, b, Litchi.supportsAllAntiFlickerModes() ? new Integer[0] : new Integer[]{Integer.valueOf(3)});
        helper3.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        antiFlickerSpinner.setAdapter(helper3.adapter);

        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.rtmp_bitrates, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        rtmpBitrateSpinner.setAdapter(spinnerAdapter);
        // The stored setting is used directly as the adapter position, so it must stay within the
        // rtmp_bitrates array. The same holds for vueBitrate, hdPhotoSyncMode, gridLines and
        // peakFocusThreshold below.
        rtmpBitrateSpinner.setSelection(VisionPlusActivity.settings.rtmpBitrate, false);

        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.vue_bitrates, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        vueBitrateSpinner.setAdapter(spinnerAdapter);
        vueBitrateSpinner.setSelection(VisionPlusActivity.settings.vueBitrate, false);

        ArrayAdapter la = new LocaleArrayAdapter(getActivity(), R.layout.custom_spinner_item, SupportedLocales.locales);
        la.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        languageSpinner.setAdapter(la);

        // When no locale matches, the result is -1. The tag is then left unset and the spinner
        // keeps its default position.
        int idx = findLocaleIndex();
        if (idx != -1) {
            languageSpinner.setTag(idx);
            languageSpinner.setSelection(idx, false);
        }

        a = getActivity();
        b = getResources().getStringArray(R.array.map_engines);
        Integer[] visibleEngines = new Integer[]{1};
        // Unlike the other helpers, this one is kept in a field, so the filtered-to-raw position
        // mapping stays reachable after this method returns.
        helper = new FilteredArrayAdapter(a, R.layout.custom_spinner_item, b, visibleEngines);
        helper.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        mapEngineSpinner.setAdapter(helper.adapter);
        // The tag keeps the raw mapEngine value, while the selection uses the filtered position.
        // Both have to be read through helper for any comparison.
        mapEngineSpinner.setTag(VisionPlusActivity.settings.mapEngine);
        mapEngineSpinner.setSelection(helper.toFilteredPosition(VisionPlusActivity.settings.mapEngine), false);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item, getResources().getStringArray(R.array.gps_formats));
        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        gpsFormatSpinner.setAdapter(adapter);
        // The enum ordinal is used as both tag and position. The gps_formats array order must
        // match the enum declaration order.
        gpsFormatSpinner.setTag(VisionPlusActivity.settings.gpsFormat.ordinal());
        gpsFormatSpinner.setSelection(VisionPlusActivity.settings.gpsFormat.ordinal(), false);

        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.map_types, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        mapTypeSpinner.setAdapter(spinnerAdapter);
        // mapType 1 to 4 maps to positions 0 to 3, so position = value - 1 (for example, 3 gives
        // position 2). Any other value leaves the spinner's selection untouched.
        switch (VisionPlusActivity.settings.mapType) {
            case 1:
                mapTypeSpinner.setSelection(0, false);
                break;
            case 2:
                mapTypeSpinner.setSelection(1, false);
                break;
            case 3:
                mapTypeSpinner.setSelection(2, false);
                break;
            case 4:
                mapTypeSpinner.setSelection(3, false);
                break;
        }

        // b must stay the custom_keys array until the last key helper is built. Every index list
        // below refers to positions in this array.
        b = getResources().getStringArray(R.array.custom_keys);
        a = getActivity();

        // One helper and its adapter are shared by two spinners. Both selections therefore go
        // through the same toFilteredPosition mapping, and changing this index list affects both
        // spinners.
        FilteredArrayAdapter helper2 = new FilteredArrayAdapter(a, R.layout.custom_spinner_item, b, new Integer[]{
            Integer.valueOf(0),
            Integer.valueOf(2),
            Integer.valueOf(5),
            Integer.valueOf(6),
            Integer.valueOf(10),
            Integer.valueOf(11),
            Integer.valueOf(15),
            Integer.valueOf(16)});
        helper2.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        channelOneSpinner.setAdapter(helper2.adapter);
        channelOneSpinner.setSelection(helper2.toFilteredPosition(VisionPlusActivity.settings.channelOneKeyAction), false);

        bandwidthSpinner3.setAdapter(helper2.adapter);
        bandwidthSpinner3.setSelection(helper2.toFilteredPosition(VisionPlusActivity.settings.bandwidthThreeKeyAction), false);

        // This index list is shared by channelThreeSpinner and channelFourSpinner.
        FilteredArrayAdapter helper4 = new FilteredArrayAdapter(getActivity(), R.layout.custom_spinner_item, b, new Integer[]{
            Integer.valueOf(7),
            Integer.valueOf(8),
            Integer.valueOf(10),
            Integer.valueOf(11),
            Integer.valueOf(15),
            Integer.valueOf(16),
            Integer.valueOf(20),
            Integer.valueOf(21),
            Integer.valueOf(27)});
        helper4.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        channelThreeSpinner.setAdapter(helper4.adapter);
        channelThreeSpinner.setSelection(helper4.toFilteredPosition(VisionPlusActivity.settings.channelThreeKeyAction), false);

        channelFourSpinner.setAdapter(helper4.adapter);
        channelFourSpinner.setSelection(helper4.toFilteredPosition(VisionPlusActivity.settings.channelFourKeyAction), false);

        // This index list is shared by fpvSourceSpinner and keyC2OrbitSpinner.
        FilteredArrayAdapter helper5 = new FilteredArrayAdapter(getActivity(), R.layout.custom_spinner_item, b, new Integer[]{
            Integer.valueOf(0),
            Integer.valueOf(2),
            Integer.valueOf(7),
            Integer.valueOf(8),
            Integer.valueOf(11),
            Integer.valueOf(15),
            Integer.valueOf(16),
            Integer.valueOf(20),
            Integer.valueOf(21),
            Integer.valueOf(27)});
        helper5.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        fpvSourceSpinner.setAdapter(helper5.adapter);
        fpvSourceSpinner.setSelection(helper5.toFilteredPosition(VisionPlusActivity.settings.fpvSourceKeyAction), false);

        keyC2OrbitSpinner.setAdapter(helper5.adapter);
        keyC2OrbitSpinner.setSelection(helper5.toFilteredPosition(VisionPlusActivity.settings.c2OrbitKeyAction), false);

        // This index list is shared by collisionSpinner and keyC2TrackSpinner.
        FilteredArrayAdapter helper6 = new FilteredArrayAdapter(getActivity(), R.layout.custom_spinner_item, b, new Integer[]{
            Integer.valueOf(0),
            Integer.valueOf(2),
            Integer.valueOf(5),
            Integer.valueOf(6),
            Integer.valueOf(8),
            Integer.valueOf(9),
            Integer.valueOf(10),
            Integer.valueOf(11),
            Integer.valueOf(15),
            Integer.valueOf(16),
            Integer.valueOf(19),
            Integer.valueOf(20),
            Integer.valueOf(21),
            Integer.valueOf(27)
        });
        helper6.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        collisionSpinner.setAdapter(helper6.adapter);
        collisionSpinner.setSelection(helper6.toFilteredPosition(VisionPlusActivity.settings.collisionKeyAction), false);

        keyC2TrackSpinner.setAdapter(helper6.adapter);
        keyC2TrackSpinner.setSelection(helper6.toFilteredPosition(VisionPlusActivity.settings.c2TrackKeyAction), false);

        // This index list is shared by sensorSpinnerFour and sensorSpinnerFive.
        FilteredArrayAdapter helper7 = new FilteredArrayAdapter(getActivity(), R.layout.custom_spinner_item, b, new Integer[]{
            Integer.valueOf(0),
            Integer.valueOf(2),
            Integer.valueOf(5),
            Integer.valueOf(6),
            Integer.valueOf(7),
            Integer.valueOf(8),
            Integer.valueOf(10),
            Integer.valueOf(20),
            Integer.valueOf(21),
            Integer.valueOf(27)});
        helper7.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);

        sensorSpinnerFour.setAdapter(helper7.adapter);
        sensorSpinnerFour.setSelection(helper7.toFilteredPosition(VisionPlusActivity.settings.sensorFourKeyAction), false);

        sensorSpinnerFive.setAdapter(helper7.adapter);
        sensorSpinnerFive.setSelection(helper7.toFilteredPosition(VisionPlusActivity.settings.sensorFiveKeyAction), false);

        // This index list is shared by sensorSpinnerSix and sensorSpinnerSeven.
        FilteredArrayAdapter helper8 = new FilteredArrayAdapter(getActivity(), R.layout.custom_spinner_item, b, new Integer[]{
            Integer.valueOf(0),
            Integer.valueOf(2),
            Integer.valueOf(8),
            Integer.valueOf(10),
            Integer.valueOf(11),
            Integer.valueOf(15),
            Integer.valueOf(16),
            Integer.valueOf(20),
            Integer.valueOf(21),
            Integer.valueOf(27)});
        helper8.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);

        sensorSpinnerSix.setAdapter(helper8.adapter);
        sensorSpinnerSix.setSelection(helper8.toFilteredPosition(VisionPlusActivity.settings.sensorSixKeyAction), false);

        sensorSpinnerSeven.setAdapter(helper8.adapter);
        sensorSpinnerSeven.setSelection(helper8.toFilteredPosition(VisionPlusActivity.settings.sensorSevenKeyAction), false);

        a = getActivity();
        // The literals autobox, which is the same as Integer.valueOf above.
        FilteredArrayAdapter helper9 = new FilteredArrayAdapter(a, R.layout.custom_spinner_item, b, new Integer[]{0, 2, 5, 6, 7, 8, 10, 11, 15, 16, 20, 21, 27});
        helper9.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);

        sensorSpinnerEight.setAdapter(helper9.adapter);
        sensorSpinnerEight.setSelection(helper9.toFilteredPosition(VisionPlusActivity.settings.sensorEightKeyAction), false);

        sensorSpinnerNine.setAdapter(helper9.adapter);
        sensorSpinnerNine.setSelection(helper9.toFilteredPosition(VisionPlusActivity.settings.sensorNineKeyAction), false);

        // Shared by calibrationSpinner and ledSpinner.
        FilteredArrayAdapter topthree = new FilteredArrayAdapter(getActivity(), R.layout.custom_spinner_item, b, new Integer[]{23, 24});
        topthree.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);

        calibrationSpinner.setAdapter(topthree.adapter);
        calibrationSpinner.setSelection(topthree.toFilteredPosition(VisionPlusActivity.settings.calibrationKeyAction), false);
        ledSpinner.setAdapter(topthree.adapter);
        ledSpinner.setSelection(topthree.toFilteredPosition(VisionPlusActivity.settings.ledKeyAction), false);

        // One adapter serves all four direction spinners, so all four see the same entries.
        FilteredArrayAdapter dirkeys = new FilteredArrayAdapter(getActivity(), R.layout.custom_spinner_item, b, new Integer[]{28});
        dirkeys.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        key5dUpSpinner.setAdapter(dirkeys.adapter);
        key5dUpSpinner.setSelection(dirkeys.toFilteredPosition(VisionPlusActivity.settings.key5dUpAction), false);
        key5dDownSpinner.setAdapter(dirkeys.adapter);
        key5dDownSpinner.setSelection(dirkeys.toFilteredPosition(VisionPlusActivity.settings.key5dDownAction), false);
        key5dLeftSpinner.setAdapter(dirkeys.adapter);
        key5dLeftSpinner.setSelection(dirkeys.toFilteredPosition(VisionPlusActivity.settings.key5dLeftAction), false);
        key5dRightSpinner.setAdapter(dirkeys.adapter);
        key5dRightSpinner.setSelection(dirkeys.toFilteredPosition(VisionPlusActivity.settings.key5dRightAction), false);

        a = getActivity();
        // This list is the union of the calibration/LED list {23, 24} and the direction list {28},
        // plus 31 and 32.
        FilteredArrayAdapter cenbuttons = new FilteredArrayAdapter(a, R.layout.custom_spinner_item, b, new Integer[]{23, 24, 28, 31, 32});
        cenbuttons.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        key5dCenterSpinner.setAdapter(cenbuttons.adapter);
        key5dCenterSpinner.setSelection(cenbuttons.toFilteredPosition(VisionPlusActivity.settings.key5dCenterAction), false);

        // Transmission channel: 13 to 20, then auto
        if (Litchi.getLightbridgeLink() != null) {
            // The loop builds 9 entries: position p holds channel 13 + p for p = 0 to 7, and
            // position 8 holds the localized auto label. Without a Lightbridge link, this spinner
            // gets no adapter here and the label text is left as is.
            ArrayList<String> channelArray = new ArrayList<>();
            transmissionChannelLabel.setText(R.string.transmission_channel);
            for (int i = 13; i <= 21; i++) {
                if (i == 21) {
                    channelArray.add(getActivity().getResources().getString(R.string.img_chan_auto));
                } else {
                    channelArray.add(String.valueOf(i));
                }
            }
            ArrayAdapter channelAdapter = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_item, channelArray);
            channelAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
            transmissionChannelSpinner.setAdapter(channelAdapter);
        }

        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.camera_previewqual_p3_array, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        bandwidthSpinner2.setAdapter(spinnerAdapter);

        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.ocusync_previewqual, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        bandwidthSpinner.setAdapter(spinnerAdapter);

        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.ocusync_channel_2dot4ghz, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        channel24Spinner.setAdapter(spinnerAdapter);

        // The frequency band choices depend on the link type. The OcuSync array is used when an
        // OcuSync link exists, otherwise the Lightbridge array.
        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), Litchi.getOcuSyncLink() != null ? R.array.ocusync_frequency_band_array : R.array.lb_frequency_band_array, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        frequencyBandSpinner.setAdapter(spinnerAdapter);

        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.lb2_source_array, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        lbSourceSpinner.setAdapter(spinnerAdapter);

        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.video_feed_source_array, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        primarySourceSpinner.setAdapter(spinnerAdapter);

        // Both spinners hold the same adapter instance, so changes to its contents show up in
        // both. refreshVideoSources runs only after both have it.
        bitrateSpinner.setAdapter(spinnerAdapter);
        refreshVideoSources();

        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.hd_photosync_options, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        hdPhotoSyncSpinner.setAdapter(spinnerAdapter);
        hdPhotoSyncSpinner.setSelection(VisionPlusActivity.settings.hdPhotoSyncMode, false);

        ArrayAdapter la2 = ArrayAdapter.createFromResource(getActivity(), R.array.rcsignallost_options, R.layout.custom_spinner_item);
        la2.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        rcSignalLostSpinner.setAdapter(la2);

        la2 = ArrayAdapter.createFromResource(getActivity(), R.array.gridlines_arr, R.layout.custom_spinner_item);
        la2.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        gridLineSpinner.setAdapter(la2);
        gridLineSpinner.setSelection(VisionPlusActivity.settings.gridLines, false);

        la2 = ArrayAdapter.createFromResource(getActivity(), R.array.gimbal_control_modes, R.layout.custom_spinner_item);
        la2.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        gimbalModeSpinner.setAdapter(la2);
        GimbalMode currentGimbalMode = VisionPlusActivity.currentGimbalMode;
        // The mode value is clamped into the three positions of gimbal_control_modes, and null
        // maps to 0. For example, a value of 5 gives 2, and -1 gives 0.
        int gimbalMode = currentGimbalMode == null ? 0 : Math.max(0, Math.min(2, currentGimbalMode.value()));
        gimbalModeSpinner.setTag(gimbalMode);
        gimbalModeSpinner.setSelection(gimbalMode, false);

        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.camera_storage, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        storageLocationSpinner.setAdapter(spinnerAdapter);

        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.camera_video_file_compression, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        videoCompressionSpinner.setAdapter(spinnerAdapter);

        spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.peak_focus_threshold_array, R.layout.custom_spinner_item);
        spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        peakFocusThresholdSpinner.setAdapter(spinnerAdapter);
        // The tag records the starting threshold alongside the selection, and both use the same
        // stored value.
        peakFocusThresholdSpinner.setTag(VisionPlusActivity.settings.peakFocusThreshold);
        peakFocusThresholdSpinner.setSelection(VisionPlusActivity.settings.peakFocusThreshold, false);

        int modelCode = Litchi.getModelCode(true);
        Activity activity = getActivity();
        String[] stringArray = getResources().getStringArray(R.array.bottom_light_modes);
        // Model codes 28, 30 and 39 get an empty index list, all others get {3}. As with
        // anti-flicker, the selection is applied later with lightHelper, not here.
        Integer[] visibleIndices = modelCode == 28 || modelCode == 30 || modelCode == 39 ? new Integer[0] : new Integer[]{3};
        FilteredArrayAdapter lightHelper = new FilteredArrayAdapter(activity, R.layout.custom_spinner_item, stringArray, visibleIndices);
        lightHelper.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        bottomLightModeSpinner.setAdapter(lightHelper.adapter);

        // BetterSwitchView controls are set with setCheckedSilently. Plain Switches use
        // setChecked, which fires any OnCheckedChangeListener already attached when the state
        // changes.
        frontLedsSwitch.setCheckedSilently(VisionPlusActivity.settings.frontLedsEnabled);
        autoRecordSwitch.setChecked(VisionPlusActivity.settings.autoRecord);
        autoExposureSwitch.setChecked(VisionPlusActivity.settings.autoExposure);
        gimbalEnableControlsSwitch.setChecked(VisionPlusActivity.settings.gimbalControlsEnabled);
        dynamicHomePointSwitch.setChecked(VisionPlusActivity.settings.dynamicHomePoint);
        autoChannelSwitch.setChecked(VisionPlusActivity.settings.autoChannel);
        mapAutoZoomSwitch.setChecked(VisionPlusActivity.settings.mapAutoZoom);
        hdAutoSyncSwitch.setChecked(VisionPlusActivity.settings.hdAutoSync);
        compassSwitch.setCheckedSilently(VisionPlusActivity.settings.showCompass);
        compassSwitchView.setCheckedSilently(VisionPlusActivity.settings.showCompassView);
        homeOrientationSwitch.setChecked(VisionPlusActivity.settings.homeOrientation);
        exitMissionOnSignalLossSwitch.setCheckedSilently(VisionPlusActivity.settings.exitMissionOnSignalLoss);
        hwDecodingSwitchView.setCheckedSilently(VisionPlusActivity.settings.hwDecoding);
        hdTokenEdit.setText(VisionPlusActivity.settings.hdToken);
        enableSpeechSwitch.setChecked(VisionPlusActivity.settings.enableSpeech);
        batteryVoltageSwitch.setChecked(VisionPlusActivity.settings.showBatteryVoltage);
        gpsCoordsSwitch.setChecked(VisionPlusActivity.settings.showGpsCoords);
        focusAssistSwitch.setChecked(VisionPlusActivity.settings.focusAssist);
        extraInfoSwitch.setChecked(VisionPlusActivity.settings.showExtraInfo);

        // The numeric settings are shown as plain decimal strings with String.valueOf. Parsing
        // them back has to accept that format.
        goHomeHeightEdit.setText(String.valueOf(VisionPlusActivity.settings.goHomeHeight));
        channelRangeEdit.setText(String.valueOf(VisionPlusActivity.settings.channelRange));

        altitudeFeedbackSwitch.setChecked(VisionPlusActivity.settings.altitudeFeedback);
        dataRateSwitch.setChecked(VisionPlusActivity.settings.dataRateFeedback);
        rcSignalSwitch.setChecked(VisionPlusActivity.settings.rcSignalFeedback);
        batteryFeedbackSwitch.setChecked(VisionPlusActivity.settings.batteryFeedback);

        refreshMaxAltitudeText();

        // 设置Sync now按钮初始状态
        hdManualSyncButton.setText(R.string.hd_sync_button_v3);
        hdManualSyncButton.setEnabled(true);

        hdTokenTestButton.setText(R.string.test);
        hdTokenTestButton.setEnabled(true);
        refreshMaxDistanceText();
        gimbalEdit.setText(String.valueOf(VisionPlusActivity.settings.gimbalValue));
        distanceEdit.setText(String.valueOf(VisionPlusActivity.settings.distanceValue));
        updateVisibility();
        updateSdCardText();
        updateStorageText();
        updateAccountView();
        loadStreamsList();
        // Both altitude inputs start disabled. Only the go-home input is re-enabled below, and
        // only when a flight controller exists.
        goHomeAltitudeInput.setEnabled(false);
        maxAltitudeInput.setEnabled(false);

        final FlightController flightController = Litchi.getFlightController();
        if (flightController != null) {
            // The aircraft's go-home height is copied into settings before refreshGoHomeAltitude,
            // so the refresh shows the value pushed by the aircraft rather than a stale one.
            VisionPlusActivity.settings.aircraftGoHomeHeight = DataOsdGetPushHome.getInstance().getGoHomeHeight();
            refreshGoHomeAltitude();
            goHomeAltitudeInput.setEnabled(true);

            // loadFlightSettings runs on a plain background thread. Any view changes it makes have
            // to be posted back to the UI thread. It receives the two filtered helpers so it can
            // turn raw values into filtered positions for the light and anti-flicker spinners.
            Runnable runnableToRun = () -> GenSettingDialogFragment.this.loadFlightSettings(flightController, lightHelper, helper3);
            new Thread(runnableToRun).start();
        }
    }

}

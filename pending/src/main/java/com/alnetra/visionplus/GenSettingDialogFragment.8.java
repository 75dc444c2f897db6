package com.alnetra.visionplus;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.util.Consumer;
import com.alnetra.visionplus.util.FilteredArrayAdapter;
import com.alnetra.visionplus.view.BetterSwitchView;
import com.mibelio.litchifordji.R;

import dji.common.airlink.ChannelSelectionMode;
import dji.common.airlink.LightbridgeDataRate;
import dji.common.airlink.OcuSyncBandwidth;
import dji.common.airlink.OcuSyncFrequencyBand;
import dji.common.airlink.PhysicalSource;
import dji.common.airlink.WiFiSelectionMode;
import dji.common.error.DJIError;
import dji.common.flightcontroller.flightassistant.ObstacleActionMode;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.callback.SetCallback;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.airlink.WiFiLink;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.flightcontroller.FlightAssistant;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

// This excerpt holds the final section of the settings dialog class. It covers the channel,
// bandwidth, video source, storage and obstacle-avoidance settings, plus small accessors and a
// compass calibration task. Members declared in other sections and used here:
//   void applyAndRefresh()
//   void loadStreamsList()
//   void populateStreamSpinner(ArrayList list)
//   void loadLightbridgeFrequencyBand()
//   void bindViews(View view)
//   void showMessage(String message)
//   void restartApp()
//   void setHdmiBandwidthAllocation(float value)
//   void updateInputModeSelection(int index, boolean enabled)
//   void setLbBandwidthAllocation(float value)
//   void refreshHdmiSwitches()
//   void resetChannelSpinners()
//   void refreshMaxDistanceText()
//   void setChannelSelections(int first, int second)
//   void refreshMaxAltitudeText()
//   void setFrequencyBand(OcuSyncFrequencyBand band)
//   void refreshGoHomeAltitude()
//   void populateChannelList(Integer[] integers)
//   void bindListeners()
//   void setSpinnerSelections(int first, int second)
//   static Spinner getChannelSpinner2(GenSettingDialogFragment fragment)
//   void setInterferenceCallback(ChannelInterferenceCallback callback)
//   void loadChannelNumber()
//   static int applyChannelIndex(GenSettingDialogFragment fragment, Integer integer)
//   void loadDataRate()
//   void onConfirmAccountChange(boolean enabled, DialogInterface dialog, int which)
//   void loadSettings()
public class GenSettingDialogFragment extends DialogFragment  {
    private DismissListener dismissListener;
    /**
     * The error passed in is null when the operation succeeded.
     */
    public interface ErrorCallback {
        public void onComplete(DJIError error);
    }

    /**
     * Called from dismiss before the dialog is removed.
     */
    public interface DismissListener {
        void onDismiss(DialogFragment fragment);
    }

    private RelativeLayout batteryLayout, altitudeSection,
            bandwidthLayout, frequencyLayout, distanceRow, bandwidthLayout2;

    private LinearLayout mapEngineLayout, linkLayout, bitrateLayout,
            ledLayout, altitudeLayout, advancedContainer, fpsSectionLayout, sideFlyLayout;

    private ScrollView generalScroll;

    private TextView batteryLabel, gpsLabel, altitudeLabel, flycHeightUnitText,
            flycHeightUnitText2, bandwidthText, frequencyText, channelText,
            airdataTokenButton, eulaButton, tabButton2, distanceUnitLabel;

    private Switch rcSignalSwitch, dataRateSwitch, forbidIntelligentFlightSwitch,
            gpsCoordsSwitch, altitudeFeedbackSwitch, autoRecordSwitch,
            autoChannelSwitch, enableSpeechSwitch, focusAssistSwitch;

    private BetterSwitchView frontLedsSwitch, gimbalExtSwitch,
            lbInputSwitchView, hwDecodingSwitchView, doubleOutputSwitch,
            compassSwitchView, altitudeSwitchView, calibrationSwitchView,
            compassSwitch, exitMissionOnSignalLossSwitch;

    private EditText distanceEdit, maxAltitudeInput, goHomeAltitudeInput, gimbalEdit, ledEdit,
            homeLatitudeInput, homeLongitudeInput;


    private ImageView batteryStatusIcon, gimbalIcon, frequencyIcon, bitrateIcon, ledIcon,
            altitudeIcon, cameraIcon, cameraIcon2, altitudeStatusIcon, autoChannelIcon, forbidSideFlyDivider,
            frontLedsDivider, key5d4Divider, fpsStatusIcon, ledIconSecondary, batteryIconSecondary;

    private TextView bitrateLabel, altitudeUnitLabel, altitudeUnitLabel2, goHomeRangeHint, headerDetailText;
    private RadioGroup unitRadioGroup = null;

    private TextView bandwidthText2;
    private TextView hdmiBandwidthText;
    private TextView internalStorageText;
    private TextView sdCardText;
    private TextView transmissionChannelLabel;

    private Spinner primarySourceSpinner, fpvSourceSpinner, collisionSpinner, bandwidthSpinner2;
    private Spinner frequencyBandSpinner, frequencyBandSpinnerSecondary, mapTypeSpinner, keyC2TrackSpinner, keyC2OrbitSpinner;
    private Spinner calibrationSpinner;
    private Spinner transmissionChannelSpinner;
    private Spinner bandwidthSpinner4;
    private Spinner dataRateSpinner;
    private Spinner channel24Spinner, channelOneSpinner;
    private Spinner videoFeedSpinner, unitSpinner, languageSpinner;

    private String statusMessage;

    private int pendingModeIndex = 0;
    private int channelIndex = 0;
    private int dataRateIndex = 0;

    private ImageView closeButton = null;

    private FilteredArrayAdapter helper;

    /**
     * These static accessors let callers that hold only a fragment reference reach its private
     * fields and methods.
     */
    static Spinner getFrequencyBandSpinner(GenSettingDialogFragment fragment) {
        return fragment.frequencyBandSpinner;
    }

    static void callApplyAndRefresh(GenSettingDialogFragment fragment) {
        fragment.applyAndRefresh();
    }

    static FilteredArrayAdapter getHelper(GenSettingDialogFragment fragment) {
        return fragment.helper;
    }

    static void callLoadStreamsList(GenSettingDialogFragment fragment) {
        fragment.loadStreamsList();
    }

    static BetterSwitchView getFrontLedsSwitch(GenSettingDialogFragment fragment) {
        return fragment.frontLedsSwitch;
    }

    static void callPopulateStreamSpinner(GenSettingDialogFragment fragment, ArrayList list) {
        fragment.populateStreamSpinner(list);
    }

    static Switch getForbidIntelligentFlightSwitch(GenSettingDialogFragment fragment) {
        return fragment.forbidIntelligentFlightSwitch;
    }

    static void callLoadLightbridgeFrequencyBand(GenSettingDialogFragment fragment) {
        fragment.loadLightbridgeFrequencyBand();
    }

    static TextView getInternalStorageText(GenSettingDialogFragment fragment) {
        return fragment.internalStorageText;
    }

    static void callRestartApp(GenSettingDialogFragment fragment) {
        fragment.restartApp();
    }

    static TextView getSdCardText(GenSettingDialogFragment fragment) {
        return fragment.sdCardText;
    }

    static void callSetHdmiBandwidthAllocation(GenSettingDialogFragment fragment, float value) {
        fragment.setHdmiBandwidthAllocation(value);
    }

    static Spinner getBandwidthSpinner2(GenSettingDialogFragment fragment) {
        return fragment.bandwidthSpinner2;
    }

    static void callSetLbBandwidthAllocation(GenSettingDialogFragment fragment, float value) {
        fragment.setLbBandwidthAllocation(value);
    }

    static BetterSwitchView getCompassSwitch(GenSettingDialogFragment fragment) {
        return fragment.compassSwitch;
    }

    static void callRefreshMaxDistanceText(GenSettingDialogFragment fragment) {
        fragment.refreshMaxDistanceText();
    }

    static BetterSwitchView getExitMissionOnSignalLossSwitch(GenSettingDialogFragment fragment) {
        return fragment.exitMissionOnSignalLossSwitch;
    }

    static void callRefreshMaxAltitudeText(GenSettingDialogFragment fragment) {
        fragment.refreshMaxAltitudeText();
    }

    static BetterSwitchView getGimbalExtSwitch(GenSettingDialogFragment fragment) {
        return fragment.gimbalExtSwitch;
    }

    static void callRefreshGoHomeAltitude(GenSettingDialogFragment fragment) {
        fragment.refreshGoHomeAltitude();
    }

    // Resets the transmission channel and data rate pickers after a channel mode change.
    private void resetTransmissionChannel() {
        // The tag is kept equal to the selected index here and in the other channel setters.
        // Change both together.
        transmissionChannelSpinner.setTag(Integer.valueOf(8));
        transmissionChannelSpinner.setSelection(8, false);
        dataRateSpinner.setSelection(4, false);
    }

    // Asks for confirmation before toggling hardware decoding.
    private void showHwDecodingWarning(CompoundButton button, boolean enabled) {
        if (getActivity() != null) {
            Activity activity = getActivity();
            // Turning decoding off shows the restart notice, and turning it on shows the decoding
            // warning. Cancel hands the new state to the revert handler.
            DialogHelper.showConfirmDialog(activity, R.string.warning_dialog_title,
                    !enabled ? R.string.restart_required : R.string.hw_decoding_warning_message,
                    R.string.btn_dlg_ok, R.string.btn_dlg_cancel,
                    (dialog, which) -> onConfirmAccountChange(enabled, dialog, which),
                    (dialog, which) -> revertSwitchOnCancel(enabled, dialog, which), false);
        }
    }

    public void refreshChannelIndex() {
        // Nothing is done when there is no OcuSync link, when the fragment is detached, or when
        // mode or bandwidth is still unknown.
        if (Litchi.getOcuSyncLink() == null) return;
        if (!isAdded()) return;
        ChannelSelectionMode current = ((VisionPlusActivity) getActivity()).channelSelectionMode;
        Integer num = ((VisionPlusActivity) getActivity()).channelNumber;
        OcuSyncBandwidth bandwidth = ((VisionPlusActivity) getActivity()).ocuSyncBandwidth;

        if (current == null || bandwidth == null) return;

        // Clamp the bandwidth value to the selectable positions
        final int lastBwIndex = 1;
        // The bandwidth value is clamped to positions 0 and 1. A value of 2 gives 1, and -1 gives
        // 0.
        final int safeBwIndex = Math.max(0, Math.min(bandwidth.value(), lastBwIndex));

        // In AUTO mode the spinners are reset and no channel lookup is done.
        if (current == ChannelSelectionMode.AUTO) {
            getActivity().runOnUiThread(() -> resetChannelSpinners());
            return;
        }

        // The first entry, index 0, is chosen when the adapter is null, the number is null or no
        // entry matches.
        int matchedIndex = 0;
        Adapter adapter = channel24Spinner.getAdapter();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                String item = ((CharSequence) adapter.getItem(i)).toString();
                if (item == null) continue;

                // Only parse the part before any decimal, e.g. "179" from "179.5"
                int pos = 0;
                try {
                    // An entry that doesn't parse, such as the auto label, counts as 0. So it
                    // matches when the channel number is 0.
                    String head = item.split("\\.")[0];
                    pos = Integer.parseInt(head);
                } catch (NumberFormatException ignore) {
                    // leave pos = 0
                }

                if (num != null && pos == num) {
                    matchedIndex = i;
                    break;
                }
            }
        }

        // With %d, a null channel number is printed as "null".
        Log.d("GenSettingDialogFrag",
                String.format("got chan num = %d (matched index: %d)", num, matchedIndex));

        final int chosenIndex = matchedIndex;
        // Callers may be on any thread, so spinner changes are posted to the UI thread. The final
        // copy above is needed for the lambda to capture it.
        getActivity().runOnUiThread(() -> setChannelSelections(safeBwIndex, chosenIndex));
    }


    public void refreshFrequencyBand() {
        if (Litchi.getOcuSyncLink() == null) return;
        if (isAdded()) {
            OcuSyncFrequencyBand bandMaybe = ((VisionPlusActivity) getActivity()).frequencyBand;
            Log.d("GenSettingDialogFrag", String.format("refreshOcusyncFreqBand with %s", bandMaybe == null ? "null" : bandMaybe.toString()));
            if (bandMaybe != null) {
                getActivity().runOnUiThread(() -> setFrequencyBand(bandMaybe));
            }
        }
    }

    public void refreshChannelRange() {
        if (Litchi.getOcuSyncLink() == null) return;
        if (isAdded()) {
            Integer[] other = ((VisionPlusActivity) getActivity()).validChannelRange;
            Log.d("GenSettingDialogFrag", String.format("refreshOcusyncValidChannelRange with %s", other == null ? "null" : Arrays.toString(other)));
            // Only a two-element range with first >= 0 and second >= 1 rebuilds the list. Anything
            // else, including null, falls back to matching the stored channel number.
            if (other != null && other.length == 2 && other[0] >= 0 && other[1] >= 1) {
                getActivity().runOnUiThread(() -> populateChannelList(other));
            } else {
                // fallback to channel number
                refreshChannelIndex();
            }
        }
    }

    public void updateStorageText() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Values are in MB, and dividing by 1024 gives GB, so 30720 MB shows 30.00 GB.
                    // A negative free value or a zero total leaves the previous text in place. The
                    // decimal separator follows the device locale.
                    if (Litchi.getCurrentCamera() != null && VisionPlusActivity.internalStorageFreeMb >= 0
                            && VisionPlusActivity.internalStorageTotalMb > 0) {
                        getInternalStorageText(GenSettingDialogFragment.this).setText(String.format("%s (%.2f GB / %.2f GB)",
                                GenSettingDialogFragment.this.getString(R.string.camera_format_internalstorage),
                                VisionPlusActivity.internalStorageFreeMb / 1024.0f,
                                VisionPlusActivity.internalStorageTotalMb / 1024.0f));
                    }
                }
            });
        }
    }

    public void refreshVideoSources() {
        // Video sources are only read on Matrice 200/210 models, and only when a VideoFeeder
        // exists.
        if (VideoFeeder.getInstance() == null || !Litchi.isMatrice200Or210Model()) {
            return;
        }

        // Primary feed selections
        PhysicalSource primarySource = Litchi.getPrimaryVideoFeed().getVideoSource();

        // Ensure the source is within the expected range
        if (primarySource == null || primarySource.value() < 4 || primarySource.value() > 8) {
            if (primarySource != PhysicalSource.UNKNOWN) {
                primarySource = PhysicalSource.MAIN_CAM;
            }
        }
        int selectInsidePrimary = primarySource.value() - 4;

        // An unknown source maps to the last entry
        if (primarySource == PhysicalSource.UNKNOWN) {
            selectInsidePrimary = 5;
        }

        // FPV feed selections
        PhysicalSource fpvSource = Litchi.getSecondaryVideoFeed().getVideoSource();

        // Ensure the source is within the expected range
        if (fpvSource == null || fpvSource.value() < 4 || fpvSource.value() > 8) {
            if (fpvSource != PhysicalSource.UNKNOWN) {
                fpvSource = PhysicalSource.FPV_CAM;
            }
        }
        int selectInsideFpv = fpvSource.value() - 4;

        // An unknown source maps to the last entry
        if (fpvSource == PhysicalSource.UNKNOWN) {
            selectInsideFpv = 5;
        }

        // The sources are resolved even when detached, but the spinners are only updated while the
        // fragment is added.
        if (isAdded() && getActivity() != null) {
            final int finalSelectInsidePrimary = selectInsidePrimary;
            final int finalSelectInsideSourceFpv = selectInsideFpv;
            getActivity().runOnUiThread(() -> setSpinnerSelections(finalSelectInsidePrimary, finalSelectInsideSourceFpv));
        }
    }

    public void updateSdCardText() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (GenSettingDialogFragment.this.getActivity() != null) {
                        if (Litchi.getCurrentCamera() != null && VisionPlusActivity.sdCardFreeMb >= 0
                                && VisionPlusActivity.sdCardTotalMb > 0) {
                            getSdCardText(GenSettingDialogFragment.this).setText(String.format("%s (%.2f GB / %.2f GB)",
                                    GenSettingDialogFragment.this.getString(R.string.format_sd_card),
                                    VisionPlusActivity.sdCardFreeMb / 1024.0f, VisionPlusActivity.sdCardTotalMb / 1024.0f));
                        }
                    }
                }
            });
        }
    }

    public void refreshObstacleAvoidance() {
        FlightAssistant assistant = Litchi.getFlightAssistant();
        // The assistant is fetched before the guard, so a detached fragment or a non-advanced
        // model returns without touching the UI.
        if (!isAdded() || !Litchi.isAdvancedModel() || assistant == null) return;

        // The mode value is clamped to three positions, so 5 gives 2 and a null mode gives 0. The
        // APAS flag is passed separately.
        if (Litchi.isModel34Or38Or42()) {
            ObstacleActionMode mode = ((VisionPlusActivity) getActivity()).obstacleActionMode;
            int currentVal = mode == null ? 0 : mode.value();

            // Three selectable positions
            int position = Math.max(0, Math.min(2, currentVal));

            boolean apasSelected = mode == ObstacleActionMode.APAS;
            getActivity().runOnUiThread(() -> updateInputModeSelection(position, apasSelected));
        } else {
            getActivity().runOnUiThread(() -> refreshHdmiSwitches());
        }
    }


    /**
     * The message is always logged but only shown on screen while the fragment is added.
     */
    public void logMessage(String message) {
        Log.d("GenSettingDialogFrag", message);
        if (isAdded()) {
            getActivity().runOnUiThread(() -> showMessage(message));
        }
    }

    private void logSourceAssignFailure(PhysicalSource source1, PhysicalSource source2, DJIError error) {
        // Nothing happens on success. On error, both sources must be non-null because they are
        // formatted into the message.
        if (error != null) {
            logMessage(String.format(Locale.US, "failed to assignSourceToPrimaryChannel to %s / %s : %s",
                    source1.toString(), source2.toString(), error.getDescription()));
        }
    }

    private void populateChannelSpinner(Integer[] num, int selectedIndex) {
        if (getActivity() != null) {
            ArrayList<String> items = new ArrayList();
            // Position 0 is the auto entry and the channel numbers follow in array order. So
            // num[i] sits at position i + 1, which matches the +1 applied when showing a manual
            // channel below.
            items.add(getActivity().getResources().getString(R.string.img_chan_auto));

            for(int i = 0; i < num.length; ++i) {
                items.add(String.valueOf(num[i]));
            }
            // Indicate domain settings
            transmissionChannelLabel.setText(String.format("%s (%s)", getString(R.string.transmission_channel),
                    selectedIndex == 1 ? "CE" : "FCC"));


            ArrayAdapter<String> adapter = new ArrayAdapter(this.getActivity(), R.layout.custom_spinner_item, items);
            adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
            this.transmissionChannelSpinner.setAdapter(adapter);
            // The adapter is replaced first and then the current WiFi selection is read back, so
            // the spinner can show it.
            loadWifiChannelSelection();
        }
    }

    // Query the channel number
    private void loadWifiChannelSelection() {
        WiFiLink wiFiLink = Litchi.getWiFiLink();
        if (wiFiLink != null) {
            // This is a two-step async read. The selection mode is read first, and the channel
            // number is queried only when the mode is not AUTO.
            wiFiLink.getSelectionMode(new CommonCallbacks.CompletionCallbackWith<WiFiSelectionMode>() {
                private void showAutoSelection() {
                    GenSettingDialogFragment.getChannelSpinner2(GenSettingDialogFragment.this).setTag(Integer.valueOf(0));
                    GenSettingDialogFragment.getChannelSpinner2(GenSettingDialogFragment.this).setSelection(0, false);
                }
                public void handleSelectionMode(WiFiSelectionMode selectionMode) {
                    Log.d("GenSettingDialogFrag", String.format("get ChannelSelectionMode: %s", selectionMode.toString()));
                    if (selectionMode == WiFiSelectionMode.AUTO) {
                        // set everything to default
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(() -> showAutoSelection());
                        }

                        return;
                    }

                    // manual, get the channel number
                    wiFiLink.getChannelNumber(new CommonCallbacks.CompletionCallbackWith<Integer>() {
                        private void showChannel(int indexWithoutAuto) {
                            // add 1 because 0 is "auto".
                            GenSettingDialogFragment.getChannelSpinner2(GenSettingDialogFragment.this).setTag(indexWithoutAuto + 1);
                            GenSettingDialogFragment.getChannelSpinner2(GenSettingDialogFragment.this).setSelection(indexWithoutAuto + 1, false);
                        }
                        public void handleChannel(Integer num) {
                            // A result of -1 means the number isn't in the list, and the spinner
                            // is then left unchanged.
                            int indexWithoutAuto = applyChannelIndex(GenSettingDialogFragment.this, num);
                            Log.d("GenSettingDialogFrag", String.format("getchannel#: %d => indexWithoutAuto %d", num, indexWithoutAuto));
                            if (getActivity() != null && indexWithoutAuto != -1) {
                                getActivity().runOnUiThread(() -> showChannel(indexWithoutAuto));
                            }
                        }

                        @Override
                        public void onSuccess(Integer result) {
                            handleChannel(result);
                        }

                        @Override
                        public void onFailure(DJIError error) {
                            Log.d("GenSettingDialogFrag", String.format("failed to getChannelNumber: %s", error == null ? "null" : error.getDescription()));
                        }
                    });
                }

                @Override
                public void onSuccess(WiFiSelectionMode result) {
                    handleSelectionMode(result);
                }

                @Override
                public void onFailure(DJIError error) {
                    Log.d("GenSettingDialogFrag", String.format("failed to getSelectionMode: %s", error == null ? "null" : error.getDescription()));
                }
            });
        }
    }

    private void onChannelModeSet(DJIError error) {
        if (error != null) {
            Log.d("GenSettingDialogFrag", String.format("setChannelSelectionMode: %s", new Object[]{error.getDescription()}));
        } else {
            if (isAdded()) {
                // A successful mode change resets the channel and data rate pickers on the UI
                // thread.
                getActivity().runOnUiThread(() -> resetTransmissionChannel());
            }
        }
    }

    /**
     * On failure, the data rate is reloaded so the picker shows the aircraft's real value. The
     * channel number is reloaded in both cases.
     */
    private void onDataRateSet(DJIError error) {
        if (error != null) {
            Log.d("GenSettingDialogFrag", "setDataRate errorDescription =" + error.getDescription());
            // reset
            loadDataRate();
        }

        loadChannelNumber();
    }

    private void setDataRateLink(LightbridgeLink link, final int pos, DJIError error) {
        if (error != null) {
            Log.d("GenSettingDialogFrag", String.format("failed to setChannelSelectionMode:manual: %s", error.getDescription()));
        }

        // The spinner position is zero-based and find takes position plus one, so position 0 asks
        // for find(1). The rate is sent even when the preceding mode change returned an error,
        // which is only logged.
        link.setDataRate(LightbridgeDataRate.find(pos + 1), (result) -> onDataRateSet(result));
    }

    private void handleChannelResult(ErrorCallback callback, DJIError error) {
        if (error != null) {
            Log.d("GenSettingDialogFrag", String.format("failed to setChannelSelectionMode: %s", error.getDescription()));
            // On failure, the channel index is re-read to put the UI back. The callback still
            // runs, with the error, or with null on success.
            refreshChannelIndex();
        }
        if (callback != null) {
            callback.onComplete(error);
        }
    }

    private void handleFrequencyResult(Consumer<DJIError> callback, DJIError error) {
        if (error != null) {
            Log.d("GenSettingDialogFrag", String.format("failed to setFrequencyBand: %s", error.getDescription()));
            // On failure, the band is re-read so the spinner matches the aircraft. The callback
            // gets null on success.
            refreshFrequencyBand();
        }
        if (callback != null) {
            callback.accept(error);
        }
    }

    private void revertSwitchOnCancel(boolean newState, DialogInterface dialog, int which) {
        // Cancel puts the switch back to its state before the toggle.
        hwDecodingSwitchView.setCheckedSilently(!newState);
    }

    public void setCollisionAvoidanceEnabled(boolean enabled, Consumer<DJIError> callback) {
        FlightAssistant assistant = Litchi.getFlightAssistant();
        if (assistant != null) {
            // When no assistant exists the callback is never invoked. Otherwise it receives null
            // on success.
            assistant.setCollisionAvoidanceEnabled(enabled, error -> {
                if (error != null) {
                    Log.d("GenSettingDialogFrag",
                            String.format("failed to setCollisionAvoidanceEnabled: %s", error.getDescription()));
                }
                if (callback != null) {
                    callback.accept(error);
                }
            });
        }
    }

    public void setAvoidanceMode(ObstacleActionMode mode) {
        // The mode is written through the key manager. Failure is shown to the user only while the
        // fragment is added, and success is only logged. The mode must be non-null, since it is
        // printed on success.
        DJISDKManager.getInstance().getKeyManager()
                .setValue(FlightControllerKey.createFlightAssistantKey(FlightControllerKey.ACTIVE_OBSTACLE_AVOIDANCE_MODE),
                        mode, new SetCallback() {
                    private void showFailure(DJIError error) {
                        if (getActivity() != null) {
                            ((VisionPlusActivity) getActivity())
                                    .showError(String.format("Failed to set avoidance mode: %s", error.getDescription()));
                        }
                    }

                    @Override
                    public void onFailure(DJIError error) {
                        if (isAdded()) {
                            getActivity().runOnUiThread(() -> showFailure(error));
                        }
                    }

                    @Override
                    public void onSuccess() {
                        Log.d("GenSettingDialogFrag", String.format("avoid mode set to %s", mode.toString()));
                    }
                });
    }

    @Override
    public void dismiss() {
        // The interference callback is unregistered before the dialog goes away.
        setInterferenceCallback(null);
        DismissListener listener = dismissListener;
        if (listener != null) {
            // The listener is told about the dismissal before the dialog is removed.
            listener.onDismiss(this);
        }
        // Dismissing while allowing state loss avoids the IllegalStateException that a plain
        // dismiss throws after state is saved. The back stack pop can throw the same exception,
        // and it is swallowed.
        super.dismissAllowingStateLoss();
        try {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        } catch (IllegalStateException ignore) {
        }
    }

    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    // Lets the scroll view take focus and clears it on touch so edit fields lose focus.
    public void setupScrollViewFocus(ScrollView view) {
        // With FOCUS_BEFORE_DESCENDANTS the scroll view can take focus ahead of its edit fields.
        // The listener returns false, so touches still scroll.
        view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnTouchListener((touched, event) -> {
            view.clearFocus();
            return false;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view.
        View view = inflater.inflate(R.layout.settings, container, false);
        bindViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Settings are loaded before listeners are bound, so values set synchronously while
        // loading can't reach a listener.
        loadSettings();
        bindListeners();
    }

    /**
     * The calibration request is issued from a background thread. The static flag is set only when
     * the start call reports no error.
     */
    private class CompassCalibrationTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... voids) {
            FlightController controller = Litchi.getFlightController();
            if (controller != null) {
                Log.d("GenSettingDialogFrag", "starting compass calib now");
                controller.getCompass().startCalibration(new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(DJIError error) {
                        if (error != null) {
                            Log.d("GenSettingDialogFrag",
                                    String.format("compass calibration started, result is errcode: %s",
                                            error.getDescription()));
                            return;
                        }
                        VisionPlusActivity.compassCalibrationStarted = true;
                    }
                });
            }
            return null;
        }
    }

}

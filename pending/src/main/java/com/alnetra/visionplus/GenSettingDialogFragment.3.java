package com.alnetra.visionplus;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import com.alnetra.visionplus.view.BetterRadioGroupView;
import com.alnetra.visionplus.view.BetterSwitchView;
import com.mibelio.litchifordji.R;
import dji.common.airlink.OcuSyncFrequencyBand;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.airlink.LightbridgeLink;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for general app and aircraft settings. Distances are stored in meters and shown in feet
 * when displayUnit is 2.
 */
public class GenSettingDialogFragment extends DialogFragment {

    private RelativeLayout avoidDynamicLayout, hdmiRow, forbidSideFlyLayout, frontLedsSwitchLayout,
            calibrationSwitchLayout, avoidV2Layout;
    private ImageView avoidDynamicDivider, hdmiDivider, forbidSideFlyDivider, frontLedsSwitchDivider,
            avoidV2Divider, calibrationSwitchDivider, rcManualDivider;

    private BetterSwitchView avoidSwitch, apasSwitch, hdmiSwitch,
            lbInputSwitchView, frontLedsSwitch, forbidSideFlySwitch, calibrationSwitchView,
            followMeOnboardingSwitch, panoOnboardingSwitch;
    private BetterRadioGroupView radioGroupInputMode;
    private Spinner channelSpinner, bandwidthSpinner, channel24Spinner, bandwidthSpinner2,
            frequencyBandSpinner, primarySourceSpinner, rcSignalLostSpinner;
    private EditText ledEdit, locAccEdit, goHomeAltitudeInput, maxAltitudeInput, airdataTokenInput;
    private String altitudeHint;

    private TextView headerDetailText, distanceUnitLabel, flycHeightUnitText, channelText, bandwidthText, altitudeLabel, altitudeUnitLabel, airdataTokenButton, goHomeRangeHint;
    private TextView videoCleanContentView;
    private ImageView videoCleanIconView;
    private RelativeLayout videoCleanSwitchLayout;

    static EditText getMaxAltitudeInput(GenSettingDialogFragment fragment) {
        return fragment.maxAltitudeInput;
    }

    static String getAltitudeHint(GenSettingDialogFragment fragment) {
        return fragment.altitudeHint;
    }

    static Spinner getRcSignalLostSpinner(GenSettingDialogFragment fragment) {
        return fragment.rcSignalLostSpinner;
    }

    static BetterSwitchView getPanoOnboardingSwitch(GenSettingDialogFragment fragment) {
        return fragment.panoOnboardingSwitch;
    }

    static BetterSwitchView getFollowMeOnboardingSwitch(GenSettingDialogFragment fragment) {
        return fragment.followMeOnboardingSwitch;
    }

    static Spinner getBandwidthSpinner2(GenSettingDialogFragment fragment) {
        return fragment.bandwidthSpinner2;
    }

    static Spinner getChannelSpinner(GenSettingDialogFragment fragment) {
        return fragment.channelSpinner;
    }

    static Spinner getPrimarySourceSpinner(GenSettingDialogFragment fragment) {
        return fragment.primarySourceSpinner;
    }

    private void showMessage(String s) {
        ((VisionPlusActivity)getActivity()).showToast(s, 0, -1);
    }

    /**
     * Restarts the app. Ends the current process in both branches, so nothing after this call
     * runs.
     */
    private void restartApp() {
        // From Android 10 on, activity starts from the background are restricted, so the relaunch
        // is started while still in the foreground rather than from an alarm.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
            getActivity().finishAffinity();
            getActivity().startActivity(intent);
            System.exit(0);
        } else {
            // Schedule a relaunch shortly after killing the current process
            int mPendingIntentId = 896745;
            Intent mStartActivity = new Intent(getActivity(), VisionPlusActivity.class);
            // FLAG_CANCEL_CURRENT replaces any pending relaunch left with the same request code.
            PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device. The 100 ms delay lets the alarm outlive the process
            // killed on the next line.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * The callback always gets the error, null on success. Only failures are logged, after the
     * callback.
     */
    private void handleExtVideoInputResult(CommonCallbacks.CompletionCallback callback, boolean success, DJIError error) {
        callback.onResult(error);
        if (error != null)
            logMessage("Failed to set EXTVideoInputPortEnabled: " + success + " error is: " + error);
    }

    private void setHdmiBandwidthAllocation(float bandwidthAllocation) {
        LightbridgeLink link = Litchi.getLightbridgeLink();
        // Without a Lightbridge link the request is dropped and onHdmiBandwidthSet is never
        // called.
        if (link != null)
            link.setBandwidthAllocationForHDMIVideoInputPort(bandwidthAllocation, error -> onHdmiBandwidthSet(bandwidthAllocation, error));
    }

    private void updateInputModeSelection(final int index, boolean isOn) {
        // index must be a valid child position of the radio group.
        radioGroupInputMode.checkSilently(radioGroupInputMode.getChildAt(index).getId());

        forbidSideFlyDivider.setVisibility(isOn ? View.VISIBLE : View.GONE);
        forbidSideFlyLayout.setVisibility(isOn ? View.VISIBLE : View.GONE);
        // The side-fly switch is synced only while its row is visible.
        if (isOn)
            forbidSideFlySwitch.setCheckedSilently(((VisionPlusActivity)getActivity()).sideFlyForbidden == 1);
    }

    private void setLbBandwidthAllocation(float bandwidthAllocation) {
        LightbridgeLink link = Litchi.getLightbridgeLink();
        if (link != null)
            link.setBandwidthAllocationForLBVideoInputPort(bandwidthAllocation, error -> onLbBandwidthSet(bandwidthAllocation, error));
    }

    private void refreshHdmiSwitches() {
        avoidSwitch.setCheckedSilently(((VisionPlusActivity)getActivity()).avoidanceEnabled == 1);
        // The APAS switch is only refreshed on this model.
        if (Litchi.isMavic2SecondaryModel())
            apasSwitch.setCheckedSilently(((VisionPlusActivity)getActivity()).apasEnabled == 1);
    }

    private void resetChannelSpinners() {
        // Each tag is kept equal to the spinner's selected index.
        channel24Spinner.setTag(0);
        channel24Spinner.setSelection(0, false);
        bandwidthSpinner.setTag(2);
        bandwidthSpinner.setSelection(2, false);
    }

    private void refreshMaxDistanceText() {
        // display unit 2 means feet
        if (VisionPlusActivity.settings.displayUnit == 2) {
            distanceUnitLabel.setText(R.string.feet_short);
            // Meters to feet, e.g. 500 m * 3.2808 = 1640.4, shown as 1640.
            locAccEdit.setText(String.valueOf(Math.round(VisionPlusActivity.settings.maxDistance * 3.2808F)));
        } else {
            distanceUnitLabel.setText(R.string.meters_short);
            locAccEdit.setText(String.valueOf(Math.round(VisionPlusActivity.settings.maxDistance)));
        }
    }

    private void setChannelSelections(final int chBandwidth, final int channelIndex) {
        bandwidthSpinner.setTag(chBandwidth);
        bandwidthSpinner.setSelection(chBandwidth, false);
        channel24Spinner.setTag(channelIndex);
        channel24Spinner.setSelection(channelIndex, false);
    }

    private void refreshMaxAltitudeText() {
        if (VisionPlusActivity.settings.displayUnit == 2) {
            headerDetailText.setText(R.string.feet_short);
            ledEdit.setText(String.valueOf(Math.round(VisionPlusActivity.settings.maxAltitude * 3.2808F)));
        } else {
            headerDetailText.setText(R.string.meters_short);
            ledEdit.setText(String.valueOf(Math.round(VisionPlusActivity.settings.maxAltitude)));
        }
    }

    private void setFrequencyBand(final OcuSyncFrequencyBand frequencyBand) {
        // Band values above 2 all map to the last entry. Negative values are not clamped.
        int frequencyIndex = Math.min(2, frequencyBand.getValue());
        frequencyBandSpinner.setTag(frequencyIndex);
        frequencyBandSpinner.setSelection(frequencyIndex, false);
    }

    private void refreshGoHomeAltitude() {
        if (VisionPlusActivity.settings.displayUnit == 2) {
            flycHeightUnitText.setText(R.string.feet_short);
            goHomeRangeHint.setText(R.string.gohome_altitude_range_feet);
        } else {
            flycHeightUnitText.setText(R.string.meters_short);
            goHomeRangeHint.setText(R.string.gohome_altitude_range);
        }

        // a negative height means no value has been set yet
        if (VisionPlusActivity.settings.goHomeHeight < 0.0) {
            goHomeAltitudeInput.setHint(altitudeHint);
            goHomeAltitudeInput.setText("");
        } else {
            String goHomeHeightText;
            if (VisionPlusActivity.settings.displayUnit == 2) {
                // This constant is the float 3.2808F widened to double, so it matches the other
                // conversions. For example, 30 m becomes 98.4, shown as 98.
                goHomeHeightText = String.valueOf(Math.round(VisionPlusActivity.settings.goHomeHeight * 3.2808001041412354));
            } else {
                goHomeHeightText = String.valueOf(Math.round(VisionPlusActivity.settings.goHomeHeight));
            }
            goHomeAltitudeInput.setText(goHomeHeightText);
            goHomeAltitudeInput.setHint("");
        }
    }

    /**
     * availableChannels holds an inclusive [first, last] pair. If first > last, only the auto
     * entry is listed.
     */
    private void populateChannelList(Integer[] availableChannels) {
        List<String> list = new ArrayList<>();
        // Position 0 is auto, so channel c sits at position c - first + 1. For example, with [1,
        // 13], channel 6 is at position 6.
        list.add(getActivity().getResources().getString(R.string.img_chan_auto));
        for (int currentChannel = availableChannels[0]; currentChannel <= availableChannels[1]; currentChannel++)
            list.add(String.valueOf(currentChannel));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item, list);
        dataAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        channel24Spinner.setAdapter(dataAdapter);
        // Runs after the new adapter is set, so the index applies to this list.
        refreshChannelIndex();
    }
}

package com.alnetra.visionplus;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import com.alnetra.visionplus.view.BetterSwitchView;
import com.mibelio.litchifordji.R;
import dji.common.airlink.LightbridgeDataRate;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.airlink.LightbridgeLink;
import com.alnetra.visionplus.LicenseChecker;
import results.LicenseCheckResult;

/**
 * Settings dialog whose five tabs are scroll views, switched by showTab using page indexes 0 to 4.
 */
public class GenSettingDialogFragment extends DialogFragment
{
    private int channelIndex = 0;
    private int dataRateIndex = 0;

    private LinearLayout settingsLayout;

    private LinearLayout key5d4Layout;

    private BetterSwitchView compassSwitchView;
    private BetterSwitchView gimbalSyncSwitch;
    private BetterSwitchView altitudeSwitchView;


    private BetterSwitchView exitMissionOnSignalLossSwitch;
    private LinearLayout advancedLayout;
    private ImageView exitMissionOnSignalLossDivider;
    private String altitudeHint;


    private ImageView connectIcon;

    private TextView tabButton2;
    private TextView generalButton;



    private EditText emailInput;
    private EditText gimbalEdit;
    private Spinner bandwidthSpinner;
    private Spinner bandwidthSpinner4;
    private Spinner channelThreeSpinner, channelFourSpinner;

    private Spinner antiFlickerSpinner;
    private Spinner fpvSourceSpinner;
    private Spinner keyC2OrbitSpinner;

    private RelativeLayout accountLayout;
    private RelativeLayout accountRow;
    private RelativeLayout connectRow;
    private TextView accountText;
    private TextView loginButton;

    private ImageView autoChannelIcon;

    private LinearLayout fpsSectionLayout;
    private ImageView fpsStatusIcon, key5d5Divider;
    private TextView altitudeLabel;
    private TextView distanceLabel;
    private TextView bitrateLabel;

    private TextView advancedTab;

    private RelativeLayout advancedRow;
    private ImageView key5d6Divider;


    private BetterSwitchView autoLogoutSwitch;
    private RelativeLayout avoidV2Layout;
    private ScrollView generalScroll, cameraSettingsScroll, mcSettingsScroll, gimbalScroll, advancedScroll;


    /**
     * Stores the flag before calling restartApp() so the restarted app starts with the new value.
     * The dialog and which arguments are not used.
     */
    private void onConfirmAccountChange(boolean login, DialogInterface dialog, int which) {
        VisionPlusActivity.settings.setAccountFlag(login);
        restartApp();
    }



    /**
     * These static accessors expose private fields and helpers to other classes. Note that
     * getPasswordInput returns gimbalEdit.
     */
    static EditText getEmailInput(GenSettingDialogFragment fragment) {
        return fragment.emailInput;
    }

    static EditText getPasswordInput(GenSettingDialogFragment fragment) {
        return fragment.gimbalEdit;
    }


    static Spinner getChannelSpinner3(GenSettingDialogFragment fragment) {
        return fragment.bandwidthSpinner;
    }

    static Spinner getDataRateSpinner(GenSettingDialogFragment fragment) {
        return fragment.antiFlickerSpinner;
    }

    static int getPreviewIndex(GenSettingDialogFragment fragment) {
        return fragment.findAspectRatioIndex();
    }

    static int getResolutionIndex(GenSettingDialogFragment fragment, Integer integer) {
        return fragment.findResolutionIndex(integer);
    }

    static void refreshSettings(GenSettingDialogFragment fragment) {
        fragment.updateSettingsViews();
    }

    /**
     * Page 0 to 4 shows exactly one scroll view and selects its tab button. Any other value hides
     * all five and deselects every button.
     */
    private void showTab(int page) {
        generalScroll.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
        // Each scroll view, hidden ones included, goes back to the top if it was scrolled, so a
        // tab always reopens at its start.
        if (generalScroll.getScrollY() != 0) {
            generalScroll.fullScroll(ScrollView.FOCUS_UP);
        }
        generalButton.setSelected(page == 0);
        cameraSettingsScroll.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
        if (cameraSettingsScroll.getScrollY() != 0) {
            cameraSettingsScroll.fullScroll(ScrollView.FOCUS_UP);
        }
        distanceLabel.setSelected(page == 1);
        mcSettingsScroll.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
        if (mcSettingsScroll.getScrollY() != 0) {
            mcSettingsScroll.fullScroll(ScrollView.FOCUS_UP);
        }
        tabButton2.setSelected(page == 2);
        gimbalScroll.setVisibility(page == 3 ? View.VISIBLE : View.GONE);
        if (gimbalScroll.getScrollY() != 0) {
            gimbalScroll.fullScroll(ScrollView.FOCUS_UP);
        }
        bitrateLabel.setSelected(page == 3);
        advancedScroll.setVisibility(page == 4 ? View.VISIBLE : View.GONE);
        if (advancedScroll.getScrollY() != 0) {
            advancedScroll.fullScroll(ScrollView.FOCUS_UP);
        }
        advancedTab.setSelected(page == 4);
    }



    static void checkLicenseWithCallback(GenSettingDialogFragment fragment, boolean z, CommonCallbacks.CompletionCallback completionCallback) {
        fragment.setExtVideoInputPort(z, completionCallback);
    }

    /**
     * Does nothing while the fragment is detached. The result comes back through the lambda, cast
     * to LicenseCheckerError.
     */
    private void onLicenseCheckClick(View view) {
        if (getActivity() != null)
            LicenseChecker.reportServerError(getActivity(), error -> licenseCheckResultFor(this, (LicenseCheckerError) error));
    }

    /**
     * Maps the error to a toast message and always returns null. The error is logged even when
     * detached, but a toast appears only while attached and only for the four listed values.
     */
    private LicenseCheckResult showLicenseCheckResult(LicenseCheckerError err) {
        Log.d("GenSettingDialogFrag", String.format("license check err: %s", err));
        String toastStr = null;
        if (getActivity() != null) {
            switch (err) {
                case Success:
                    toastStr = getString(R.string.license_check_success);
                    break;
                case NotConnectedToAccount:
                    toastStr = getString(R.string.license_check_sync_error_not_connected_to_account);
                    break;
                case NotConnectedToInternet:
                    toastStr = getString(R.string.license_check_sync_error_not_connected_to_internet);
                    break;
                case ServerError:
                    toastStr = getString(R.string.license_check_sync_error_server);
                    break;
            }
            // The lambda needs an effectively final copy because toastStr is reassigned in the
            // switch.
            String finalToastStr = toastStr;
            if (toastStr != null) {
                // Posted with runOnUiThread so the toast is shown on the UI thread whichever
                // thread calls this.
                getActivity().runOnUiThread(() -> showToast(finalToastStr));
            }
        }
        return null;
    }

    /**
     * Does nothing while detached. When logged out, the email field is cleared so no earlier input
     * remains.
     */
    private void updateAccountView() {
        if(getActivity() == null) {
            return;
        }
        boolean loggedIn = ((VisionPlusActivity)getActivity()).accountManager.isLoggedIn();
        if (loggedIn) {
            accountText.setText(VisionPlusActivity.settings.accountName);

            accountText.setVisibility(View.VISIBLE);

            emailInput.setVisibility(View.GONE);
            loginButton.setText(R.string.logout);
            loginButton.setBackgroundColor(getResources().getColor(R.color.status_red));
        } else {
            accountText.setVisibility(View.GONE);
            emailInput.setText("");
            emailInput.setVisibility(View.VISIBLE);

            loginButton.setText(R.string.login);
            loginButton.setBackgroundColor(getResources().getColor(R.color.apptheme_color_fullbright));
        }

    }

    private void openAccountSettings(View view) {
        Intent i = new Intent(getActivity(), AccountSettingsActivity.class);
        startActivity(i);
    }

    private void onExitClick(View view) {
        // Also removes the task from the recents list, not just this activity.
        getActivity().finishAndRemoveTask();
    }



    /**
     * Does nothing when there is no link, and a failure is only logged. Reads the channel and
     * moves the spinner to match.
     */
    private void loadChannelNumber() {
        final LightbridgeLink link = Litchi.getLightbridgeLink();
        if (link == null)
            return;
        link.getChannelNumber(new CommonCallbacks.CompletionCallbackWith<Integer>() {
            @Override
            public void onSuccess(Integer integer) {
                handleChannelNumber(integer);
            }

            @Override
            public void onFailure(DJIError djiError) {
                if (djiError != null)
                    Log.d("GenSettingDialogFrag", String.format("failed to getChannelNumber: %s", djiError.getDescription()));
            }

            public void handleChannelNumber(Integer integer) {
                Log.d("GenSettingDialogFrag", String.format("rcv chan number: %d", integer));
                // The SDK callback can arrive after the fragment has been detached, so the UI is
                // touched only while it is added.
                if (isAdded()) {
                    getActivity().runOnUiThread(() -> {
                        // channels 13..20 map to spinner positions 0..7
                        if (integer >= 13 && integer <= 20) {
                            // The tag holds the same position given to setSelection. For example,
                            // channel 15 stores and selects position 2. Channels outside 13 to 20
                            // leave the spinner unchanged.
                            getChannelSpinner2(GenSettingDialogFragment.this).setTag(integer - 13);
                            getChannelSpinner2(GenSettingDialogFragment.this).setSelection(integer - 13, false);
                        }
                    });
                }
            }
        });
            
    }

    /**
     * Does nothing when there is no link, and a failure is only logged.
     */
    private void loadDataRate() {
        final LightbridgeLink link = Litchi.getLightbridgeLink();
        if (link == null)
            return;
        link.getDataRate(new CommonCallbacks.CompletionCallbackWith<LightbridgeDataRate>() {
            @Override
            public void onSuccess(LightbridgeDataRate dataRate) {
                handleDataRate(dataRate);
            }

            @Override
            public void onFailure(DJIError djiError) {
                if (djiError != null)
                    Log.d("GenSettingDialogFrag", String.format("failed to getDataRate: %s", djiError.getDescription()));
            }

            public void handleDataRate(LightbridgeDataRate dataRate) {
                if (isAdded()) {
                    getActivity().runOnUiThread(() -> {
                        // data rate values start at 1, spinner positions at 0
                        if (dataRate != LightbridgeDataRate.UNKNOWN) {
                            getLbChannelSpinner(GenSettingDialogFragment.this).setSelection(dataRate.value() - 1, false);
                        }
                    });
                }
            }
        });
    }

}

package com.alnetra.visionplus;

import android.app.DialogFragment;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import androidx.core.util.Consumer;

import com.alnetra.visionplus.manager.ConnectionManager;
import com.alnetra.visionplus.manager.SupportedLocales;
import com.alnetra.visionplus.util.FilteredArrayAdapter;
import com.alnetra.visionplus.view.BetterSwitchView;
import com.mibelio.litchifordji.R;

import dji.common.airlink.ChannelSelectionMode;
import dji.common.airlink.OcuSyncFrequencyBand;
import dji.common.airlink.PhysicalSource;
import dji.common.error.DJIError;
import dji.common.flightcontroller.flightassistant.ObstacleActionMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.airlink.OcuSyncLink;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.flightcontroller.FlightAssistant;
import dji.sdk.flightcontroller.FlightController;
import java.util.Locale;
import java.util.Timer;

public class GenSettingDialogFragment extends DialogFragment {
    private ImageView ocuSyncChannelDivider;
    private Timer refreshTimer;
    private RelativeLayout mapSafeAreaLayout;
    private ImageView mapSafeAreaDivider;
    private Spinner linkChannelSpinner;
    private LinearLayout ocuSyncLayout;
    private ProgressBar linkChannelProgress;
    private ImageView ocuSyncDivider;
    private EditText maxHeightInput;
    private ProgressBar linkRateProgress;
    private Spinner languageSpinner;
    private RelativeLayout gimbalSettingsRow;
    private ImageView gimbalSettingsDivider;
    private ImageView flightRowDivider;
    private RelativeLayout flightRow;
    private RelativeLayout precisionLandingRow;
    private Switch compassSwitch;
    private ImageView precisionLandingDivider;
    private EditText maxDistanceInput;
    private ImageView aircraftRowDivider;
    private ImageView statusDivider;
    private ImageView distanceLimitDivider;
    private RelativeLayout aircraftRow;
    private RelativeLayout statusRow;
    private RelativeLayout distanceLimitRow;
    private Switch gimbalCalibrationSwitch;
    private ImageView generalDivider;
    private RelativeLayout apasRow;
    private ImageView gpsDivider;
    private LinearLayout generalLayout;
    private ImageView apasDivider;
    private RelativeLayout gpsRow;
    private LinearLayout aircraftSettingsLayout;
    private String altitudeHint;
    private RelativeLayout obstacleAvoidanceRow;
    private RelativeLayout frontLedsRow;
    private ImageView limitsDivider;
    private ImageView obstacleAvoidanceDivider;
    private ImageView frontLedsDivider;
    private TextView limitsLabel;
    private RelativeLayout returnAltitudeRow;
    private TextView qualityLabel;
    private ImageView returnAltitudeDivider;
    private RelativeLayout connectionRow;
    private ImageView imuDivider;
    private RelativeLayout avoidanceV2Row;
    private ImageView connectionDivider;
    private LinearLayout imuLayout;
    private ImageView avoidanceV2Divider;
    private ImageView x5Divider;
    private ImageView bandwidthDivider;
    private LinearLayout x5Layout;
    private RelativeLayout landingProtectionRow;
    private RelativeLayout bandwidthRow;
    private TextView resolutionLabel;
    private ImageView landingProtectionDivider;
    private BetterSwitchView autoLogoutSwitch;
    private ImageView headerIcon;
    private LinearLayout videoLinkLayout;
    private RelativeLayout autoChannelRow;
    private ImageView interpolationDivider;
    private ImageView x5LabelDivider;
    private ImageView videoLinkDivider;
    private ImageView autoChannelDivider;
    private RelativeLayout interpolationRow;
    private TextView x5Label;
    private ScrollView scrollView;
    private Spinner channelModeSpinner;
    private BetterSwitchView obstacleModeSwitch;
    private Switch batteryFeedbackSwitch;
    private Spinner mapEngineSpinner;
    private BetterSwitchView landingProtectSwitch;
    private Switch hdmiSwitch;
    private TextView bitrateLabel;
    private LinearLayout lightbridgeLayout;
    private ImageView remoteKeyC1Divider;
    private BetterSwitchView avoidSwitch;
    private Spinner mapTypeSpinner;
    private ImageView lightbridgeDivider;
    private LinearLayout remoteKeyC1Layout;
    private BetterSwitchView apasSwitch;
    private FilteredArrayAdapter filteredAdapter;
    private ImageView remoteKeyC2Divider;
    private BetterSwitchView avoidV2Switch;
    private ImageView infoIcon;
    private ImageView airCameraDivider;
    private LinearLayout frequencyBandLayout;
    private LinearLayout remoteKeyC2Layout;
    private BetterSwitchView forbidSideFlySwitch;
    private LinearLayout airCameraLayout;
    private ImageView frequencyBandDivider;
    private ImageView remoteKey5dUpDivider;
    private ImageView accountDivider;
    private Spinner previewQualitySpinner;
    private Spinner unitsSpinner;
    private LinearLayout remoteKey5dUpLayout;
    private RelativeLayout accountRow;
    private Spinner hdmiBandwidthSpinner;
    private ImageView x7Divider;
    private LinearLayout bottomLightLayout;
    private ImageView remoteKey5dDownDivider;
    private LinearLayout x7Layout;
    private ImageView bottomLightDivider;
    private LinearLayout remoteKey5dDownLayout;
    private ImageView signalLossDivider;
    private Spinner frequencyBandSpinner;
    private ImageView remoteKey5dLeftDivider;
    private RelativeLayout signalLossRow;
    private ImageView airCameraLabelDivider;
    private LinearLayout storageLayout;
    private LinearLayout remoteKey5dLeftLayout;
    private BetterSwitchView homeOrientationSwitch;
    private TextView airCameraLabel;
    private ImageView storageDivider;
    private RelativeLayout visionRow;
    private Spinner primarySourceSpinner;
    private ImageView visionDivider;
    private LinearLayout storageExtraLayout;
    private ImageView storageExtraDivider;
    private RelativeLayout gimbalRow;
    private TextView titleText;
    private Spinner secondarySourceSpinner;
    private ImageView gimbalDivider;
    private EditText customValueInput;
    private TextView aircraftHeader;
    private LinearLayout heightLayout;
    private ImageView extraRowDivider;
    private ImageView heightDivider;
    private TextView altitudeUnitLabel;
    private RelativeLayout extraRow;
    private TextView altitudeRangeLabel;
    private ImageView extraLayoutDivider;
    private ImageView altitudeLimitDivider;
    private EditText goHomeAltitudeInput;
    private LinearLayout extraLayout;
    private RelativeLayout altitudeLimitRow;
    private TextView noAircraftLabel;
    private TextView statusText;
    private LinearLayout ocuSyncChannelLayout;
    private ImageView noAircraftDivider;
    private Spinner lbBandwidthSpinner;
    /**
     * Pending mode, channel and data-rate indices start at 0 until set through the static setters.
     */
    private int pendingModeIndex = 0;
    private int channelIndex = 0;
    private int dataRateIndex = 0;
    /**
     * Stays null until assigned elsewhere; readers through getChannelOptions must handle null.
     */
    private Integer[] channelOptions = null;

    /**
     * Reports the result of a link change; a null error means success, as the handlers here treat
     * it.
     */
    public interface ErrorCallback {
        void onComplete(DJIError djiError);
    }

    /**
     * Package-private static accessors like this one let other classes in the package reach this
     * fragment's private fields.
     */
    static Spinner getSecondarySourceSpinner(GenSettingDialogFragment fragment) {
        return fragment.secondarySourceSpinner;
    }

    /**
     * Each spinner's tag is set to the position before setSelection, so code that compares the tag
     * with the selected position during the change already sees the new value.
     */
    private void setSpinnerSelections(int primaryPosition, int secondaryPosition) {
        primarySourceSpinner.setTag(primaryPosition);
        primarySourceSpinner.setSelection(primaryPosition);
        secondarySourceSpinner.setTag(secondaryPosition);
        secondarySourceSpinner.setSelection(secondaryPosition);
    }

    /**
     * pos indexes SupportedLocales.locales and must be in range. The app restarts so the new
     * locale takes effect everywhere.
     */
    private void onLanguageChanged(int pos) {
        VisionPlusActivity.settings.setLocale(SupportedLocales.locales.get(pos).getLanguage(), SupportedLocales.locales.get(pos).getCountry());
        restartApp();
    }

    static BetterSwitchView getForbidSideFlySwitch(GenSettingDialogFragment fragment) {
        return fragment.forbidSideFlySwitch;
    }

    /**
     * Failure is only logged, never retried. Locale.US keeps the decimal point fixed, e.g. 0.5
     * logs as "0.50".
     */
    private void onHdmiBandwidthSet(float allocation, DJIError error) {
        if (error != null) {
            logMessage(String.format(Locale.US, "failed to setBandwidthAllocationForHDMIVideoInputPort to %.2f: %s",
                    allocation, error.getDescription()));
        }
    }

    /**
     * No-op without a Lightbridge link; the result goes to onChannelModeSet.
     */
    private void setLightbridgeChannelAuto() {
        LightbridgeLink link = Litchi.getLightbridgeLink();
        if (link != null) {
            link.setChannelSelectionMode(ChannelSelectionMode.AUTO, new CommonCallbacks.CompletionCallback() {
                public void onResult(DJIError error) {
                    GenSettingDialogFragment.this.onChannelModeSet(error);
                }
            });
        }
    }

    static Spinner getPreviewQualitySpinner(GenSettingDialogFragment fragment) {
        return fragment.previewQualitySpinner;
    }

    private void onLbBandwidthSet(float allocation, DJIError error) {
        if (error != null) {
            logMessage(String.format(Locale.US, "failed to setBandwidthAllocationForLBVideoInputPort to %.2f: %s",
                    allocation, error.getDescription()));
        }
    }

    /**
     * The link is switched to MANUAL channel selection first. The data rate is applied only from
     * that callback, which also receives the mode change's error. With no Lightbridge link nothing
     * happens.
     */
    private void setPreviewQuality(final int quality) {
        Log.d("GenSettingDialogFrag", String.format("setting prev qual to %d", quality));
        final LightbridgeLink link = Litchi.getLightbridgeLink();
        if (link != null) {
            link.setChannelSelectionMode(ChannelSelectionMode.MANUAL, new CommonCallbacks.CompletionCallback() {
                public void onResult(DJIError error) {
                    GenSettingDialogFragment.this.setDataRateLink(link, quality, error);
                }
            });
        }
    }

    static Spinner getChannelModeSpinner(GenSettingDialogFragment fragment) {
        return fragment.channelModeSpinner;
    }

    /**
     * The current LED settings are read first, and the requested state is applied in
     * LedsEnabledSettingsCallback along with that controller. Nothing happens without a flight
     * controller.
     */
    private void onFrontLedsChanged(CompoundButton button, boolean enabled) {
        FlightController controller = Litchi.getFlightController();
        if (controller != null) {
            controller.getLEDsEnabledSettings(new LedsEnabledSettingsCallback(this, enabled, controller));
        }
    }

    /**
     * Labels and the go-home altitude input both follow settings.unit, so call this again whenever
     * the unit changes.
     */
    private void updateAltitudeUnits() {
        if (VisionPlusActivity.settings.unit == 2) {
            altitudeUnitLabel.setText(R.string.feet_short);
            altitudeRangeLabel.setText(R.string.gohome_altitude_range_feet);
        } else {
            altitudeUnitLabel.setText(R.string.meters_short);
            altitudeRangeLabel.setText(R.string.gohome_altitude_range);
        }

        // A negative maxFlightHeight means no value is set: the input is emptied and shows
        // altitudeHint instead.
        Settings settings = VisionPlusActivity.settings;
        double maxFlightHeight = settings.maxFlightHeight;
        if (maxFlightHeight < 0) {
            goHomeAltitudeInput.setHint(altitudeHint);
            goHomeAltitudeInput.setText("");
        } else {
            // Unit 2 is the feet setting, matching the feet labels above. Meters are converted by
            // 3.2808 and rounded, e.g. 120 m gives 393.7, shown as 394.
            if (settings.unit == 2) {
                goHomeAltitudeInput.setText(String.valueOf(Math.round(maxFlightHeight * 3.2808001041412353d)));
            } else {
                goHomeAltitudeInput.setText(String.valueOf(Math.round(maxFlightHeight)));
            }

            goHomeAltitudeInput.setHint("");
        }
    }

    static Spinner getFrequencyBandSpinner(GenSettingDialogFragment fragment) {
        return fragment.frequencyBandSpinner;
    }

    /**
     * The setting is reloaded after success and failure alike.
     */
    private void onLandingProtectionSet(DJIError error) {
        if (error != null) {
            Log.d("GenSettingDialogFrag",
                    String.format("failed to setLandingProtectionEnabled: %s", error.getDescription()));
        }
        loadLandingProtection();
    }

    static Spinner getLanguageSpinner(GenSettingDialogFragment fragment) {
        return fragment.languageSpinner;
    }

    private void onLandingProtectionChanged(CompoundButton button, boolean enabled) {
        FlightAssistant assistant = Litchi.getFlightAssistant();
        if (assistant != null) {
            assistant.setLandingProtectionEnabled(enabled, new CommonCallbacks.CompletionCallback() {
                public void onResult(DJIError error) {
                    GenSettingDialogFragment.this.onLandingProtectionSet(error);
                }
            });
        }
    }

    /**
     * The callback is reached only through handleChannelResult, and only when an OcuSync link
     * exists; without one it is never called.
     */
    private void setChannelSelection(ChannelSelectionMode mode, final ErrorCallback callback) {
        OcuSyncLink link = Litchi.getOcuSyncLink();
        if (link != null) {
            link.setChannelSelectionMode(mode, new CommonCallbacks.CompletionCallback() {
                public void onResult(DJIError error) {
                    GenSettingDialogFragment.this.handleChannelResult(callback, error);
                }
            });
        }
    }

    static EditText getMaxDistanceInput(GenSettingDialogFragment fragment) {
        return fragment.maxDistanceInput;
    }

    /**
     * As with landing protection, the value is reloaded whether or not the set failed.
     */
    private void onPrecisionLandingSet(DJIError error) {
        if (error != null) {
            Log.d("GenSettingDialogFrag",
                    String.format("failed to setPrecisionLandingEnabled: %s", error.getDescription()));
        }
        loadPrecisionLanding();
    }

    /**
     * As with setChannelSelection, the callback is never called when there is no OcuSync link.
     */
    private void setFrequencyBand(OcuSyncFrequencyBand band, final Consumer callback) {
        OcuSyncLink link = Litchi.getOcuSyncLink();
        if (link != null) {
            link.setFrequencyBand(band, new CommonCallbacks.CompletionCallback() {
                public void onResult(DJIError error) {
                    GenSettingDialogFragment.this.handleFrequencyResult(callback, error);
                }
            });
        }
    }

    static EditText getMaxHeightInput(GenSettingDialogFragment fragment) {
        return fragment.maxHeightInput;
    }

    private void onPrecisionLandingChanged(CompoundButton button, boolean enabled) {
        FlightAssistant assistant = Litchi.getFlightAssistant();
        if (assistant != null) {
            assistant.setPrecisionLandingEnabled(enabled, new CommonCallbacks.CompletionCallback() {
                public void onResult(DJIError error) {
                    GenSettingDialogFragment.this.onPrecisionLandingSet(error);
                }
            });
        }
    }

    /**
     * Without an OcuSync link the interference callback is silently not registered.
     */
    private void setInterferenceCallback(OcuSyncLink.ChannelInterferenceCallback callback) {
        OcuSyncLink link = Litchi.getOcuSyncLink();
        if (link != null) {
            link.setChannelInterferenceCallback(callback);
        }
    }

    static BetterSwitchView getHomeOrientationSwitch(GenSettingDialogFragment fragment) {
        return fragment.homeOrientationSwitch;
    }

    /**
     * No follow-up is needed here, so the completion callback is null.
     */
    private void onCollisionAvoidanceChanged(CompoundButton button, boolean enabled) {
        setCollisionAvoidance(enabled, null);
    }

    // A missing source falls back to the current feed's source, avoiding the same source on both channels.
    private void updateVideoFeedSources(PhysicalSource primary, PhysicalSource secondary) {
        PhysicalSource primarySource = null;
        PhysicalSource primarySource2 = null;
        PhysicalSource newSource = primary;
        PhysicalSource oldSource = secondary;

        VideoFeeder.VideoFeed primaryFeed = Litchi.getPrimaryVideoFeed();
        VideoFeeder.VideoFeed primaryFeed2 = Litchi.getSecondaryVideoFeed();
        if (newSource == null) {
            if (primaryFeed != null) {
                primarySource2 = primaryFeed.getVideoSource();
            }

            if (primarySource2 == null)
                primarySource2 = PhysicalSource.MAIN_CAM;

            if (primarySource2 == oldSource && primaryFeed2 != null)
                primarySource2 = primaryFeed2.getVideoSource();

            newSource = primarySource2;
        }
        // Secondary is resolved second and compared against the already resolved primary, so the
        // two steps must stay in this order: the secondary feed's source, else FPV_CAM, switching
        // to the primary feed's source on a clash.
        if (oldSource == null) {
            if (primaryFeed2 != null)
                primarySource =  primaryFeed2.getVideoSource();

            if (primarySource == null)
                primarySource = PhysicalSource.FPV_CAM;

            if (primarySource == newSource && primaryFeed != null)
                primarySource = primaryFeed.getVideoSource();

            oldSource = primarySource;
        }

        Log.d("GenSettingDialogFrag", String.format("updateOcusyncVideoFeedSources with primary = %s and secondary = %s", newSource.toString(), oldSource.toString()));

        OcuSyncLink link = Litchi.getOcuSyncLink();
        if (link != null) {
            // Final copies so the anonymous callback can capture the resolved pair for its failure
            // log.
            final PhysicalSource src = newSource;
            final PhysicalSource src2 = oldSource;
            // With no OcuSync link the sources are only resolved and logged; nothing is assigned.
            link.assignSourceToPrimaryChannel(newSource, oldSource, new CommonCallbacks.CompletionCallback() {
                public void onResult(DJIError error) {
                    GenSettingDialogFragment.this.logSourceAssignFailure(src, src2, error);
                }
            });
        }
    }

    static Integer[] getChannelOptions(GenSettingDialogFragment fragment) {
        return fragment.channelOptions;
    }

    static void setRefreshTimer(GenSettingDialogFragment fragment, Timer timer) {
        fragment.refreshTimer = timer;
    }

    /**
     * The error from enabling avoidance is not checked; the mode is set regardless.
     */
    private void onObstacleModeAvoidanceSet(RadioGroup group, int checkedId, DJIError error) {
        // The mode comes from the checked button's position among the group's children, not its
        // id. Reordering the radio buttons changes which mode each one selects.
        int index = group.indexOfChild(group.findViewById(checkedId));
        // Only child positions 0 to 2 map to an ObstacleActionMode. A missing child gives -1 and
        // is ignored, as is any later position.
        if (index >= 0 && index <= 2) {
            setObstacleActionMode(ObstacleActionMode.find(index));
        }
    }

    static ProgressBar getLinkChannelProgress(GenSettingDialogFragment fragment) {
        return fragment.linkChannelProgress;
    }

    static void setChannelIndex(GenSettingDialogFragment fragment, int index) {
        fragment.channelIndex = index;
    }

    /**
     * Choosing an obstacle mode first turns collision avoidance on. The action mode is set only
     * from that completion.
     */
    private void onObstacleModeChecked(final RadioGroup group, final int checkedId) {
        setCollisionAvoidance(true, new Consumer<DJIError>() {
            public void accept(DJIError error) {
                GenSettingDialogFragment.this.onObstacleModeAvoidanceSet(group, checkedId, error);
            }
        });
    }

    static ProgressBar getLinkRateProgress(GenSettingDialogFragment fragment) {
        return fragment.linkRateProgress;
    }

    static void setDataRateIndex(GenSettingDialogFragment fragment, int index) {
        fragment.dataRateIndex = index;
    }

    /**
     * Assumes the host activity is a VisionPlusActivity.
     */
    private void showToast(String message) {
        ((VisionPlusActivity) getActivity()).showMessage(message, 1, -1);
    }

    // Shows only the setting rows that the connected aircraft supports.
    private void updateVisibility() {
        noAircraftLabel.setVisibility(View.GONE);
        noAircraftDivider.setVisibility(View.GONE);
        generalDivider.setVisibility(View.VISIBLE);
        generalLayout.setVisibility(View.VISIBLE);
        aircraftRowDivider.setVisibility(View.VISIBLE);
        aircraftRow.setVisibility(View.VISIBLE);
        flightRowDivider.setVisibility(View.VISIBLE);
        flightRow.setVisibility(View.VISIBLE);
        limitsDivider.setVisibility(View.VISIBLE);
        limitsLabel.setVisibility(View.VISIBLE);
        statusDivider.setVisibility(View.VISIBLE);
        statusRow.setVisibility(View.VISIBLE);
        aircraftHeader.setVisibility(View.VISIBLE);

        int model = Litchi.getModelCode(true);
        boolean hasLightbridge = Litchi.getLightbridgeLink() != null;
        // The OcuSync video option needs a WiFi link and excludes model codes 3, 5 and 37.
        boolean showOcusync = Litchi.getWiFiLink() != null && model != 3 && model != 5 && model != 37;

        lightbridgeDivider.setVisibility(hasLightbridge ? View.VISIBLE : View.GONE);
        lightbridgeLayout.setVisibility(hasLightbridge ? View.VISIBLE : View.GONE);
        // The shared video link section stays visible if either the Lightbridge or the WiFi-link
        // option applies.
        videoLinkLayout.setVisibility(!hasLightbridge && !showOcusync ? View.GONE : View.VISIBLE);
        videoLinkDivider.setVisibility(!hasLightbridge && !showOcusync ? View.GONE : View.VISIBLE);

        boolean cameraIsXLike = Litchi.isNotMiniOrSparkOrAir2();
        gimbalSettingsDivider.setVisibility(cameraIsXLike ? View.VISIBLE : View.GONE);
        gimbalSettingsRow.setVisibility(cameraIsXLike ? View.VISIBLE : View.GONE);

        boolean phantom4OrInspire = Litchi.isInspireOrMavicAirModel();
        precisionLandingRow.setVisibility(phantom4OrInspire ? View.VISIBLE : View.GONE);
        precisionLandingDivider.setVisibility(phantom4OrInspire ? View.VISIBLE : View.GONE);

        boolean matrice200 = Litchi.isPhantomOrMatrice600Model();
        bottomLightDivider.setVisibility(matrice200 ? View.VISIBLE : View.GONE);
        bottomLightLayout.setVisibility(matrice200 ? View.VISIBLE : View.GONE);

        // OcuSync rows need an OcuSync link and a non-Spark model.
        boolean matrice600 = Litchi.getOcuSyncLink() != null && !Litchi.isSparkModel();
        ocuSyncDivider.setVisibility(matrice600 ? View.VISIBLE : View.GONE);
        ocuSyncLayout.setVisibility(matrice600 ? View.VISIBLE : View.GONE);
        ocuSyncChannelLayout.setVisibility(matrice600 ? View.VISIBLE : View.GONE);
        ocuSyncChannelDivider.setVisibility(matrice600 ? View.VISIBLE : View.GONE);

        boolean showSpecial = Litchi.isAirFamilyModel();
        frequencyBandLayout.setVisibility(showSpecial ? View.VISIBLE : View.GONE);
        frequencyBandDivider.setVisibility(showSpecial ? View.VISIBLE : View.GONE);

        boolean mavic2Pro = Litchi.isX5FamilyCamera();
        x5LabelDivider.setVisibility(mavic2Pro ? View.VISIBLE : View.GONE);
        x5Label.setVisibility(mavic2Pro ? View.VISIBLE : View.GONE);
        x5Divider.setVisibility(mavic2Pro ? View.VISIBLE : View.GONE);
        x5Layout.setVisibility(mavic2Pro ? View.VISIBLE : View.GONE);

        boolean showAltitude = Litchi.isKnownNonSparkModel();
        altitudeLimitRow.setVisibility(showAltitude ? View.VISIBLE : View.GONE);
        altitudeLimitDivider.setVisibility(showAltitude ? View.VISIBLE : View.GONE);

        boolean showDistance = Litchi.isNotMiniOrSparkModel();
        distanceLimitRow.setVisibility(showDistance ? View.VISIBLE : View.GONE);
        distanceLimitDivider.setVisibility(showDistance ? View.VISIBLE : View.GONE);

        boolean showGps = Litchi.isNotSparkOrMiniModel();
        gpsRow.setVisibility(showGps ? View.VISIBLE : View.GONE);
        gpsDivider.setVisibility(showGps ? View.VISIBLE : View.GONE);

        boolean showImu = Litchi.isSupportedNonMiniSparkModel();
        imuDivider.setVisibility(showImu ? View.VISIBLE : View.GONE);
        imuLayout.setVisibility(showImu ? View.VISIBLE : View.GONE);

        boolean showHeight = Litchi.isPhantom4OrMatrice600Model();
        heightLayout.setVisibility(showHeight ? View.VISIBLE : View.GONE);
        heightDivider.setVisibility(showHeight ? View.VISIBLE : View.GONE);

        boolean showSd = Litchi.isMatrice200Or210Model();
        storageLayout.setVisibility(showSd ? View.VISIBLE : View.GONE);
        storageDivider.setVisibility(showSd ? View.VISIBLE : View.GONE);
        storageExtraLayout.setVisibility(showSd ? View.VISIBLE : View.GONE);
        storageExtraDivider.setVisibility(showSd ? View.VISIBLE : View.GONE);

        boolean showAlt = Litchi.isMavicOrMiniModel();
        returnAltitudeDivider.setVisibility(showAlt ? View.VISIBLE : View.GONE);
        returnAltitudeRow.setVisibility(showAlt ? View.VISIBLE : View.GONE);

        // Models matched by isModel34Or38Or42 are kept out of the obstacle avoidance and APAS rows
        // and get the avoidanceV2 row instead.
        boolean showCompass = Litchi.isAdvancedModel() && !Litchi.isModel34Or38Or42();
        obstacleAvoidanceDivider.setVisibility(showCompass ? View.VISIBLE : View.GONE);
        obstacleAvoidanceRow.setVisibility(showCompass ? View.VISIBLE : View.GONE);

        boolean showAlt2 = Litchi.isMavic2SecondaryModel() && !Litchi.isModel34Or38Or42();
        apasDivider.setVisibility(showAlt2 ? View.VISIBLE : View.GONE);
        apasRow.setVisibility(showAlt2 ? View.VISIBLE : View.GONE);

        boolean model34 = Litchi.isModel34Or38Or42();
        avoidanceV2Divider.setVisibility(model34 ? View.VISIBLE : View.GONE);
        avoidanceV2Row.setVisibility(model34 ? View.VISIBLE : View.GONE);

        boolean isKnownModel = Litchi.isKnownModel();
        frontLedsDivider.setVisibility(isKnownModel ? View.VISIBLE : View.GONE);
        frontLedsRow.setVisibility(isKnownModel ? View.VISIBLE : View.GONE);

        boolean isSupportedModel = ConnectionManager.INSTANCE.isConnected();
        connectionDivider.setVisibility(isSupportedModel ? View.VISIBLE : View.GONE);
        connectionRow.setVisibility(isSupportedModel ? View.VISIBLE : View.GONE);

        boolean isWidely = Litchi.isSupportedNonMiniAir2Model();
        accountDivider.setVisibility(isWidely ? View.VISIBLE : View.GONE);
        accountRow.setVisibility(isWidely ? View.VISIBLE : View.GONE);

        boolean isMavicAir = Litchi.isNotMiniOrAir2SModelAlt();
        signalLossDivider.setVisibility(isMavicAir ? View.VISIBLE : View.GONE);
        signalLossRow.setVisibility(isMavicAir ? View.VISIBLE : View.GONE);
        bandwidthDivider.setVisibility(isMavicAir ? View.VISIBLE : View.GONE);
        bandwidthRow.setVisibility(isMavicAir ? View.VISIBLE : View.GONE);
        interpolationRow.setVisibility(isMavicAir ? View.VISIBLE : View.GONE);
        interpolationDivider.setVisibility(isMavicAir ? View.VISIBLE : View.GONE);

        boolean isMavic2 = Litchi.isWidelyCompatibleModel();
        landingProtectionDivider.setVisibility(isMavic2 ? View.VISIBLE : View.GONE);
        landingProtectionRow.setVisibility(isMavic2 ? View.VISIBLE : View.GONE);

        boolean isWidelyMavic = Litchi.isAdvancedFeaturesModel();
        autoChannelDivider.setVisibility(isWidelyMavic ? View.VISIBLE : View.GONE);
        autoChannelRow.setVisibility(isWidelyMavic ? View.VISIBLE : View.GONE);

        boolean isMavicAir2 = Litchi.isMavicProModel();
        visionDivider.setVisibility(isMavicAir2 ? View.VISIBLE : View.GONE);
        visionRow.setVisibility(isMavicAir2 ? View.VISIBLE : View.GONE);

        boolean isMavicMini = Litchi.isMavic2OrX7FamilyCamera();
        gimbalDivider.setVisibility(isMavicMini ? View.VISIBLE : View.GONE);
        gimbalRow.setVisibility(isMavicMini ? View.VISIBLE : View.GONE);

        // Short-circuit order matters: getActivity() is checked for null before the cast.
        boolean hasKeyResponse = Litchi.isMavicProOrMavic2() || getActivity() != null && ((VisionPlusActivity) getActivity()).hasKeyResponse();
        remoteKeyC1Divider.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
        remoteKeyC1Layout.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
        remoteKeyC2Divider.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
        remoteKeyC2Layout.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
        remoteKey5dUpDivider.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
        remoteKey5dUpLayout.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
        remoteKey5dDownDivider.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
        remoteKey5dDownLayout.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
        remoteKey5dLeftDivider.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
        remoteKey5dLeftLayout.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);

        extraRow.setVisibility(VisionPlusActivity.showExtraRows ? View.VISIBLE : View.GONE);
        extraRowDivider.setVisibility(VisionPlusActivity.showExtraRows ? View.VISIBLE : View.GONE);
        extraLayout.setVisibility(VisionPlusActivity.showExtraRows ? View.VISIBLE : View.GONE);
        extraLayoutDivider.setVisibility(VisionPlusActivity.showExtraRows ? View.VISIBLE : View.GONE);

        // Hides the whole aircraft settings block when no aircraft is connected, whatever the
        // per-row flags above say.
        aircraftSettingsLayout.setVisibility(Litchi.getAircraft() != null ? View.VISIBLE : View.GONE);

        boolean match = Litchi.isMavicAirFamilyCamera();
        airCameraLabel.setVisibility(match ? View.VISIBLE : View.GONE);
        airCameraLabelDivider.setVisibility(match ? View.VISIBLE : View.GONE);
        airCameraDivider.setVisibility(match ? View.VISIBLE : View.GONE);
        airCameraLayout.setVisibility(match ? View.VISIBLE : View.GONE);

        boolean isMavic2Enterprise = Litchi.isX7FamilyCamera();
        x7Divider.setVisibility(isMavic2Enterprise ? View.VISIBLE : View.GONE);
        x7Layout.setVisibility(isMavic2Enterprise ? View.VISIBLE : View.GONE);

        // The map safe-area row is shown only for map engine 0.
        mapSafeAreaLayout.setVisibility(VisionPlusActivity.settings.mapEngine == 0 ? View.VISIBLE : View.GONE);
        mapSafeAreaDivider.setVisibility(VisionPlusActivity.settings.mapEngine == 0 ? View.VISIBLE : View.GONE);
    }

    static Spinner getLinkChannelSpinner(GenSettingDialogFragment fragment) {
        return fragment.linkChannelSpinner;
    }

    static void setPendingModeIndex(GenSettingDialogFragment fragment, int index) {
        fragment.pendingModeIndex = index;
    }
}

package com.alnetra.visionplus;

import android.app.DialogFragment;
import android.view.View;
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
import com.alnetra.visionplus.view.BetterRadioGroupView;
import com.alnetra.visionplus.view.BetterSwitchView;
import com.mibelio.litchifordji.R;

/**
 * Settings dialog built from one layout. It holds direct references to the views of five
 * scrollable tabs (general, camera, mc, voice, keys) and to the rows that can be shown or hidden
 * inside them.
 */
public class GenSettingDialogFragment extends DialogFragment {

    /**
     * Holds the "not applicable" string from resources. It is set in bindViews, so it is null
     * until that method has run.
     */
    private String altitudeHint;

    private ImageView lbStatusIcon;

    private ImageView calibLensDivider;
    private TextView calibLensText;

    private ImageView batteryIcon;
    private RelativeLayout batteryRow;
    private ImageView batteryIcon2;
    private LinearLayout gpsLayout;

    private ScrollView generalScroll;
    private ScrollView cameraSettingsScroll;
    private ScrollView mcSettingsScroll;
    private ScrollView gimbalScroll;
    private ScrollView advancedScroll;

    private TextView generalButton;

    private Spinner mapTypeSpinner;
    private Spinner mapEngineSpinner;
    private Switch autoRecordSwitch;
    private Switch autoExposureSwitch;
    private Spinner gridLineSpinner;
    private Switch gimbalEnableControlsSwitch;
    private Switch dynamicHomePointSwitch;

    private Spinner videoCompressionSpinner;
    private TextView formatSdCardButton;
    private TextView altitudeLabel;
    private ImageView cameraIcon2;
    private Spinner storageLocationSpinner;

    private Spinner languageSpinner;
    private TextView calibrateText;

    private TextView channelLabel;
    private TextView channelText;
    private TextView exitText;
    private TextView airdataTokenButton;
    private TextView accountText;
    private TextView loginButton;
    private ProgressBar aeryonAccountProgressBar;
    private ProgressBar aeryonStreamProgressBar;
    private TextView eulaButton;

    private EditText goHomeHeightEdit;

    private EditText locAccEdit;
    private EditText channelRangeEdit;

    private BetterSwitchView compassSwitchView;

    private RelativeLayout frequencyLayout;
    private RelativeLayout cameraLayout;
    private RelativeLayout avoidLayout;
    private RelativeLayout compassLayout;

    private Switch hdAutoSyncSwitch;
    private EditText hdTokenEdit;
    private Switch mapAutoZoomSwitch;

    private ImageView hdAutoSyncDivider;
    private ImageView gimbalLockDivider;
    private ImageView landingProtectDivider;
    private ImageView hdManualSyncDivider;
    private ImageView apasDivider;
    private ImageView key5d1Divider;
    private ImageView key5d2Divider;
    private ImageView key5d3Divider;
    private ImageView key5d4Divider;
    private ImageView key5d5Divider;

    private LinearLayout linkLayout;

    private ImageView infoIcon;

    private RelativeLayout logsFlightsLayout;
    private LinearLayout bottomLightLayout;

    private RelativeLayout mapSafeAreaLayout;

    private BetterSwitchView landingProtectSwitch;

    private LinearLayout fpsSectionLayout;
    private LinearLayout fpsLayout;
    private BetterSwitchView doubleOutputSwitch;

    private LinearLayout qualityLayoutSecondary;
    private ImageView bitrateIcon;
    private ImageView precisionLandingIcon;
    private ImageView avoidDivider;

    private RelativeLayout advancedRow;
    private RelativeLayout accountRow;
    private RelativeLayout avoidV2Layout;

    private BetterSwitchView followSwitchView;
    private ImageView ocusyncIcon;
    private ImageView doubleOutputDivider;
    private RelativeLayout precisionLandingRow;

    private LinearLayout channelLayout2;
    private Spinner channel24Spinner;
    private LinearLayout previewQualityOcusyncLayout;

    private BetterSwitchView altitudeSwitchView;
    private RelativeLayout connectRow;
    private Switch autoChannelSwitch;
    private Spinner bandwidthSpinner2;
    private ImageView connectIcon;
    private RelativeLayout hdmiRow2;
    private Spinner gimbalModeSpinner;
    private Spinner hdPhotoSyncSpinner;
    private ImageView goHomeIcon;
    private Spinner channelOneSpinner;
    private Spinner channelFourSpinner;
    private Spinner collisionSpinner;
    private Spinner keyC2TrackSpinner;
    private Spinner fpvSourceSpinner;
    private Spinner keyC2OrbitSpinner;
    private Spinner frequencyBandSpinner;
    private BetterSwitchView obstacleModeSwitch;
    private RelativeLayout accountLayout;
    private BetterSwitchView exitMissionOnSignalLossSwitch;
    private BetterSwitchView compassSwitch;
    private BetterSwitchView hdmiSwitch;
    private RelativeLayout lbRow2;
    private BetterRadioGroupView avoidV2RadioGroup;
    private Spinner bandwidthSpinner;
    private Switch batteryFeedbackSwitch;
    private Spinner bandwidthSpinner3;
    private BetterSwitchView autoLogoutSwitch;
    private Spinner key5dDownSpinner;
    private Switch focusAssistSwitch;
    private Spinner bandwidthSpinner4;
    private TextView hdTokenTestButton;
    private TextView bandwidthText;
    private Spinner aeryonStreamSpinner;
    private ImageView previewQualityOcusyncDivider;
    private Spinner vueBitrateSpinner;
    private Spinner key5dLeftSpinner;
    private ImageView imageChannelOcusyncDivider;
    private ImageView hdmiIconPrimary;
    private Spinner antiFlickerSpinner;
    private ImageView mapEngineDivider;
    private BetterSwitchView apasSwitch;
    private Switch homeOrientationSwitch;
    private BetterSwitchView forbidSideFlySwitch;
    private Spinner channelSpinner;
    private ImageView djiInterpolateDivider;
    private Spinner rtmpBitrateSpinner;
    private Spinner key5dCenterSpinner;
    private ImageView frequencyIcon;
    private RelativeLayout doubleOutputLayout;
    private RelativeLayout bandwidthLayout;
    private TextView bitrateText;
    private Spinner key5dRightSpinner;
    private Spinner videoStandardSpinner;
    private LinearLayout mapEngineLayout;
    private Spinner channelThreeSpinner;
    private ImageView bottomLightDivider;
    private ImageView homeIcon;
    private RelativeLayout forbidSideFlyLayout;
    private BetterSwitchView calibrationSwitchView;
    private BetterSwitchView frontLedsSwitch;
    private LinearLayout channelLayout;
    private BetterSwitchView gimbalSyncSwitch;
    private ImageView hdmiRow;
    private LinearLayout obstacleLayout;
    private Switch batteryVoltageSwitch;
    private Switch gpsCoordsSwitch;
    private Spinner rcSignalLostSpinner;
    private Switch altitudeFeedbackSwitch;
    private Switch dataRateSwitch;
    private Switch rcSignalSwitch;
    private TextView distanceUnitLabel;
    private TextView altitudeUnitLabel;
    private TextView transmissionChannelLabel;
    private LinearLayout freqBandLayout;
    private RelativeLayout lbRow;
    private ImageView qualityIcon;
    private Switch enableSpeechSwitch;
    private TextView hdManualSyncButton;
    private LinearLayout failsafeLayout;
    private RelativeLayout apasLayout;
    private ImageView exitMissionOnSignalLossDivider;
    private Spinner transmissionChannelSpinner;

    private LinearLayout goHomeLayout;
    private LinearLayout key5d2Layout;
    private LinearLayout key5d4Layout;
    private BetterSwitchView avoidSwitch;
    private ImageView forbidSideFlyDivider;
    private ImageView avoidV2Divider;
    private ImageView autoChannelIcon;
    private BetterSwitchView gimbalExtSwitch;
    private RelativeLayout distanceRow;
    private ImageView frontLedsDivider;
    private ImageView hwDecodingDivider;
    private RelativeLayout djiInterpolateLayout;
    private ImageView backIcon;
    private TextView flycHeightUnitText;
    private Spinner gpsFormatSpinner;
    private ImageView gpsIcon;
    private RelativeLayout advancedLayout;
    private ImageView freqBandDivider;
    private ImageView fpsStatusIcon;
    private Spinner primarySourceSpinner;
    private Switch fpvOverlaySwitch;
    private LinearLayout cameraVideoStandardLayout;
    private ImageView cameraVideoStandardDivider;
    private LinearLayout hdmiLayout;

    // Binds the layout's views to the fields and sets up the scroll containers of the settings tabs.
    private void bindViews(View view) {
        // The title view is the only one used right after lookup, so a layout without
        // dlg_titlebar_title_tv fails with a NullPointerException on the next line.
        TextView titleText = (TextView) view.findViewById(R.id.dlg_titlebar_title_tv);
        // Appends the version to whatever the title already shows. A title "Settings" becomes
        // "Settings (v5.0.2-l)". The current text is read back each time, so running this twice on
        // the same view adds the suffix twice.
        titleText.setText(String.format("%s (v%s)", titleText.getText(), "5.0.2-l"));
        // The five tab containers are looked up before configureScrolling is applied to them. Keep
        // the lookups ahead of those calls.
        this.generalScroll = (ScrollView) view.findViewById(R.id.gensetting_general_ly);
        this.cameraSettingsScroll = (ScrollView) view.findViewById(R.id.gensetting_camera_ly);
        this.mcSettingsScroll = (ScrollView) view.findViewById(R.id.gensetting_mc_ly);
        // gimbalScroll holds the voice tab container (gensetting_voice_ly), not a gimbal-specific
        // one.
        this.gimbalScroll = (ScrollView) view.findViewById(R.id.gensetting_voice_ly);
        // advancedScroll holds the keys tab container (gensetting_keys_ly).
        this.advancedScroll = (ScrollView) view.findViewById(R.id.gensetting_keys_ly);
        configureScrolling(this.generalScroll);
        configureScrolling(this.cameraSettingsScroll);
        configureScrolling(this.mcSettingsScroll);
        configureScrolling(this.gimbalScroll);
        configureScrolling(this.advancedScroll);
        // The five tab buttons are bound in the same order as the five containers above: general,
        // camera, mc, voice, keys.
        this.generalButton = (TextView) view.findViewById(R.id.gensetting_general_btn);
        this.distanceLabel = (TextView) view.findViewById(R.id.gensetting_camera_btn);
        this.tabButton2 = (TextView) view.findViewById(R.id.gensetting_mc_btn);
        this.bitrateLabel = (TextView) view.findViewById(R.id.gensetting_voice_btn);
        this.advancedTab = (TextView) view.findViewById(R.id.gensetting_keys_btn);
        // Aeryon account and stream group: token row and divider, stream row and divider, token
        // input, logged-in label, login button, stream spinner, and one progress bar each for
        // account and stream.
        this.altitudeRow = (RelativeLayout) view.findViewById(R.id.gensetting_aeryon_token_ly);
        this.batteryIconSecondary = (ImageView) view.findViewById(R.id.gensetting_aeryon_token_div);
        this.altitudeLayout = (LinearLayout) view.findViewById(R.id.gensetting_aeryon_stream_ly);
        this.altitudeIcon = (ImageView) view.findViewById(R.id.gensetting_aeryon_stream_div);
        this.emailInput = (EditText) view.findViewById(R.id.gensetting_aeryon_token_et);
        this.accountText = (TextView) view.findViewById(R.id.gensetting_aeryon_loggedinas_tv);
        this.loginButton = (TextView) view.findViewById(R.id.gensetting_aeryon_token_login_btn);
        this.aeryonStreamSpinner = (Spinner) view.findViewById(R.id.gensetting_aeryon_stream_sp);
        this.aeryonAccountProgressBar = (ProgressBar) view.findViewById(R.id.gensetting_aeryon_account_pb);
        this.aeryonStreamProgressBar = (ProgressBar) view.findViewById(R.id.gensetting_aeryon_stream_pb);
        // Bitrate spinners for RTMP and for the Vue stream.
        this.rtmpBitrateSpinner = (Spinner) view.findViewById(R.id.gensetting_rtmpbitrate_sp);
        this.vueBitrateSpinner = (Spinner) view.findViewById(R.id.gensetting_vuebitrate_sp);
        // Five 5D-key rows, each bound as a divider then a layout. The layout fields for rows 1, 3
        // and 5 are goHomeLayout, channelLayout2 and fpsSectionLayout.
        this.key5d1Divider = (ImageView) view.findViewById(R.id.gensetting_key5d_1_divly);
        this.goHomeLayout = (LinearLayout) view.findViewById(R.id.gensetting_key5d_1_ly);
        this.key5d2Divider = (ImageView) view.findViewById(R.id.gensetting_key5d_2_divly);
        this.key5d2Layout = (LinearLayout) view.findViewById(R.id.gensetting_key5d_2_ly);
        this.key5d3Divider = (ImageView) view.findViewById(R.id.gensetting_key5d_3_divly);
        this.channelLayout2 = (LinearLayout) view.findViewById(R.id.gensetting_key5d_3_ly);
        this.key5d4Divider = (ImageView) view.findViewById(R.id.gensetting_key5d_4_divly);
        this.key5d4Layout = (LinearLayout) view.findViewById(R.id.gensetting_key5d_4_ly);
        this.key5d5Divider = (ImageView) view.findViewById(R.id.gensetting_key5d_5_divly);
        this.fpsSectionLayout = (LinearLayout) view.findViewById(R.id.gensetting_key5d_5_ly);
        // getResources() on an android.app.Fragment throws IllegalStateException when the fragment
        // is not attached to an activity. This method must therefore run while attached, for
        // example from onCreateView.
        this.altitudeHint = getResources().getString(R.string.notapplicable);
        this.closeButton = (ImageView) view.findViewById(R.id.dlg_titlebar_close_img);
        // Radio group for the parameter unit setting.
        this.unitRadioGroup = (RadioGroup) view.findViewById(R.id.gensetting_paramunit_rg);
        this.mapTypeSpinner = (Spinner) view.findViewById(R.id.gensetting_maptype_sp);
        this.mapEngineSpinner = (Spinner) view.findViewById(R.id.gensetting_mapengine_sp);
        this.mapEngineDivider = (ImageView) view.findViewById(R.id.gensetting_mapengine_divider);
        this.mapEngineLayout = (LinearLayout) view.findViewById(R.id.gensetting_mapengine_ly);
        this.autoRecordSwitch = (Switch) view.findViewById(R.id.gensetting_autorecord_switch);
        this.autoExposureSwitch = (Switch) view.findViewById(R.id.gensetting_showhisto_switch);
        this.gridLineSpinner = (Spinner) view.findViewById(R.id.gensetting_gridline_sp);
        this.gimbalEnableControlsSwitch = (Switch) view.findViewById(R.id.gensetting_gimbal_enablecontrols_switch);
        this.dynamicHomePointSwitch = (Switch) view.findViewById(R.id.gensetting_dynamichomepoint_switch);
        // Smart RTH triplet: the switch is obstacleModeSwitch, the row is accountRow, and the
        // divider is homeIcon.
        this.obstacleModeSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_smartrth_switch);
        this.accountRow = (RelativeLayout) view.findViewById(R.id.gensetting_smartrth_ly);
        this.homeIcon = (ImageView) view.findViewById(R.id.gensetting_smartrth_div);
        // Exit-mission-on-signal-loss triplet of switch, row and divider.
        this.exitMissionOnSignalLossSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_exitmissiononsignalloss_switch);
        this.accountLayout = (RelativeLayout) view.findViewById(R.id.gensetting_exitmissiononsignalloss_ly);
        this.exitMissionOnSignalLossDivider = (ImageView) view.findViewById(R.id.gensetting_exitmissiononsignalloss_div);
        // compassSwitchView is bound to the zebras switch.
        this.compassSwitchView = (BetterSwitchView) view.findViewById(R.id.gensetting_zebras_switch);
        // Avoid, APAS and forbid-side-fly are each bound as switch, row and divider, so a whole
        // setting can be handled as one unit.
        this.avoidSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_avoid_switch);
        this.avoidLayout = (RelativeLayout) view.findViewById(R.id.gensetting_avoid_ly);
        this.avoidDivider = (ImageView) view.findViewById(R.id.gensetting_avoiddiv_ly);
        this.apasSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_apas_switch);
        this.apasLayout = (RelativeLayout) view.findViewById(R.id.gensetting_apas_ly);
        this.apasDivider = (ImageView) view.findViewById(R.id.gensetting_apasdiv_ly);
        this.forbidSideFlySwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_forbidsidefly_switch);
        this.forbidSideFlyLayout = (RelativeLayout) view.findViewById(R.id.gensetting_forbidsidefly_ly);
        this.forbidSideFlyDivider = (ImageView) view.findViewById(R.id.gensetting_forbidsideflydiv_ly);
        // VPS triplet: the switch is autoLogoutSwitch, the row is lbRow, and the divider is
        // hdmiRow, which is an ImageView.
        this.autoLogoutSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_vps_switch);
        this.lbRow = (RelativeLayout) view.findViewById(R.id.gensetting_vps_ly);
        this.hdmiRow = (ImageView) view.findViewById(R.id.gensetting_vpsdiv_ly);
        // The avoid-v2 setting uses a BetterRadioGroupView rather than a switch, with its own row
        // and divider.
        this.avoidV2RadioGroup = (BetterRadioGroupView) view.findViewById(R.id.gensetting_avoidv2_rg);
        this.avoidV2Layout = (RelativeLayout) view.findViewById(R.id.gensetting_avoidv2_ly);
        this.avoidV2Divider = (ImageView) view.findViewById(R.id.gensetting_avoidv2div_ly);
        // Landing protection triplet; its row field is hdmiRow2.
        this.landingProtectSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_landingprotec_sw);
        this.hdmiRow2 = (RelativeLayout) view.findViewById(R.id.gensetting_landingprotec_ly);
        this.landingProtectDivider = (ImageView) view.findViewById(R.id.gensetting_landingprotecdiv_ly);
        // Precision landing triplet: the switch is followSwitchView, the row is lbRow2, and the
        // divider is autoChannelIcon.
        this.followSwitchView = (BetterSwitchView) view.findViewById(R.id.gensetting_precisionlanding_sw);
        this.lbRow2 = (RelativeLayout) view.findViewById(R.id.gensetting_precisionlanding_ly);
        this.autoChannelIcon = (ImageView) view.findViewById(R.id.gensetting_precisionlandingdiv_ly);
        // Gimbal ext, gimbal lock and gimbal sync are bound as divider, row, switch. This order
        // differs from the switch-first groups above. The lock switch is altitudeSwitchView and
        // the sync divider and row are connectIcon and connectRow.
        this.altitudeStatusIcon = (ImageView) view.findViewById(R.id.gensetting_gimbal_ext_div);
        this.altitudeSection = (RelativeLayout) view.findViewById(R.id.gensetting_gimbal_ext_ly);
        this.gimbalExtSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_gimbal_ext_switch);
        this.gimbalLockDivider = (ImageView) view.findViewById(R.id.gensetting_gimbal_lock_div);
        this.distanceRow = (RelativeLayout) view.findViewById(R.id.gensetting_gimbal_lock_ly);
        this.altitudeSwitchView = (BetterSwitchView) view.findViewById(R.id.gensetting_gimbal_lock_switch);
        this.connectIcon = (ImageView) view.findViewById(R.id.gensetting_gimbal_sync_div);
        this.connectRow = (RelativeLayout) view.findViewById(R.id.gensetting_gimbal_sync_ly);
        this.gimbalSyncSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_gimbal_sync_switch);
        // autoChannelSwitch holds the flight logs switch.
        this.autoChannelSwitch = (Switch) view.findViewById(R.id.gensetting_flightlogs_switch);
        // Spinner for the gimbal control setting.
        this.gimbalModeSpinner = (Spinner) view.findViewById(R.id.gensetting_gimbalctrl_sp);
        this.frontLedsSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_frontleds_switch);
        this.cameraLayout = (RelativeLayout) view.findViewById(R.id.gensetting_frontleds_ly);
        this.frontLedsDivider = (ImageView) view.findViewById(R.id.gensetting_frontleds_div);
        // Hardware decoding triplet: the switch is calibrationSwitchView and the row is
        // frequencyLayout.
        this.calibrationSwitchView = (BetterSwitchView) view.findViewById(R.id.gensetting_hwdecoding_sw);
        this.frequencyLayout = (RelativeLayout) view.findViewById(R.id.gensetting_hwdecodingly);
        this.hwDecodingDivider = (ImageView) view.findViewById(R.id.gensetting_hwdecoding_divider);
        // Legacy panorama row and divider; its switch id uses the settings_aircraft_ prefix
        // instead of gensetting_.
        this.bandwidthLayout = (RelativeLayout) view.findViewById(R.id.gensetting_panolegacy_ly);
        this.frequencyIcon = (ImageView) view.findViewById(R.id.gensetting_panolegacy_div);
        this.compassSwitch = (BetterSwitchView) view.findViewById(R.id.settings_aircraft_pano_use_waypoint_mode_sw);
        // DJI interpolate row and divider; the switch is hdmiSwitch, also under a
        // settings_aircraft_ id.
        this.djiInterpolateLayout = (RelativeLayout) view.findViewById(R.id.gensetting_usedjiinterpolate_ly);
        this.djiInterpolateDivider = (ImageView) view.findViewById(R.id.gensetting_usedjiinterpolate_div);
        this.hdmiSwitch = (BetterSwitchView) view.findViewById(R.id.settings_aircraft_usedjiinterpolate_sw);
        // Storage actions: format SD card, format internal storage (altitudeLabel, with divider
        // cameraIcon2), and the storage location row with its divider and spinner.
        this.formatSdCardButton = (TextView) view.findViewById(R.id.gensetting_format_sdcard_tv);
        this.altitudeLabel = (TextView) view.findViewById(R.id.gensetting_format_internalstorage_tv);
        this.cameraIcon2 = (ImageView) view.findViewById(R.id.gensetting_format_internalstorage_divider);
        this.backIcon = (ImageView) view.findViewById(R.id.gensetting_storagelocation_divider);
        this.storageLocationSpinner = (Spinner) view.findViewById(R.id.gensetting_storagelocation_sp);
        this.linkLayout = (LinearLayout) view.findViewById(R.id.gensetting_storagelocation_ly);
        // Video compression row: divider qualityIcon, spinner, and layout qualityLayoutSecondary.
        this.qualityIcon = (ImageView) view.findViewById(R.id.gensetting_camera_videocompression_divider);
        this.videoCompressionSpinner = (Spinner) view.findViewById(R.id.gensetting_camera_videocompression_sp);
        this.qualityLayoutSecondary = (LinearLayout) view.findViewById(R.id.gensetting_camera_videocompression_ly);
        // Action texts. altitudeUnitLabel holds the reset-camera-settings item and bitrateText the
        // reset-all-settings item.
        this.altitudeUnitLabel = (TextView) view.findViewById(R.id.gensetting_reset_camera_setting_tv);
        this.bitrateText = (TextView) view.findViewById(R.id.gensetting_reset_all_settings_tv);
        // channelLabel, channelText and bandwidthText hold the help, privacy policy and
        // send-feedback items.
        this.channelLabel = (TextView) view.findViewById(R.id.gensetting_help_tv);
        this.channelText = (TextView) view.findViewById(R.id.gensetting_privacypolicy_tv);
        this.bandwidthText = (TextView) view.findViewById(R.id.gensetting_sendfeedback_tv);
        this.airdataTokenButton = (TextView) view.findViewById(R.id.gensetting_hd_token_clickhere_tv);
        this.eulaButton = (TextView) view.findViewById(R.id.gensetting_eula_tv);
        this.exitText = (TextView) view.findViewById(R.id.gensetting_exit_tv);
        // findMyAircraftButton, lbStatusText and batteryLabel hold the find-my-aircraft, license
        // check and delete-account items.
        this.findMyAircraftButton = (TextView) view.findViewById(R.id.gensetting_findmyaircraft_tv);
        this.lbStatusText = (TextView) view.findViewById(R.id.gensetting_license_check_tv);
        this.batteryLabel = (TextView) view.findViewById(R.id.gensetting_delete_account_tv);
        // Upload logs item and its divider.
        this.gpsLabel = (TextView) view.findViewById(R.id.gensetting_uploadlogs_tv);
        this.ledIcon = (ImageView) view.findViewById(R.id.gensetting_uploadlogs_div);
        // lbStatusIcon is the divider of the reset camera settings item.
        this.lbStatusIcon = (ImageView) view.findViewById(R.id.gensetting_reset_camera_setting_divider);
        // Lens calibration divider and item.
        this.calibLensDivider = (ImageView) view.findViewById(R.id.gensetting_caliblens_divider);
        this.calibLensText = (TextView) view.findViewById(R.id.gensetting_caliblens_tv);
        // Flight controller limits: go-home height and max altitude inputs, each with a unit label
        // and a range hint.
        this.goHomeAltitudeInput = (EditText) view.findViewById(R.id.flyc_fs_height);
        this.maxAltitudeInput = (EditText) view.findViewById(R.id.flyc_fs_maxalt);
        this.calibrateText = (TextView) view.findViewById(R.id.gensetting_calibrate_tv);
        this.flycHeightUnitText = (TextView) view.findViewById(R.id.flyc_height_unit_tv);
        this.goHomeRangeHint = (TextView) view.findViewById(R.id.flyc_fs_height_range);
        this.altitudeUnitLabel2 = (TextView) view.findViewById(R.id.flyc_maxalt_unit_tv);
        this.altitudeRangeLabel = (TextView) view.findViewById(R.id.flyc_fs_maxalt_range);
        // gssar input and its unit label.
        this.headerDetailText = (TextView) view.findViewById(R.id.gensetting_gssar_unit_tv);
        this.ledEdit = (EditText) view.findViewById(R.id.gensetting_gssar_et);
        // Map safe area row and divider.
        this.infoIcon = (ImageView) view.findViewById(R.id.gensetting_mapsafearea_div);
        this.mapSafeAreaLayout = (RelativeLayout) view.findViewById(R.id.gensetting_mapsafearea_ly);
        this.languageSpinner = (Spinner) view.findViewById(R.id.gensetting_language_sp);
        this.batteryVoltageSwitch = (Switch) view.findViewById(R.id.gensetting_batvoltage_sw);
        this.gpsCoordsSwitch = (Switch) view.findViewById(R.id.gensetting_gpscoords_sw);
        this.gpsFormatSpinner = (Spinner) view.findViewById(R.id.gensetting_gpsformat_sp);
        // focusAssistSwitch holds the VPS height switch.
        this.focusAssistSwitch = (Switch) view.findViewById(R.id.gensetting_vpsheight_sw);
        this.homeOrientationSwitch = (Switch) view.findViewById(R.id.gensetting_homeorientation_sw);
        // Camera portrait and camera full-HD rows are each bound as divider, row, switch.
        this.bitrateIcon = (ImageView) view.findViewById(R.id.gensetting_camera_portrait_divider);
        this.advancedRow = (RelativeLayout) view.findViewById(R.id.gensetting_camera_portrait_ly);
        this.lbInputSwitchView = (BetterSwitchView) view.findViewById(R.id.gensetting_camera_portrait_sw);
        this.gimbalIcon = (ImageView) view.findViewById(R.id.gensetting_camera_fullhd_divider);
        this.batteryLayout = (RelativeLayout) view.findViewById(R.id.gensetting_camera_fullhd_ly);
        this.hwDecodingSwitchView = (BetterSwitchView) view.findViewById(R.id.gensetting_camera_fullhd_sw);
        this.mapAutoZoomSwitch = (Switch) view.findViewById(R.id.gensetting_mapautozoom_sw);
        // Row and divider of the mc max-altitude setting.
        this.batteryIcon = (ImageView) view.findViewById(R.id.gensetting_mc_maxalt_divider);
        this.batteryRow = (RelativeLayout) view.findViewById(R.id.gensetting_mc_maxalt_ly);
        // Auto sync group: auto-sync divider, row and switch, token divider, row, test button and
        // input, and the manual sync divider and item.
        this.hdAutoSyncDivider = (ImageView) view.findViewById(R.id.gensetting_hd_autosync_div);
        this.compassLayout = (RelativeLayout) view.findViewById(R.id.gensetting_hd_autosync_ly);
        this.hdAutoSyncSwitch = (Switch) view.findViewById(R.id.gensetting_hd_autosync_switch);
        this.gpsIcon = (ImageView) view.findViewById(R.id.gensetting_hd_token_div);
        this.advancedLayout = (RelativeLayout) view.findViewById(R.id.gensetting_hd_token_ly);
        this.hdTokenTestButton = (TextView) view.findViewById(R.id.gensetting_hd_token_test_btn);
        this.hdTokenEdit = (EditText) view.findViewById(R.id.gensetting_hd_token_et);
        this.hdManualSyncDivider = (ImageView) view.findViewById(R.id.gensetting_hd_manualsync_div);
        this.hdManualSyncButton = (TextView) view.findViewById(R.id.gensetting_hd_manualsync_tv);
        // Flights logs row.
        this.logsFlightsLayout = (RelativeLayout) view.findViewById(R.id.gensetting_logsflights_ly);
        // Photo sync group: divider batteryIcon2, layout gpsLayout, and the spinner.
        this.batteryIcon2 = (ImageView) view.findViewById(R.id.gensetting_hd_photosync_div);
        this.gpsLayout = (LinearLayout) view.findViewById(R.id.gensetting_hd_photosync_ly);
        this.hdPhotoSyncSpinner = (Spinner) view.findViewById(R.id.gensetting_hd_photosync_sp);
        // Failsafe row and spinner for the action on RC signal loss.
        this.failsafeLayout = (LinearLayout) view.findViewById(R.id.gensetting_failsafe_ly);
        this.rcSignalLostSpinner = (Spinner) view.findViewById(R.id.gensetting_failsafe_sp);
        // Voice feedback switches. dataRateSwitch holds distance feedback and rcSignalSwitch holds
        // speed feedback.
        this.enableSpeechSwitch = (Switch) view.findViewById(R.id.gensetting_enablespeech_switch);
        this.altitudeFeedbackSwitch = (Switch) view.findViewById(R.id.gensetting_altitudefeedback_switch);
        this.dataRateSwitch = (Switch) view.findViewById(R.id.gensetting_distancefeedback_switch);
        this.rcSignalSwitch = (Switch) view.findViewById(R.id.gensetting_speedfeedback_switch);
        this.batteryFeedbackSwitch = (Switch) view.findViewById(R.id.gensetting_batteryfeedback_switch);
        // goHomeHeightEdit holds the voice frequency input and channelRangeEdit holds the feedback
        // frequency input.
        this.goHomeHeightEdit = (EditText) view.findViewById(R.id.gensetting_voicefreq_et);
        this.channelRangeEdit = (EditText) view.findViewById(R.id.gensetting_feedbackfreq_et);
        // Location accuracy input and its unit label.
        this.distanceUnitLabel = (TextView) view.findViewById(R.id.gensetting_locacc_unit_tv);
        this.locAccEdit = (EditText) view.findViewById(R.id.gensetting_locacc_et);
        // Warning thresholds: gimbalEdit holds the battery warning input and distanceEdit the GPS
        // warning input.
        this.gimbalEdit = (EditText) view.findViewById(R.id.gensetting_warn_battery_et);
        this.distanceEdit = (EditText) view.findViewById(R.id.gensetting_warn_gps_et);
        // C1/C2 key assignments, bound in C1-then-C2 pairs per mode: fpv, focus, pano, gs, orbit,
        // track, follow, long press. The field names do not follow the modes. For example,
        // fpvSourceSpinner holds C1 orbit and collisionSpinner holds C1 track.
        this.channelOneSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc1fpv_sp);
        this.bandwidthSpinner3 = (Spinner) view.findViewById(R.id.gensetting_keyc2fpv_sp);
        this.sensorSpinnerSix = (Spinner) view.findViewById(R.id.gensetting_keyc1focus_sp);
        this.sensorSpinnerSeven = (Spinner) view.findViewById(R.id.gensetting_keyc2focus_sp);
        this.sensorSpinnerEight = (Spinner) view.findViewById(R.id.gensetting_keyc1pano_sp);
        this.sensorSpinnerNine = (Spinner) view.findViewById(R.id.gensetting_keyc2pano_sp);
        this.channelThreeSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc1gs_sp);
        this.channelFourSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc2gs_sp);
        this.fpvSourceSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc1orbit_sp);
        this.keyC2OrbitSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc2orbit_sp);
        this.collisionSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc1track_sp);
        this.keyC2TrackSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc2track_sp);
        this.sensorSpinnerFour = (Spinner) view.findViewById(R.id.gensetting_keyc1follow_sp);
        this.sensorSpinnerFive = (Spinner) view.findViewById(R.id.gensetting_keyc2follow_sp);
        this.calibrationSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc1_longpress_sp);
        this.ledSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc2_longpress_sp);
        // LB preview quality group: layout obstacleLayout, divider goHomeIcon, spinner
        // bandwidthSpinner2.
        this.obstacleLayout = (LinearLayout) view.findViewById(R.id.gensetting_preview_quality_lb_ly);
        this.goHomeIcon = (ImageView) view.findViewById(R.id.gensetting_preview_quality_lb_divider);
        this.bandwidthSpinner2 = (Spinner) view.findViewById(R.id.gensetting_previewqual_lb_sp);
        // Transmission channel layout, divider, spinner and label.
        this.channelLayout = (LinearLayout) view.findViewById(R.id.gensetting_transmission_channel_ly);
        this.ocusyncIcon = (ImageView) view.findViewById(R.id.gensetting_transmission_channel_divider);
        this.transmissionChannelSpinner = (Spinner) view.findViewById(R.id.gensetting_transmission_channel_sp);
        this.transmissionChannelLabel = (TextView) view.findViewById(R.id.gensetting_transmission_channel_lbl);
        // OcuSync preview quality and image channel groups, each bound as layout, divider,
        // spinner.
        this.previewQualityOcusyncLayout = (LinearLayout) view.findViewById(R.id.gensetting_preview_quality_ocusync_ly);
        this.previewQualityOcusyncDivider = (ImageView) view.findViewById(R.id.gensetting_preview_quality_ocusync_divider);
        this.bandwidthSpinner = (Spinner) view.findViewById(R.id.gensetting_previewqual_ocusync_sp);
        this.ledLayout = (LinearLayout) view.findViewById(R.id.gensetting_image_channel_ocusync_ly);
        this.imageChannelOcusyncDivider = (ImageView) view.findViewById(R.id.gensetting_image_channel_ocusync_divider);
        this.channel24Spinner = (Spinner) view.findViewById(R.id.gensetting_image_channel_ocusync_sp);
        // Frequency band and bottom light groups, each bound as layout, divider, spinner. The
        // bottom light spinner is bandwidthSpinner4.
        this.freqBandLayout = (LinearLayout) view.findViewById(R.id.gensetting_freqband_ly);
        this.freqBandDivider = (ImageView) view.findViewById(R.id.gensetting_freqband_divider);
        this.frequencyBandSpinner = (Spinner) view.findViewById(R.id.gensetting_freqband_sp);
        this.bottomLightLayout = (LinearLayout) view.findViewById(R.id.gensetting_bottomlight_ly);
        this.bottomLightDivider = (ImageView) view.findViewById(R.id.gensetting_bottomlight_divider);
        this.bandwidthSpinner4 = (Spinner) view.findViewById(R.id.gensetting_bottomlight_sp);
        // LB2 source group, then primary and secondary video feed source groups, each bound as
        // layout, divider, spinner.
        this.advancedContainer = (LinearLayout) view.findViewById(R.id.gensetting_lb2_source_ly);
        this.batteryStatusIcon = (ImageView) view.findViewById(R.id.gensetting_lb2_source_divider);
        this.lbSourceSpinner = (Spinner) view.findViewById(R.id.gensetting_lb2_source_sp);
        this.fpsLayout = (LinearLayout) view.findViewById(R.id.gensetting_videofeedsource_primary_ly);
        this.fpsStatusIcon = (ImageView) view.findViewById(R.id.gensetting_videofeedsource_primary_divider);
        this.primarySourceSpinner = (Spinner) view.findViewById(R.id.gensetting_videofeedsource_primary_sp);
        this.bitrateLayout = (LinearLayout) view.findViewById(R.id.gensetting_videofeedsource_secondary_ly);
        this.batteryIcon3 = (ImageView) view.findViewById(R.id.gensetting_videofeedsource_secondary_divider);
        this.bitrateSpinner = (Spinner) view.findViewById(R.id.gensetting_videofeedsource_secondary_sp);
        // Double output triplet, then the second feed triplet whose switch is fpvOverlaySwitch.
        this.doubleOutputDivider = (ImageView) view.findViewById(R.id.gensetting_doubleoutput_divider);
        this.doubleOutputLayout = (RelativeLayout) view.findViewById(R.id.gensetting_doubleoutput_ly);
        this.doubleOutputSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_doubleoutput_sw);
        this.precisionLandingIcon = (ImageView) view.findViewById(R.id.gensetting_secondfeed_divider);
        this.precisionLandingRow = (RelativeLayout) view.findViewById(R.id.gensetting_secondfeed_ly);
        this.fpvOverlaySwitch = (Switch) view.findViewById(R.id.gensetting_secondfeed_sw);
        // Anti-flicker spinner, then the video standard spinner with its layout and divider.
        this.antiFlickerSpinner = (Spinner) view.findViewById(R.id.gensetting_antiflicker_sp);
        this.videoStandardSpinner = (Spinner) view.findViewById(R.id.gensetting_videostandard_sp);
        this.cameraVideoStandardLayout = (LinearLayout) view.findViewById(R.id.gensetting_camera_videostandard_ly);
        this.cameraVideoStandardDivider = (ImageView) view.findViewById(R.id.gensetting_camera_videostandard_divider);
        // Peak focus threshold group: spinner channelSpinner, layout hdmiLayout, divider
        // hdmiIconPrimary.
        this.channelSpinner = (Spinner) view.findViewById(R.id.gensetting_peakfocusthreshold_sp);
        this.hdmiLayout = (LinearLayout) view.findViewById(R.id.gensetting_peakfocusthreshold_ly);
        this.hdmiIconPrimary = (ImageView) view.findViewById(R.id.gensetting_peakfocusthreshold_divider);
        // 5D key direction spinners, bound in the order up, down, left, right, center.
        this.frequencyBandSpinnerSecondary = (Spinner) view.findViewById(R.id.gensetting_key5d_up_sp);
        this.key5dDownSpinner = (Spinner) view.findViewById(R.id.gensetting_key5d_down_sp);
        this.key5dLeftSpinner = (Spinner) view.findViewById(R.id.gensetting_key5d_left_sp);
        this.key5dRightSpinner = (Spinner) view.findViewById(R.id.gensetting_key5d_right_sp);
        this.key5dCenterSpinner = (Spinner) view.findViewById(R.id.gensetting_key5d_center_sp);
    }

}

package com.alnetra.visionplus;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.IBinder;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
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

import com.alnetra.visionplus.manager.SupportedLocales;
import com.alnetra.visionplus.util.FilteredArrayAdapter;
import com.alnetra.visionplus.view.BetterRadioGroupView;
import com.alnetra.visionplus.view.BetterSwitchView;
import compat.LocaleContextWrapper;

import dji.common.airlink.ChannelSelectionMode;
import dji.common.airlink.LightbridgeFrequencyBand;
import dji.common.airlink.OcuSyncFrequencyBand;
import dji.common.airlink.PhysicalSource;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.keysdk.AirLinkKey;
import dji.keysdk.KeyManager;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.airlink.OcuSyncLink;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightAssistant;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.remotecontroller.RemoteController;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;

/**
 * Settings dialog that fills its controls from the connected aircraft, camera, gimbal, remote
 * controller and video links. Values arrive asynchronously and are applied on the UI thread.
 */
public class GenSettingDialogFragment extends DialogFragment {

	public interface ChannelModeCallback {
		void onResult(DJIError error);
	}

	public interface DismissListener {
		void onDismiss(DialogFragment dialog);
	}

	private TextView distanceLabel;
	private ImageView simulatorIcon;
	private Timer refreshTimer;
	private RelativeLayout altitudeRow;
	private Spinner videoStandardSpinner;
	private TextView altitudeLabel;
	private Spinner antiFlickerSpinner;
	private ImageView apasIcon;
	private Spinner storageLocationSpinner;
	private Spinner aeryonStreamSpinner;
	private LinearLayout generalLayout;
	private Switch compassOnLcdSwitch;
	private Spinner videoCompressionSpinner;
	private ProgressBar aeryonAccountProgressBar;
	private ImageView geoFenceIcon;
	private DismissListener dismissListener;
	private EditText emailInput;
	private Spinner bandwidthSpinner;
	private ProgressBar aeryonStreamProgressBar;
	private Spinner vueBitrateSpinner;
	private Switch rcSignalSwitch;
	private Spinner gridLineSpinner;
	private Spinner gimbalModeSpinner;
	private RelativeLayout focusMethodRow;
	private Switch rcCalSwitch;
	private Switch ledSwitch;
	private Spinner mapEngineSpinner;
	private Spinner languageSpinner;
	private ImageView doubleOutputDivider;
	private Switch eliminateFlicker50Switch;
	private Spinner rtmpBitrateSpinner;
	private Switch aeBracketingSwitch;
	private ImageView connectIcon;
	private BetterSwitchView doubleOutputSwitch;
	private Switch advancedMcModeSwitch;
	private Switch touchpadSwitch;
	private RelativeLayout altitudeSection;
	private RelativeLayout doubleOutputLayout;
	private Spinner lbSourceSpinner;
	private Switch gimbalSyncSwitch;
	private EditText goHomeHeightEdit;
	private ImageView infoIcon;
	private Spinner channel24Spinner;
	private EditText goHomeAltitudeInput;
	private TextView bitrateLabel;
	private Switch glcSwitch;
	private BetterSwitchView geoFenceSwitch;
	private Switch gpsCoordsSwitch;
	private ImageView previewQualityOcusyncDivider;
	private ImageView gimbalLockDivider;
	private ImageView imageChannelOcusyncDivider;
	private Switch velocityVarySwitch;
	private RelativeLayout accessoryLayout;
	private RelativeLayout apasLayout;
	private RelativeLayout connectRow;
	private Switch autoChannelSwitch;
	private Switch showPathSwitch;
	private Spinner channel50Spinner;
	private BetterSwitchView radarAssistSwitch;
	private Switch mapAutoZoomSwitch;
	private ImageView apasDivider;
	private RelativeLayout precisionLandingRow;
	private ImageView hdManualSyncDivider;
	private TextView generalTab;
	private LinearLayout ledLayout;
	private ImageView cameraVideoStandardDivider;
	private RelativeLayout mapSafeAreaLayout;
	private EditText ledEdit;
	private Spinner gimbalSpinner;
	private RelativeLayout gpsLockLayout;
	private BetterSwitchView altitudeSwitchView;
	private TextView cameraTab;
	private LinearLayout cameraVideoStandardLayout;
	private ImageView altitudeIcon;
	private BetterSwitchView gimbalExtSwitch;
	private String savedText;
	private Spinner gpsFormatSpinner;
	private RelativeLayout distanceRow;
	private RelativeLayout batteryRow;
	private TextView advancedTab;
	private ImageView altitudeStatusIcon;
	private ImageView qualityIcon;
	private ImageView gpsIcon;
	private TextView loginButton;
	private TextView accountText;
	private RelativeLayout logsFlightsLayout;
	private BetterSwitchView frontLedsSwitch;
	private TextView distanceUnitLabel;
	private RelativeLayout compassLayout;
	private ImageView ledIcon;
	private RelativeLayout landingProtectionRow;
	private TextView goHomeButton;
	private ImageView cameraIcon;
	private RelativeLayout visionPositioningRow;
	private ImageView batteryIcon;
	private TextView titleText;
	private LinearLayout gpsLayout;
	private ImageView lightbridgeIcon;
	private BetterSwitchView dataSwitchView;
	private TextView hdTokenTestButton;
	private ImageView hdmiIcon;
	private BetterRadioGroupView optionRadioGroup;
	private ImageView linkIcon;
	private TextView hdManualSyncButton;
	private LinearLayout channelLayout;
	private RelativeLayout smartRthRow;
	private RelativeLayout failSafeRow;
	private TextView hdTokenButton;
	private Spinner rcSignalLostSpinner;
	private ImageView backIcon;
	private BetterSwitchView nightLedsSwitch;
	private ImageView precisionLandingIcon;
	private LinearLayout secondaryQualityLayout;
	private RelativeLayout ledsRow;
	private ImageView distanceIcon;
	private ImageView landingProtectionDivider;
	private ImageView visionPositioningDivider;
	private ImageView smartRthDivider;
	private RelativeLayout pitchExtensionRow;
	private TextView altitudeSettingsTitle;
	private ScrollView generalScrollView;
	private Spinner gimbalPitchSpeedSpinner;
	private BetterSwitchView landingProtectSwitchView;
	private Switch autoRecordSwitch;
	private Spinner goHomeAltitudeSpinner;
	private ScrollView mcSettingsScroll;
	private TextView linkSettingsTitle;
	private BetterSwitchView gimbalRecenterSwitch;
	private Switch batteryVoltageSwitch;
	private TextView geofenceDriftWarning;
	private ScrollView gimbalScroll;
	private LinearLayout hdmiLayout;
	private ImageView failSafeDivider;
	private BetterSwitchView gimbalLockSwitch;
	private Spinner hdPhotoSyncSpinner;
	private ScrollView advancedScroll;
	private ImageView ledsDivider;
	private LinearLayout linkLayout;
	private BetterSwitchView primaryProtocolSwitch;
	private FilteredArrayAdapter filteredAdapter;
	private ScrollView cameraSettingsScroll;
	private Spinner compassCalSpinner;
	private ImageView pitchExtensionDivider;
	private BetterSwitchView primaryVideoSourceToggle;
	private ImageView yawFollowDivider;
	private ImageView fillLightDivider;
	private LinearLayout altitudeLayout;
	private LinearLayout miscLayout;
	private BetterSwitchView precisionLandingSwitch;
	private LinearLayout advancedLayout;
	private LinearLayout previewQualityOcusyncLayout;
	private ImageView channelModeDivider;
	private ImageView frequencyBandDivider;
	private ImageView secondaryOutputDivider;
	private Spinner landingFillSpinner;
	private Spinner key5dLeftSpinner;
	private Spinner key5dCenterSpinner;
	private LinearLayout activeTrackLayout;
	private RelativeLayout yawFollowRow;
	private Spinner key5dRightSpinner;
	private ImageView videoStandardDivider;
	private LinearLayout cameraLayout;
	private ImageView antiFlickerDivider;
	private BetterSwitchView smartRthSwitch;
	private Spinner key5dDownSpinner;
	private LinearLayout gimbalLayout;
	private ImageView orientationDivider;
	private LinearLayout aircraftLayout;
	private ImageView hdLiveViewDivider;
	private Spinner previewQualityOcusyncSpinner;
	private Spinner channel50SpinnerSecondary;
	private Spinner returnToHomeObstacleAvoidanceSpinner;
	private ImageView storageLocationDivider;
	private RelativeLayout fillLightRow;
	private Spinner frequencyBandSpinnerSecondary;
	private ImageView compressionDivider;
	private LinearLayout remoteLayout;
	private LinearLayout videoLayout;
	private BetterSwitchView visionPositioningSwitch;
	private Spinner channelModeSpinner;
	private TextView summaryText;
	private ImageView autoLockGimbalDivider;
	private RelativeLayout channelModeRow;
	private BetterSwitchView yawFollowSwitch;
	private Spinner failSafeSpinner;
	private TextView captionText;
	private Spinner orientationSpinner;
	private ImageView aeryonDivider;
	private TextView hintText;
	private Spinner fillLightSpinner;
	private TextView headerText;
	private LinearLayout streamLayout;
	private BetterSwitchView hdLiveViewSwitch;
	private TextView footerText;
	private Spinner unitsSpinner;
	private TextView statusText;
	private ImageView languageDivider;
	private RelativeLayout frequencyBandRow;
	private EditText locAccEdit;
	private Spinner speedUnitSpinner;
	private TextView valueText;
	private Spinner streamQualitySpinner;
	private ImageView mapDivider;
	private EditText channelRangeEdit;
	private Spinner streamResolutionSpinner;
	private TextView detailText;
	private LinearLayout mapLayout;
	private BetterSwitchView autoLockGimbalSwitch;
	private EditText hdTokenEdit;
	private Spinner photoFormatSpinner;
	private ImageView unitsDivider;
	private ImageView gridDivider;
	private TextView noteText;
	private TextView infoText;
	private Spinner videoResolutionSpinner;
	private RelativeLayout secondaryOutputRow;
	private Spinner frequencyBandSpinner;
	private TextView descriptionText;
	private TextView messageText;
	private Spinner fpvModeSpinner;
	private ImageView streamDivider;
	private ImageView rtmpDivider;
	private TextView subtitleText;
	private EditText channelEdit;
	private Spinner mapTypeSpinner;
	private LinearLayout batteryLayout;
	private RelativeLayout hdLiveViewRow;
	private TextView versionText;
	private TextView unitText;
	private Spinner wifiChannelSpinner;
	private EditText rtmpUrlEdit;
	private LinearLayout aeryonLayout;
	private ImageView maxHeightDivider;
	private EditText maxDistanceEdit;
	private Spinner ocuSyncChannelSpinner;

	private int pendingModeIndex = 0;
	private int channelIndex = 0;
	private int dataRateIndex = 0;
	/**
	 * This stays null until a Wi-Fi channel fetch reports, and any channel lookup before then
	 * returns -1.
	 */
	private Integer[] channelOptions = null;
	private ImageView closeButton = null;
	private RadioGroup unitRadioGroup = null;

	/**
	 * The no-op callback is kept as a single instance so repeated refresh requests reuse it.
	 */
	private final OcuSyncLink.ChannelInterferenceCallback noopInterferenceCallback = interferences -> {};

	/**
	 * These static accessors let the callback and listener classes reach the fragment's private
	 * views and methods.
	 */
	static Spinner getChannel24Spinner(GenSettingDialogFragment fragment) {
		return fragment.channel24Spinner;
	}

	static void accessOnChannelSelected(GenSettingDialogFragment fragment, int index) {
		fragment.onChannelSelected(index);
	}

	private void onChannelsReceived(int countryCode, Integer[] countryChannels) {
		// A null channel list is logged as 0 channels.
		Log.d("GenSettingDialogFrag",
				String.format("received country mode: %d, # chans: %d", Integer.valueOf(countryCode),
				Integer.valueOf(countryChannels == null ? 0 : countryChannels.length)));
		// The list is stored even when it is null or the country code is -1, so indexOfWifiChannel
		// always reflects the latest fetch, including a failed one that leaves it answering -1.
		channelOptions = countryChannels;
		// The spinner is only rebuilt for a usable result. The callback may arrive off the main
		// thread, so the view update is posted to the UI thread, and it is skipped once the
		// fragment has no activity.
		if (getActivity() != null && countryCode != -1 && countryChannels != null) {
			getActivity().runOnUiThread(() -> showWifiChannels(countryChannels, countryCode));
		}
	}

	static BetterSwitchView getAltitudeSwitchView(GenSettingDialogFragment fragment) {
		return fragment.altitudeSwitchView;
	}

	static void accessUpdateVideoOutputViews(GenSettingDialogFragment fragment) {
		fragment.updateVideoOutputViews();
	}

	/**
	 * Each hardware query runs only for models that support it. Every result comes back
	 * asynchronously through a callback bound to this fragment, so no value is ready when this
	 * method returns.
	 */
	private void loadFlightSettings(final FlightController controller, final FilteredArrayAdapter fillLightAdapter, final FilteredArrayAdapter antiFlickerAdapter) {
		// One exception here stops every request issued after the point of failure. Requests
		// already sent still deliver their results through their callbacks.
		try {
			controller.getMaxFlightHeight(new SetKValueCallback(this));
			if (Litchi.isKnownModel()) {
				controller.getLEDsEnabledSettings(new LedStateCallback(this));
			}
			controller.getConnectionFailSafeBehavior(new FailSafeCallback(this));
			if (Litchi.isSupportedNonMiniAir2Model()) {
				controller.getSmartReturnToHomeEnabled(new SmartRthCallback(this));
			}
			Gimbal gimbal = Litchi.getGimbal();
			if (gimbal != null) {
				gimbal.getPitchRangeExtensionEnabled(new PitchRangeCallback(this));
				if (Litchi.isNotSparkOrMiniModel()) {
					gimbal.getYawSimultaneousFollowEnabled(new YawFollowCallback(this));
				}
			}

			FlightAssistant flightAssistant = controller.getFlightAssistant();

			// Obstacle avoidance, landing protection and precision landing are loaded only when
			// the controller has a flight assistant. The last two fetch the assistant again and
			// check it for null themselves.
			if (flightAssistant != null) {
				flightAssistant.getVisionAssistedPositioningEnabled(new VisionPositioningCallback(this));
				refreshObstacleAvoidance();
				loadLandingProtection();
				loadPrecisionLanding();
				if (Litchi.isPhantomOrMatrice600Model()) {
					flightAssistant.getDownwardFillLightMode(new FillLightModeCallback(this, fillLightAdapter));
				}
			}

			if (Litchi.getWiFiLink() != null) {
				Log.d("GenSettingDialogFrag", "asking wifi chans...");
				VisionTools.fetchAvailableChannels((countryCode, countryChannels) -> {
					GenSettingDialogFragment.this.onChannelsReceived(countryCode, countryChannels);
				});
			}

			final LightbridgeLink lbLink = Litchi.getLightbridgeLink();
			if (lbLink != null) {
				lbLink.getChannelSelectionMode(new ChannelSelectionCallback(this));
				loadLightbridgeFrequencyBand();
			}
			// These refreshes run whether or not a Lightbridge link exists.
			refreshFrequencyBand();
			refreshChannelRange();
			requestOcuSyncChannelRange();

			final RemoteController rc = Litchi.getRemoteController();
			if (rc != null && Litchi.supportsSecondaryVideoOutput()) {
				rc.getSecondaryVideoOutputEnabled(new SecondaryOutputCallback(this));
			}

			final Camera camera = Litchi.getCurrentCamera();

			if (camera != null) {
				// This separate catch keeps a NullPointerException from getVideoStandard from
				// skipping the remaining camera queries below.
				try {
					camera.getVideoStandard(new VideoStandardCallback(this));
				} catch (NullPointerException e) {
					Log.d("GenSettingDialogFrag", "npe while getting video file format");
				}

				camera.getAntiFlickerFrequency(new AntiFlickerCallback(this, antiFlickerAdapter));
				if (Litchi.isMavicProModel()) {
					camera.getOrientation(new OrientationCallback(this));
				}
				if (Litchi.isMavic2OrX7FamilyCamera()) {
					camera.getHDLiveViewEnabled(new HdLiveViewCallback(this));
				}
				if (Litchi.supportsStorageLocation()) {
					camera.getStorageLocation(new StorageLocationCallback(this));
				}
				if (Litchi.isX7FamilyCamera()) {
					camera.getVideoFileCompressionStandard(new CompressionStandardCallback(this));
				}
				if (Litchi.isNotMiniOrSparkModel()) {
					camera.getAutoLockGimbalEnabled(new AutoLockGimbalCallback(this));
				}
			}
		} catch (Exception e) {
			// The exception is printed only when VisionTools.isDisabled() returns true; otherwise
			// it is dropped without a trace.
			if (VisionTools.isDisabled())
				e.printStackTrace();
		}
	}

	static EditText getLocAccEdit(GenSettingDialogFragment fragment) {
		return fragment.locAccEdit;
	}

	static void accessOnBandwidthSelected(GenSettingDialogFragment fragment, int index) {
		fragment.onBandwidthSelected(index);
	}

	/**
	 * Settings are reloaded before the views are refreshed, so the views show the reloaded values.
	 */
	private void reloadSettings() {
		VisionPlusActivity.settings.reload();
		refreshSettingsViews();
	}

	static Spinner getRtmpBitrateSpinner(GenSettingDialogFragment fragment) {
		return fragment.rtmpBitrateSpinner;
	}

	static void accessUpdateLinkViews(GenSettingDialogFragment fragment) {
		fragment.updateLinkViews();
	}

	/**
	 * When the user is not logged in, no fetch is made and the spinner gets only the "none" entry.
	 */
	private void loadAeryonStreams() {
		if (getActivity() == null) {
			return;
		}
		if (!((VisionPlusActivity) getActivity()).aeryonClient.isLoggedIn()) {
			setAeryonStreams(new ArrayList<>());
			return;
		}
		// The progress bar is shown (0 is View.VISIBLE) and the spinner is hidden (8 is View.GONE)
		// while streams load. The response reverses this.
		aeryonStreamProgressBar.setVisibility(0);
		aeryonStreamSpinner.setVisibility(8);
		((VisionPlusActivity) getActivity()).aeryonClient.fetchStreams(new AeryonClient.StreamsListener() {
			@Override
			public void onStreamsReceived(ArrayList streams, String error) {
				if (GenSettingDialogFragment.this.getActivity() != null) {
					GenSettingDialogFragment.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GenSettingDialogFragment.getAeryonStreamProgressBar(GenSettingDialogFragment.this).setVisibility(8);
							GenSettingDialogFragment.getAeryonStreamSpinner(GenSettingDialogFragment.this).setVisibility(0);
							GenSettingDialogFragment.populateAeryonStreams(GenSettingDialogFragment.this, streams);
							// The error is shown after the list is populated, so the spinner still
							// gets whatever was received.
							if (error != null) {
								((VisionPlusActivity) GenSettingDialogFragment.this.getActivity())
										.showErrorMessage(GenSettingDialogFragment.this.getString(com.mibelio.litchifordji.R.string.aeryon_streams_list_failed_fmt,
										error));
							}
							// If the session ended during the fetch, the account views are
							// refreshed to match.
							if (!((VisionPlusActivity) GenSettingDialogFragment.this.getActivity()).aeryonClient.isLoggedIn()) {
								GenSettingDialogFragment.accessUpdateAeryonAccountViews(GenSettingDialogFragment.this);
							}
						}
					});
				}
			}
		});
	}

	static EditText getHdTokenEdit(GenSettingDialogFragment fragment) {
		return fragment.hdTokenEdit;
	}

	static void accessSetChannelSelectionMode(GenSettingDialogFragment fragment, ChannelSelectionMode mode, ChannelModeCallback callback) {
		fragment.setChannelSelectionMode(mode, callback);
	}

	private void setAeryonStreams(ArrayList streams) {
		ArrayList names = new ArrayList<>();
		// "None" always sits at index 0 and is the initial selection.
		names.add(getString(com.mibelio.litchifordji.R.string.none));
		Iterator iterator = streams.iterator();
		if (iterator.hasNext()) {
			android.support.v4.media.a_2.a(iterator.next());
			throw null;
		}
		ArrayAdapter adapter = new ArrayAdapter<>(getActivity(),
				com.mibelio.litchifordji.R.layout.custom_spinner_item, names);
		adapter.setDropDownViewResource(com.mibelio.litchifordji.R.layout.my_simple_spinner_dropdown_item);
		aeryonStreamSpinner.setAdapter(adapter);
		aeryonStreamSpinner.setSelection(0, false);
	}

	static Switch getShowPathSwitch(GenSettingDialogFragment fragment) {
		return fragment.showPathSwitch;
	}

	static void accessSetOcuSyncFrequencyBand(GenSettingDialogFragment fragment, OcuSyncFrequencyBand band, Consumer consumer) {
		fragment.setOcuSyncFrequencyBand(band, consumer);
	}

	static TextView getAccountText(GenSettingDialogFragment fragment) {
		return fragment.accountText;
	}

	static void accessSetVideoSources(GenSettingDialogFragment fragment, PhysicalSource source, PhysicalSource secondarySource) {
		fragment.setVideoSources(source, secondarySource);
	}

	static TextView getBitrateLabel(GenSettingDialogFragment fragment) {
		return fragment.bitrateLabel;
	}

	static void accessOnFrequencySelected(GenSettingDialogFragment fragment, int index) {
		fragment.onFrequencySelected(index);
	}

	private void loadLightbridgeFrequencyBand() {
		if (Litchi.supportsLightbridgeFrequencyBand()) {
			LightbridgeLink link = Litchi.getLightbridgeLink();
			if (link != null) {
				link.getFrequencyBand(new CommonCallbacks.CompletionCallbackWith() {
					private void applyFrequencyBand(LightbridgeFrequencyBand band) {
						// the spinner offers at most three bands
						int index = Math.min(2, band.value());
						// The index is also stored as the spinner tag so the current selection can
						// be compared later. For example, band value 0 gives index 0, while 3 or
						// higher gives index 2.
						GenSettingDialogFragment.getFrequencyBandSpinner(GenSettingDialogFragment.this).setTag(Integer.valueOf(index));
						GenSettingDialogFragment.getFrequencyBandSpinner(GenSettingDialogFragment.this).setSelection(index, false);
					}

					public void onFrequencyBandReceived(LightbridgeFrequencyBand band) {
						// isAdded is checked first so getActivity is not null when a late hardware
						// response arrives after the dialog has been detached.
						if (GenSettingDialogFragment.this.isAdded()) {
							GenSettingDialogFragment.this.getActivity().runOnUiThread(() -> applyFrequencyBand(band));
						}
					}

					@Override
					public void onFailure(DJIError error) {
						// A null error is logged with an empty description.
						Log.d("GenSettingDialogFrag",
								String.format("failed to get frequency band: %s", error == null ? "" : error.getDescription()));
					}

					@Override
					public void onSuccess(Object value) {
						// The callback is raw, so the result arrives as Object and must be cast. A
						// value of another type would throw ClassCastException.
						onFrequencyBandReceived((LightbridgeFrequencyBand) value);
					}
				});
			}
		}
	}

	static Spinner getAntiFlickerSpinner(GenSettingDialogFragment fragment) {
		return fragment.antiFlickerSpinner;
	}

	static void accessUpdateAeryonAccountViews(GenSettingDialogFragment fragment) {
		fragment.updateAeryonAccountViews();
	}

	private void loadLandingProtection() {
		if (Litchi.supportsLandingProtection()) {
			FlightAssistant assistant = Litchi.getFlightAssistant();
			if (assistant != null) {
				assistant.getLandingProtectionEnabled(new CommonCallbacks.CompletionCallbackWith() {
					private void applyEnabled(Boolean enabled) {
						GenSettingDialogFragment.getLandingProtectSwitchView(GenSettingDialogFragment.this).setCheckedSilently(enabled);
					}

					public void onEnabledReceived(Boolean enabled) {
						if (GenSettingDialogFragment.this.isAdded()) {
							GenSettingDialogFragment.this.getActivity().runOnUiThread(() -> applyEnabled(enabled));
						}
					}

					@Override
					public void onFailure(DJIError error) {
						Log.d("GenSettingDialogFrag",
								String.format("failed to getlandingprotec: %s", error == null ? "" : error.getDescription()));
					}

					@Override
					public void onSuccess(Object value) {
						onEnabledReceived((Boolean) value);
					}
				});
			}
		}
	}

	static BetterSwitchView getLandingProtectSwitchView(GenSettingDialogFragment fragment) {
		return fragment.landingProtectSwitchView;
	}

	static void accessUpdateChannelViews(GenSettingDialogFragment fragment) {
		fragment.updateChannelViews();
	}

	static Spinner getChannel50Spinner(GenSettingDialogFragment fragment) {
		return fragment.channel50Spinner;
	}

	static void accessUpdateStreamViews(GenSettingDialogFragment fragment) {
		fragment.updateStreamViews();
	}

	static BetterSwitchView getGimbalExtSwitch(GenSettingDialogFragment fragment) {
		return fragment.gimbalExtSwitch;
	}

	static void accessUpdateCameraViews(GenSettingDialogFragment fragment) {
		fragment.updateCameraViews();
	}

	static Timer getRefreshTimer(GenSettingDialogFragment fragment) {
		return fragment.refreshTimer;
	}

	static int getChannelIndex(GenSettingDialogFragment fragment) {
		return fragment.channelIndex;
	}

	private void setExtVideoInputPortEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
		LightbridgeLink link = Litchi.getLightbridgeLink();
		if (link != null) {
			// This reads the value KeyManager already holds for the port. It is null when nothing
			// is known yet, and in that case the set call is always sent.
			Boolean value = (Boolean) KeyManager.getInstance()
					.getValue(AirLinkKey.createLightbridgeLinkKey(AirLinkKey.IS_EXT_VIDEO_INPUT_PORT_ENABLED));
			// nothing to change when the port is already in the requested state
			if (value != null && value.booleanValue() == enabled) {
				// Calling back with a null error reports success without touching the link.
				callback.onResult(null);
				return;
			}
			// The requested state is captured so the completion handler knows what was asked for.
			link.setEXTVideoInputPortEnabled(enabled, error -> onExtVideoInputPortSet(callback, enabled, error));
		}
	}

	private void loadPrecisionLanding() {
		if (Litchi.supportsPrecisionLanding()) {
			FlightAssistant assistant = Litchi.getFlightAssistant();
			if (assistant != null) {
				assistant.getPrecisionLandingEnabled(new CommonCallbacks.CompletionCallbackWith() {
					private void applyEnabled(Boolean enabled) {
						GenSettingDialogFragment.getPrecisionLandingSwitch(GenSettingDialogFragment.this).setCheckedSilently(enabled);
					}

					public void onEnabledReceived(Boolean enabled) {
						if (GenSettingDialogFragment.this.isAdded()) {
							GenSettingDialogFragment.this.getActivity().runOnUiThread(() -> applyEnabled(enabled));
						}
					}

					@Override
					public void onFailure(DJIError error) {
						Log.d("GenSettingDialogFrag",
								String.format("failed to getPrecisionLandingEnabled: %s",
								error == null ? "" : error.getDescription()));
					}

					@Override
					public void onSuccess(Object value) {
						onEnabledReceived((Boolean) value);
					}
				});
			}
		}
	}

	static int getDataRateIndex(GenSettingDialogFragment fragment) {
		return fragment.dataRateIndex;
	}

	/**
	 * Lookup falls back in three steps. The full locale is tried first, then its language alone
	 * (for example pt_BR becomes pt), then English. It returns -1 only if English is also absent
	 * from SupportedLocales.locales.
	 */
	private int getCurrentLanguageIndex() {
		Locale locale = LocaleContextWrapper.getLocale(getResources().getConfiguration());
		Log.d("GenSettingDialogFrag", "currLocale = " + locale.toString());
		int indexOf = SupportedLocales.locales.indexOf(locale);
		if (indexOf == -1) {
			indexOf = SupportedLocales.locales.indexOf(new Locale(locale.getLanguage()));
		}
		if (indexOf == -1) {
			return SupportedLocales.locales.indexOf(new Locale("en"));
		}
		return indexOf;
	}

	static int getPendingModeIndex(GenSettingDialogFragment fragment) {
		return fragment.pendingModeIndex;
	}

	/**
	 * Channels are compared with equals rather than ==, because == on Integer objects compares
	 * references and is only reliable for small cached values (-128 to 127), so a channel such as
	 * 149 could fail to match. Returns -1 both when no channel list has arrived yet and when the
	 * channel is not in it.
	 */
	private int indexOfWifiChannel(Integer channel) {
		if (channelOptions != null) {
			int i = 0;
			while (true) {
				Integer[] channels = channelOptions;
				if (i >= channels.length) {
					return -1;
				}
				if (channels[i].equals(channel)) {
					return i;
				}
				i++;
			}
		}
		return -1;
	}

	/**
	 * The interference results are discarded here. The request is made for its side effect of
	 * refreshing the valid OcuSync channel range.
	 */
	private void requestOcuSyncChannelRange() {
		Log.d("GenSettingDialogFrag", "askForRefreshOfOcusyncValidChanRange");
		requestChannelInterference(noopInterferenceCallback);
	}

	static Spinner getHdPhotoSyncSpinner(GenSettingDialogFragment fragment) {
		return fragment.hdPhotoSyncSpinner;
	}

	/**
	 * HIDE_NOT_ALWAYS (2) is passed. When no view has focus, a null window token is passed
	 * instead.
	 */
	private void hideKeyboard() {
		Activity activity = getActivity();
		IBinder binder = null;
		InputMethodManager systemService;
		if (activity != null) {
			systemService = (InputMethodManager) getActivity().getSystemService("input_method");
		} else {
			systemService = null;
		}
		if (systemService != null) {
			systemService.hideSoftInputFromWindow(getActivity().getCurrentFocus() != null
					? getActivity().getCurrentFocus().getWindowToken() : binder, 2);
		}
	}

}

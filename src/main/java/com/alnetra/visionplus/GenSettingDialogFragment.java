/*
 * Presents a tabbed settings dialog whose controls edit app preferences held in
 * VisionPlusActivity.settings as well as live aircraft, camera, gimbal and radio-link settings
 * reached through Litchi and the DJI SDK. onCreateView inflates the layout and bindViews stores
 * its views in fields. Each onStart then runs initializeControls, which fills adapters and shows
 * current values, and after it bindListeners, which attaches the handlers. Aircraft values are
 * read on a background thread by loadFlightSettings, and SDK callbacks post their results back
 * through runOnUiThread. Many spinners keep their last applied value in their view tag or in an
 * int field, and their listeners send a change only when the new position differs from it; static
 * accessors hand private fields and helpers to callback objects.
 */
package com.alnetra.visionplus;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import androidx.appcompat.app.AppCompatDialog;
import androidx.core.util.Consumer;

import com.alnetra.visionplus.LicenseChecker;
import com.alnetra.visionplus.manager.ConnectionManager;
import com.alnetra.visionplus.manager.SupportedLocales;
import com.alnetra.visionplus.manager.UploadManager;
import com.alnetra.visionplus.util.ConnectivityHelper;
import com.alnetra.visionplus.util.FilteredArrayAdapter;
import com.alnetra.visionplus.util.LocaleArrayAdapter;
import com.alnetra.visionplus.view.BetterRadioGroupView;
import com.alnetra.visionplus.view.BetterSwitchView;
import com.mibelio.litchifordji.R;
import locale.LocaleContextWrapper;
import kotlin.Unit;

import dji.common.airlink.ChannelSelectionMode;
import dji.common.airlink.LightbridgeDataRate;
import dji.common.airlink.LightbridgeFrequencyBand;
import dji.common.airlink.OcuSyncBandwidth;
import dji.common.airlink.OcuSyncFrequencyBand;
import dji.common.airlink.PhysicalSource;
import dji.common.airlink.WiFiSelectionMode;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.flightcontroller.flightassistant.FillLightMode;
import dji.common.flightcontroller.flightassistant.ObstacleActionMode;
import dji.common.gimbal.GimbalMode;
import dji.common.util.CommonCallbacks;
import dji.keysdk.AirLinkKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.midware.data.model.P3.DataOsdGetPushHome;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.airlink.OcuSyncLink;
import dji.sdk.airlink.WiFiLink;
import dji.sdk.camera.Camera;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.flightcontroller.FlightAssistant;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;
import dji.sdk.remotecontroller.RemoteController;
import dji.sdk.sdkmanager.DJISDKManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Lifecycle order matters here: the view fields are null until onCreateView has run bindViews.
 * Because onStart repeats initializeControls and bindListeners, every start refills the controls
 * from the current settings and sets the handlers again. Most handlers cast getActivity() to
 * VisionPlusActivity, so the fragment has to be hosted by that activity.
 */
public class GenSettingDialogFragment extends DialogFragment {

	/**
	 * Receives the fragment when dismiss() runs, before the dialog is dismissed and the back stack
	 * is popped; it is registered through setDismissListener.
	 */
	public interface DismissListener {
		void onDismiss(DialogFragment dialog);
	}

	private TextView cameraTabButton;
	private ImageView simulatorIcon;
	/**
	 * Debounce timer for the hd token field. The TextWatcher in bindListeners cancels and replaces
	 * it on every edit, so at most one delayed save is pending at a time; it is null when none is
	 * scheduled.
	 */
	private Timer refreshTimer;
	private RelativeLayout aeryonTokenLayout;
	private Spinner videoStandardSpinner;
	private TextView formatInternalStorageButton;
	private Spinner antiFlickerSpinner;
	private ImageView apasIcon;
	private Spinner storageLocationSpinner;
	private Spinner aeryonStreamSpinner;
	private LinearLayout generalLayout;
	private Switch compassOnLcdSwitch;
	private Spinner videoCompressionSpinner;
	private ProgressBar aeryonAccountProgressBar;
	private ImageView geoFenceIcon;
	/**
	 * Single listener slot: setDismissListener overwrites any earlier value, and dismiss() skips
	 * the call when it is null.
	 */
	private DismissListener dismissListener;
	private EditText aeryonTokenInput;
	private Spinner bandwidthSpinner;
	private ProgressBar aeryonStreamProgressBar;
	private Spinner vueBitrateSpinner;
	private Switch speedFeedbackSwitch;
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
	private ImageView gimbalSyncDivider;
	private BetterSwitchView doubleOutputSwitch;
	private Switch advancedMcModeSwitch;
	private Switch touchpadSwitch;
	private RelativeLayout gimbalExtLayout;
	private RelativeLayout doubleOutputLayout;
	private Spinner lbSourceSpinner;
	private BetterSwitchView gimbalSyncSwitch;
	private EditText voiceFreqEdit;
	private ImageView mapSafeAreaDivider;
	private Spinner channel24Spinner;
	private EditText goHomeAltitudeInput;
	private TextView voiceTabButton;
	private Switch glcSwitch;
	private BetterSwitchView geoFenceSwitch;
	private Switch gpsCoordsSwitch;
	private ImageView previewQualityOcusyncDivider;
	private ImageView gimbalLockDivider;
	private ImageView imageChannelOcusyncDivider;
	private Switch velocityVarySwitch;
	private RelativeLayout accessoryLayout;
	private RelativeLayout apasLayout;
	private RelativeLayout gimbalSyncLayout;
	private Switch flightLogsSwitch;
	private Switch showPathSwitch;
	private Spinner channel50Spinner;
	private BetterSwitchView radarAssistSwitch;
	private Switch mapAutoZoomSwitch;
	private ImageView apasDivider;
	private RelativeLayout secondFeedLayout;
	private ImageView hdManualSyncDivider;
	private TextView generalTab;
	private LinearLayout imageChannelOcusyncLayout;
	private ImageView cameraVideoStandardDivider;
	private RelativeLayout mapSafeAreaLayout;
	private EditText safeAreaEdit;
	private Spinner gimbalSpinner;
	private RelativeLayout gpsLockLayout;
	private BetterSwitchView gimbalLockSwitch;
	private TextView cameraTab;
	private LinearLayout cameraVideoStandardLayout;
	private ImageView aeryonStreamDivider;
	private BetterSwitchView gimbalExtSwitch;
	private String savedText;
	private Spinner gpsFormatSpinner;
	private RelativeLayout gimbalLockLayout;
	private RelativeLayout mcMaxAltitudeLayout;
	private TextView keysTabButton;
	private ImageView gimbalExtDivider;
	private ImageView videoCompressionDivider;
	private ImageView hdTokenDivider;
	private TextView loginButton;
	private TextView accountText;
	private RelativeLayout logsFlightsLayout;
	private BetterSwitchView frontLedsSwitch;
	private TextView locAccUnitText;
	private RelativeLayout hdAutoSyncLayout;
	private ImageView uploadLogsDivider;
	private RelativeLayout landingProtectionRow;
	private TextView goHomeButton;
	private ImageView cameraIcon;
	private RelativeLayout visionPositioningRow;
	private ImageView mcMaxAltitudeDivider;
	private TextView titleText;
	private LinearLayout gpsLayout;
	private ImageView lightbridgeIcon;
	private BetterSwitchView dataSwitchView;
	private TextView hdTokenTestButton;
	private ImageView hdmiIcon;
	private BetterRadioGroupView optionRadioGroup;
	private ImageView linkIcon;
	private TextView hdManualSyncButton;
	private LinearLayout transmissionChannelLayout;
	private RelativeLayout smartRthRow;
	private RelativeLayout failSafeRow;
	private TextView hdTokenButton;
	private Spinner rcSignalLostSpinner;
	private ImageView storageLocationDivider;
	private BetterSwitchView nightLedsSwitch;
	private ImageView secondFeedDivider;
	private LinearLayout secondaryQualityLayout;
	private RelativeLayout ledsRow;
	private ImageView distanceIcon;
	private ImageView landingProtectionDivider;
	private ImageView visionPositioningDivider;
	private RelativeLayout pitchExtensionRow;
	private TextView altitudeSettingsTitle;
	private ScrollView generalScrollView;
	private Spinner gimbalPitchSpeedSpinner;
	private BetterSwitchView landingProtectSwitch;
	private Switch autoRecordSwitch;
	private Spinner goHomeAltitudeSpinner;
	private ScrollView mcSettingsScroll;
	private TextView linkSettingsTitle;
	private BetterSwitchView gimbalRecenterSwitch;
	private Switch batteryVoltageSwitch;
	private TextView geofenceDriftWarning;
	private ScrollView voiceScroll;
	private LinearLayout peakFocusThresholdLayout;
	private ImageView failSafeDivider;
	private Spinner hdPhotoSyncSpinner;
	private ScrollView keysScroll;
	private ImageView ledsDivider;
	private LinearLayout storageLocationLayout;
	private BetterSwitchView primaryProtocolSwitch;
	private FilteredArrayAdapter filteredAdapter;
	private ScrollView cameraSettingsScroll;
	private Spinner compassCalSpinner;
	private ImageView pitchExtensionDivider;
	private BetterSwitchView primaryVideoSourceToggle;
	private ImageView yawFollowDivider;
	private ImageView fillLightDivider;
	private LinearLayout aeryonStreamLayout;
	private LinearLayout miscLayout;
	private RelativeLayout hdTokenLayout;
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
	private RelativeLayout frontLedsLayout;
	private ImageView antiFlickerDivider;
	private Spinner key5dDownSpinner;
	private LinearLayout gimbalLayout;
	private ImageView orientationDivider;
	private LinearLayout aircraftLayout;
	private ImageView hdLiveViewDivider;
	private Spinner previewQualityOcusyncSpinner;
	private Spinner channel50SpinnerSecondary;
	private Spinner returnToHomeObstacleAvoidanceSpinner;
	private RelativeLayout fillLightRow;
	private Spinner key5dUpSpinner;
	private ImageView compressionDivider;
	private LinearLayout remoteLayout;
	private LinearLayout videoLayout;
	private BetterSwitchView visionPositioningSwitch;
	private Spinner bandwidthSpinner2;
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
	private EditText feedbackFreqEdit;
	private Spinner streamResolutionSpinner;
	private TextView detailText;
	private LinearLayout mapLayout;
	private BetterSwitchView autoLockGimbalSwitch;
	private EditText hdTokenEdit;
	/**
	 * Kept so that bindListeners can remove the watcher it added on an earlier onStart before
	 * adding a new one, since addTextChangedListener adds a watcher rather than replacing the
	 * previous one.
	 */
	private TextWatcher hdTokenWatcher;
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
	private RelativeLayout cameraFullHdLayout;
	private RelativeLayout hdLiveViewRow;
	private TextView versionText;
	private TextView unitText;
	private Spinner wifiChannelSpinner;
	private EditText rtmpUrlEdit;
	private LinearLayout aeryonLayout;
	private ImageView maxHeightDivider;
	private EditText maxDistanceEdit;
	private Spinner ocuSyncChannelSpinner;

	/**
	 * Position last requested on rcSignalLostSpinner. Because it starts at 0, a first selection
	 * event for position 0 sends nothing to the flight controller.
	 */
	private int pendingModeIndex = 0;
	/**
	 * Position last requested on lbSourceSpinner. It is stored before the port and bandwidth
	 * requests go out, and a later selection equal to it is ignored.
	 */
	private int channelIndex = 0;
	/**
	 * Position last requested on bandwidthSpinner2. The Lightbridge data rate listener compares
	 * against it instead of a tag, and it is written before the request is sent.
	 */
	private int dataRateIndex = 0;
	/**
	 * WiFi channel numbers from the last onChannelsReceived call, in spinner order without the
	 * leading auto entry. It is overwritten even by a null array or a -1 country code.
	 * indexOfWifiChannel and the transmission channel listener read it.
	 */
	private Integer[] channelOptions = null;
	private ImageView closeButton = null;
	private RadioGroup unitRadioGroup = null;

	/**
	 * Empty interference handler that requestOcuSyncChannelRange registers on the OcuSync link;
	 * dismiss() replaces it with null.
	 */
	private final OcuSyncLink.ChannelInterferenceCallback noopInterferenceCallback = interferences -> {};

	/**
	 * One of many static accessors that let anonymous callbacks reach private fields. The
	 * channel24Spinner listener uses this one to read the text of the chosen item.
	 */
	static Spinner getChannel24Spinner(GenSettingDialogFragment fragment) {
		return fragment.channel24Spinner;
	}

	/**
	 * Called from the VisionTools.fetchAvailableChannels callback in loadFlightSettings. The array
	 * is stored first, even when it is null, so indexOfWifiChannel always works on the newest
	 * list. The spinner is rebuilt only when an activity exists, the country code is not -1 and
	 * the array is present. The rebuild touches views, so it goes through runOnUiThread; the
	 * country code is passed on as the index that picks the domain label.
	 */
	private void onChannelsReceived(int countryCode, Integer[] countryChannels) {
		Log.d("GenSettingDialogFrag",
				String.format("received country mode: %d, # chans: %d", Integer.valueOf(countryCode),
				Integer.valueOf(countryChannels == null ? 0 : countryChannels.length)));
		channelOptions = countryChannels;
		if (getActivity() != null && countryCode != -1 && countryChannels != null) {
			getActivity().runOnUiThread(() -> populateChannelSpinner(countryChannels, countryCode));
		}
	}

	/**
	 * Returns gimbalLockSwitch.
	 */
	static BetterSwitchView getAltitudeSwitchView(GenSettingDialogFragment fragment) {
		return fragment.gimbalLockSwitch;
	}

	/**
	 * Lets callers outside the fragment re-sync the primary and secondary video source spinners
	 * through refreshVideoSources.
	 */
	static void accessUpdateVideoOutputViews(GenSettingDialogFragment fragment) {
		fragment.refreshVideoSources();
	}

	/**
	 * Runs on the worker thread started at the end of initializeControls and only issues read
	 * requests. Each result comes back through a callback object built with this fragment. Model
	 * checks on Litchi decide which reads are sent. The two filtered adapters are passed to the
	 * fill-light and anti-flicker callbacks because initializeControls sets no selection on those
	 * spinners.
	 */
	private void loadFlightSettings(final FlightController controller, final FilteredArrayAdapter fillLightAdapter, final FilteredArrayAdapter antiFlickerAdapter) {
		// One try block covers the whole sequence, so an exception from any read skips every read
		// that follows it; the stack trace is printed only in debug builds.
		try {
			controller.getMaxFlightHeight(new SetKValueCallback(this));
			// The LED state is read only for models that Litchi.isKnownModel accepts, the same
			// test updateVisibility uses to show the front LEDs row.
			if (Litchi.isKnownModel()) {
				controller.getLEDsEnabledSettings(new LedStateCallback(this));
			}
			controller.getConnectionFailSafeBehavior(new FailSafeCallback(this));
			// This uses the same model test as the smart return-to-home row in updateVisibility,
			// so the switch is filled only when it is shown.
			if (Litchi.isSupportedNonMiniAir2Model()) {
				controller.getSmartReturnToHomeEnabled(new SmartRthCallback(this));
			}
			// Gimbal reads are skipped when there is no gimbal. Yaw follow has a further model
			// test, the same one that shows the gimbal sync row.
			Gimbal gimbal = Litchi.getGimbal();
			if (gimbal != null) {
				gimbal.getPitchRangeExtensionEnabled(new PitchRangeCallback(this));
				if (Litchi.isNotSparkOrMiniModel()) {
					gimbal.getYawSimultaneousFollowEnabled(new YawFollowCallback(this));
				}
			}

			FlightAssistant flightAssistant = controller.getFlightAssistant();

			// refreshObstacleAvoidance, loadLandingProtection and loadPrecisionLanding each fetch
			// the assistant again from Litchi and apply their own model checks. They are reached
			// here only when this controller has an assistant.
			if (flightAssistant != null) {
				flightAssistant.getVisionAssistedPositioningEnabled(new VisionPositioningCallback(this));
				refreshObstacleAvoidance();
				loadLandingProtection();
				loadPrecisionLanding();
				// The fill-light read uses the same model test as the bottom light row in
				// updateVisibility.
				if (Litchi.isPhantomOrMatrice600Model()) {
					flightAssistant.getDownwardFillLightMode(new FillLightModeCallback(this, fillLightAdapter));
				}
			}

			// WiFi channel lists depend on a country code. They are fetched asynchronously and
			// handed to onChannelsReceived, which stores them and rebuilds the transmission
			// channel spinner.
			if (Litchi.getWiFiLink() != null) {
				Log.d("GenSettingDialogFrag", "asking wifi chans...");
				VisionTools.fetchAvailableChannels((countryCode, countryChannels) -> {
					GenSettingDialogFragment.this.onChannelsReceived(countryCode, countryChannels);
				});
			}

			final LightbridgeLink lbLink = Litchi.getLightbridgeLink();
			// Lightbridge reads cover the channel selection mode, then the frequency band.
			// loadLightbridgeFrequencyBand makes its read only when the model supports it.
			if (lbLink != null) {
				lbLink.getChannelSelectionMode(new ChannelSelectionCallback(this));
				loadLightbridgeFrequencyBand();
			}
			// These three calls need no link check here. refreshFrequencyBand and
			// refreshChannelRange return at once without an OcuSync link, and
			// requestOcuSyncChannelRange then does nothing. The first two read values the activity
			// has cached, not the aircraft.
			refreshFrequencyBand();
			refreshChannelRange();
			requestOcuSyncChannelRange();

			final RemoteController rc = Litchi.getRemoteController();
			// The secondary video output state is read only when the remote controller exists and
			// Litchi reports support for that output.
			if (rc != null && Litchi.supportsSecondaryVideoOutput()) {
				rc.getSecondaryVideoOutputEnabled(new SecondaryOutputCallback(this));
			}

			// Camera reads follow. Each optional one is gated by a camera or model test on Litchi.
			final Camera camera = Litchi.getCurrentCamera();

			if (camera != null) {
				// Only this read is wrapped for NullPointerException, so a failure here still lets
				// the anti-flicker read and the later camera reads run.
				try {
					camera.getVideoStandard(new VideoStandardCallback(this));
				} catch (NullPointerException e) {
					Log.d("GenSettingDialogFrag", "npe while getting video file format");
				}

				camera.getAntiFlickerFrequency(new AntiFlickerCallback(this, antiFlickerAdapter));
				// For orientation, HD live view, compression and auto lock gimbal, the model test
				// is the same one updateVisibility uses to show the matching row.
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
			// The exception is printed only when VisionTools.isDebugBuild() returns true; otherwise
			// it is dropped without a trace.
			if (VisionTools.isDebugBuild())
				e.printStackTrace();
		}
	}

	static EditText getLocAccEdit(GenSettingDialogFragment fragment) {
		return fragment.locAccEdit;
	}

	/**
	 * Reloads preferences into VisionPlusActivity.settings and refills every control from them.
	 * Listeners are not attached here, so they must already have been bound by onStart.
	 */
	private void reloadSettings() {
		VisionPlusActivity.settings.loadPreferences();
		initializeControls();
	}

	static Spinner getRtmpBitrateSpinner(GenSettingDialogFragment fragment) {
		return fragment.rtmpBitrateSpinner;
	}

	/**
	 * Lets other classes refill the OcuSync channel list through refreshChannelRange.
	 */
	static void accessUpdateLinkViews(GenSettingDialogFragment fragment) {
		fragment.refreshChannelRange();
	}

	/**
	 * Fills aeryonStreamSpinner. Without a device serial the spinner gets only the 'none' entry
	 * and no request is made. Otherwise the progress bar is shown (visibility 0, View.VISIBLE) and
	 * the spinner hidden (8, View.GONE) while the session list is requested.
	 */
	private void loadAeryonStreams() {
		if (getActivity() == null) {
			return;
		}
		if (!((VisionPlusActivity) getActivity()).aeryonClient.hasDeviceSerial()) {
			setAeryonStreams(new ArrayList<>());
			return;
		}
		aeryonStreamProgressBar.setVisibility(0);
		aeryonStreamSpinner.setVisibility(8);
		((VisionPlusActivity) getActivity()).aeryonClient.requestSession(new AeryonClient.SessionListCallback() {
			// The result can arrive off the UI thread, so view changes are posted with
			// runOnUiThread, and only while the fragment still has an activity.
			@Override
			public void onResult(ArrayList streams, String error) {
				if (GenSettingDialogFragment.this.getActivity() != null) {
					GenSettingDialogFragment.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GenSettingDialogFragment.getAeryonStreamProgressBar(GenSettingDialogFragment.this).setVisibility(8);
							GenSettingDialogFragment.getAeryonStreamSpinner(GenSettingDialogFragment.this).setVisibility(0);
							// The returned list is applied before any error is reported, and the
							// progress bar is swapped back for the spinner in every case.
							GenSettingDialogFragment.callPopulateStreamSpinner(GenSettingDialogFragment.this, streams);
							if (error != null) {
								((VisionPlusActivity) GenSettingDialogFragment.this.getActivity())
										.showErrorMessage(GenSettingDialogFragment.this.getString(com.mibelio.litchifordji.R.string.aeryon_streams_list_failed_fmt,
										error));
							}
							// If the serial was cleared during the request, the account row is
							// redrawn in its logged-out form.
							if (!((VisionPlusActivity) GenSettingDialogFragment.this.getActivity()).aeryonClient.hasDeviceSerial()) {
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

	/**
	 * Forwards an OcuSync channel selection mode with its callback to setChannelSelection.
	 */
	static void accessSetChannelSelectionMode(GenSettingDialogFragment fragment, ChannelSelectionMode mode, ErrorCallback callback) {
		fragment.setChannelSelection(mode, callback);
	}

	/**
	 * Builds the spinner entries. Position 0 is the 'none' string, and stream i follows at
	 * position i + 1. For example, streams [A, B] give ['none', A, B], and the aeryonStreamSpinner
	 * listener maps position 2 back to index 1 of the client's session list. The selection is
	 * reset to 'none' without animation.
	 */
	private void setAeryonStreams(ArrayList streams) {
		ArrayList names = new ArrayList<>();
		names.add(getString(com.mibelio.litchifordji.R.string.none));
		Iterator iterator = streams.iterator();
		while (iterator.hasNext()) {
			names.add(((AeryonClient.Stream) iterator.next()).name);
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

	/**
	 * Forwards to the two-argument setFrequencyBand, which writes the band to the OcuSync link.
	 */
	static void accessSetOcuSyncFrequencyBand(GenSettingDialogFragment fragment, OcuSyncFrequencyBand band, Consumer consumer) {
		fragment.setFrequencyBand(band, consumer);
	}

	static TextView getAccountText(GenSettingDialogFragment fragment) {
		return fragment.accountText;
	}

	/**
	 * Forwards to updateVideoFeedSources; either argument may be null to keep that channel's
	 * current source.
	 */
	static void accessSetVideoSources(GenSettingDialogFragment fragment, PhysicalSource source, PhysicalSource secondarySource) {
		fragment.updateVideoFeedSources(source, secondarySource);
	}

	/**
	 * Returns voiceTabButton.
	 */
	static TextView getBitrateLabel(GenSettingDialogFragment fragment) {
		return fragment.voiceTabButton;
	}

	/**
	 * Reads the Lightbridge frequency band and shows it in frequencyBandSpinner. It also runs
	 * after every Lightbridge band write, so the spinner returns to whatever the aircraft reports.
	 */
	private void loadLightbridgeFrequencyBand() {
		if (Litchi.supportsLightbridgeFrequencyBand()) {
			LightbridgeLink link = Litchi.getLightbridgeLink();
			if (link != null) {
				link.getFrequencyBand(new CommonCallbacks.CompletionCallbackWith() {
					// The tag is written before setSelection, so the frequencyBandSpinner listener
					// finds prev equal to the position and sends nothing back. A band value of 3,
					// for example, becomes index 2.
					private void applyFrequencyBand(LightbridgeFrequencyBand band) {
						// the spinner offers at most three bands
						int index = Math.min(2, band.value());
						GenSettingDialogFragment.getFrequencyBandSpinner(GenSettingDialogFragment.this).setTag(Integer.valueOf(index));
						GenSettingDialogFragment.getFrequencyBandSpinner(GenSettingDialogFragment.this).setSelection(index, false);
					}

					public void onFrequencyBandReceived(LightbridgeFrequencyBand band) {
						// isAdded() is checked before getActivity(), so a result that arrives
						// after the fragment is detached leaves the views alone.
						if (GenSettingDialogFragment.this.isAdded()) {
							GenSettingDialogFragment.this.getActivity().runOnUiThread(() -> applyFrequencyBand(band));
						}
					}

					@Override
					public void onFailure(DJIError error) {
						// Failures are only logged, and the spinner keeps its previous value. A
						// null error is logged with an empty description.
						Log.d("GenSettingDialogFrag",
								String.format("failed to get frequency band: %s", error == null ? "" : error.getDescription()));
					}

					@Override
					public void onSuccess(Object value) {
						// The band arrives as an Object here, so it is cast before use.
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
		fragment.updateAccountView();
	}

	/**
	 * Reads the landing protection state when the model supports it and applies it to
	 * landingProtectSwitch through setCheckedSilently on the UI thread. onLandingProtectionSet
	 * calls this again after every write, so the switch ends up matching the aircraft even when
	 * the write fails.
	 */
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
		return fragment.landingProtectSwitch;
	}

	/**
	 * Lets other classes re-sync the OcuSync channel and bandwidth spinners from the activity's
	 * cached state.
	 */
	static void accessUpdateChannelViews(GenSettingDialogFragment fragment) {
		fragment.refreshChannelIndex();
	}

	static Spinner getChannel50Spinner(GenSettingDialogFragment fragment) {
		return fragment.channel50Spinner;
	}

	/**
	 * Lets other classes reload the stream list.
	 */
	static void accessUpdateStreamViews(GenSettingDialogFragment fragment) {
		fragment.loadAeryonStreams();
	}

	static BetterSwitchView getGimbalExtSwitch(GenSettingDialogFragment fragment) {
		return fragment.gimbalExtSwitch;
	}

	static Timer getRefreshTimer(GenSettingDialogFragment fragment) {
		return fragment.refreshTimer;
	}

	static int getChannelIndex(GenSettingDialogFragment fragment) {
		return fragment.channelIndex;
	}

	/**
	 * Sets the Lightbridge EXT video input port and reports through callback. The cached key value
	 * is checked first. If it already equals the request, callback gets null at once, so the
	 * bandwidth step that follows in the lbSourceSpinner listener still runs. With no Lightbridge
	 * link the callback is never called.
	 */
	private void setExtVideoInputPortEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
		LightbridgeLink link = Litchi.getLightbridgeLink();
		if (link != null) {
			Boolean value = (Boolean) KeyManager.getInstance()
					.getValue(AirLinkKey.createLightbridgeLinkKey(AirLinkKey.IS_EXT_VIDEO_INPUT_PORT_ENABLED));
			// nothing to change when the port is already in the requested state
			if (value != null && value.booleanValue() == enabled) {
				callback.onResult(null);
				return;
			}
			// handleExtVideoInputResult passes every result on to the caller before it logs
			// anything.
			link.setEXTVideoInputPortEnabled(enabled, error -> handleExtVideoInputResult(callback, enabled, error));
		}
	}

	/**
	 * Same read-and-apply pattern as loadLandingProtection, for the precision landing switch.
	 * onPrecisionLandingSet calls it after every write.
	 */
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
	 * Finds the spinner position of the UI locale in SupportedLocales.locales. It tries the exact
	 * locale, then its language alone, then English. For example, a de_AT locale missing from the
	 * list falls back to new Locale("de"), and if that is missing too, to "en". It still returns
	 * -1 when English is absent, and callers check for that before using the index.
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
	 * Linear search of channelOptions using equals on boxed Integers. The result does not count
	 * the auto entry: for options [1, 6, 11] and channel 6 it returns 1, which
	 * loadWifiChannelSelection shows at spinner position 2. It returns -1 when the list is null or
	 * has no match.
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
	 * Registers noopInterferenceCallback on the OcuSync link, and does nothing without one.
	 * dismiss() clears it again with null.
	 */
	private void requestOcuSyncChannelRange() {
		Log.d("GenSettingDialogFrag", "askForRefreshOfOcusyncValidChanRange");
		setInterferenceCallback(noopInterferenceCallback);
	}

	static Spinner getHdPhotoSyncSpinner(GenSettingDialogFragment fragment) {
		return fragment.hdPhotoSyncSpinner;
	}

	/**
	 * HIDE_NOT_ALWAYS is passed. When no view has focus, a null window token is passed instead.
	 */
	private void hideKeyboard() {
		Activity activity = getActivity();
		InputMethodManager imm;
		if (activity != null) {
			imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		} else {
			imm = null;
		}
		// Nothing is hidden when the fragment has no activity or the input method service cannot
		// be obtained.
		if (imm != null) {
			imm.hideSoftInputFromWindow(getActivity().getCurrentFocus() != null
					? getActivity().getCurrentFocus().getWindowToken() : null, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}


	/**
	 * Text from R.string.notapplicable, loaded in bindViews. The go-home and max altitude inputs
	 * show it as their hint when the stored height is negative.
	 */
	private String altitudeHint;

	private ImageView resetCameraSettingsDivider;

	private ImageView calibLensDivider;
	private TextView calibLensText;
	private ImageView batteryIcon2;

	private ScrollView generalScroll;

	private TextView generalButton;
	private Switch showHistogramSwitch;
	private Switch gimbalEnableControlsSwitch;
	private Switch dynamicHomePointSwitch;
	private TextView formatSdCardButton;
	private ImageView formatInternalStorageDivider;
	private TextView calibrateText;

	private TextView helpButton;
	private TextView privacyPolicyButton;
	private TextView exitText;
	private TextView airdataTokenButton;
	private TextView eulaButton;

	private BetterSwitchView zebrasSwitch;

	private RelativeLayout hwDecodingLayout;
	private RelativeLayout avoidLayout;

	private Switch hdAutoSyncSwitch;

	private ImageView hdAutoSyncDivider;
	private ImageView landingProtectDivider;
	private ImageView key5d1Divider;
	private ImageView key5d2Divider;
	private ImageView key5d3Divider;
	private ImageView key5d4Divider;
	private ImageView key5d5Divider;
	private LinearLayout bottomLightLayout;

	private LinearLayout key5d5Layout;
	private LinearLayout primarySourceLayout;

	private LinearLayout videoCompressionLayout;
	private ImageView cameraPortraitDivider;
	private ImageView avoidDivider;

	private RelativeLayout cameraPortraitLayout;
	private RelativeLayout smartRthLayout;
	private RelativeLayout avoidV2Layout;

	private BetterSwitchView precisionLandingSwitch;
	private ImageView transmissionChannelDivider;

	private LinearLayout key5d3Layout;
	private RelativeLayout landingProtectLayout;
	private ImageView previewQualityLbDivider;
	private Spinner keyC1FpvSpinner;
	private Spinner keyC2GsSpinner;
	private Spinner keyC1TrackSpinner;
	private Spinner keyC2TrackSpinner;
	private Spinner keyC1OrbitSpinner;
	private Spinner keyC2OrbitSpinner;
	private BetterSwitchView smartRthSwitch;
	private RelativeLayout exitMissionOnSignalLossLayout;
	private BetterSwitchView exitMissionOnSignalLossSwitch;
	private BetterSwitchView panoUseWaypointModeSwitch;
	private BetterSwitchView djiInterpolateSwitch;
	private RelativeLayout precisionLandingLayout;
	private BetterRadioGroupView avoidV2RadioGroup;
	private Switch batteryFeedbackSwitch;
	private Spinner keyC2FpvSpinner;
	private BetterSwitchView vpsSwitch;
	private Switch vpsHeightSwitch;
	private Spinner bottomLightSpinner;
	private TextView sendFeedbackButton;
	private ImageView peakFocusThresholdDivider;
	private ImageView mapEngineDivider;
	private BetterSwitchView apasSwitch;
	private Switch homeOrientationSwitch;
	private BetterSwitchView forbidSideFlySwitch;
	private Spinner peakFocusThresholdSpinner;
	private ImageView djiInterpolateDivider;
	private ImageView panoLegacyDivider;
	private RelativeLayout panoLegacyLayout;
	private TextView resetAllSettingsButton;
	private LinearLayout mapEngineLayout;
	private Spinner keyC1GsSpinner;
	private ImageView bottomLightDivider;
	private ImageView smartRthDivider;
	private RelativeLayout forbidSideFlyLayout;
	private BetterSwitchView hwDecodingSwitch;
	private ImageView vpsDivider;
	private LinearLayout previewQualityLbLayout;
	private Switch altitudeFeedbackSwitch;
	private Switch distanceFeedbackSwitch;
	private TextView resetCameraSettingsButton;
	private TextView transmissionChannelLabel;
	private LinearLayout freqBandLayout;
	private RelativeLayout vpsLayout;
	private Switch enableSpeechSwitch;
	private LinearLayout failsafeLayout;
	private ImageView exitMissionOnSignalLossDivider;
	private Spinner transmissionChannelSpinner;

	private LinearLayout key5d1Layout;
	private LinearLayout key5d2Layout;
	private LinearLayout key5d4Layout;
	private BetterSwitchView avoidSwitch;
	private ImageView forbidSideFlyDivider;
	private ImageView avoidV2Divider;
	private ImageView precisionLandingDivider;
	private ImageView frontLedsDivider;
	private ImageView hwDecodingDivider;
	private RelativeLayout djiInterpolateLayout;
	private TextView flycHeightUnitText;
	private ImageView freqBandDivider;
	private ImageView primarySourceDivider;
	private Spinner primarySourceSpinner;
	private Switch secondFeedSwitch;

	// Binds the layout's views to the fields and sets up the scroll containers of the settings tabs.
	private void bindViews(View view) {
		// The title from the layout gets a version string appended in parentheses.
		TextView titleText = (TextView) view.findViewById(R.id.dlg_titlebar_title_tv);
		titleText.setText(String.format("%s (v%s)", titleText.getText(), "5.0.2-l"));
		// The five tab pages. Their order here matches the page numbers 0 to 4 that showTab and
		// the tab buttons use.
		this.generalScroll = (ScrollView) view.findViewById(R.id.gensetting_general_ly);
		this.cameraSettingsScroll = (ScrollView) view.findViewById(R.id.gensetting_camera_ly);
		this.mcSettingsScroll = (ScrollView) view.findViewById(R.id.gensetting_mc_ly);
		this.voiceScroll = (ScrollView) view.findViewById(R.id.gensetting_voice_ly);
		this.keysScroll = (ScrollView) view.findViewById(R.id.gensetting_keys_ly);
		// Each page is made focusable and clears focus on touch, so touching a page takes focus
		// away from an edit field.
		setupScrollViewFocus(this.generalScroll);
		setupScrollViewFocus(this.cameraSettingsScroll);
		setupScrollViewFocus(this.mcSettingsScroll);
		setupScrollViewFocus(this.voiceScroll);
		setupScrollViewFocus(this.keysScroll);
		// Tab buttons, bound in the same order as the pages; bindListeners gives each one its page
		// number.
		this.generalButton = (TextView) view.findViewById(R.id.gensetting_general_btn);
		this.cameraTabButton = (TextView) view.findViewById(R.id.gensetting_camera_btn);
		this.mcTabButton = (TextView) view.findViewById(R.id.gensetting_mc_btn);
		this.voiceTabButton = (TextView) view.findViewById(R.id.gensetting_voice_btn);
		this.keysTabButton = (TextView) view.findViewById(R.id.gensetting_keys_btn);
		// Rows for the stream account token and the stream choice; updateVisibility shows them
		// only when VisionPlusActivity.showExtraRows is set.
		this.aeryonTokenLayout = (RelativeLayout) view.findViewById(R.id.gensetting_aeryon_token_ly);
		this.aeryonTokenDivider = (ImageView) view.findViewById(R.id.gensetting_aeryon_token_div);
		this.aeryonStreamLayout = (LinearLayout) view.findViewById(R.id.gensetting_aeryon_stream_ly);
		this.aeryonStreamDivider = (ImageView) view.findViewById(R.id.gensetting_aeryon_stream_div);
		this.aeryonTokenInput = (EditText) view.findViewById(R.id.gensetting_aeryon_token_et);
		this.accountText = (TextView) view.findViewById(R.id.gensetting_aeryon_loggedinas_tv);
		this.loginButton = (TextView) view.findViewById(R.id.gensetting_aeryon_token_login_btn);
		this.aeryonStreamSpinner = (Spinner) view.findViewById(R.id.gensetting_aeryon_stream_sp);
		this.aeryonAccountProgressBar = (ProgressBar) view.findViewById(R.id.gensetting_aeryon_account_pb);
		this.aeryonStreamProgressBar = (ProgressBar) view.findViewById(R.id.gensetting_aeryon_stream_pb);
		this.rtmpBitrateSpinner = (Spinner) view.findViewById(R.id.gensetting_rtmpbitrate_sp);
		this.vueBitrateSpinner = (Spinner) view.findViewById(R.id.gensetting_vuebitrate_sp);
		// Five 5D-key rows, each bound as a divider then a layout.
		this.key5d1Divider = (ImageView) view.findViewById(R.id.gensetting_key5d_1_divly);
		this.key5d1Layout = (LinearLayout) view.findViewById(R.id.gensetting_key5d_1_ly);
		this.key5d2Divider = (ImageView) view.findViewById(R.id.gensetting_key5d_2_divly);
		this.key5d2Layout = (LinearLayout) view.findViewById(R.id.gensetting_key5d_2_ly);
		this.key5d3Divider = (ImageView) view.findViewById(R.id.gensetting_key5d_3_divly);
		this.key5d3Layout = (LinearLayout) view.findViewById(R.id.gensetting_key5d_3_ly);
		this.key5d4Divider = (ImageView) view.findViewById(R.id.gensetting_key5d_4_divly);
		this.key5d4Layout = (LinearLayout) view.findViewById(R.id.gensetting_key5d_4_ly);
		this.key5d5Divider = (ImageView) view.findViewById(R.id.gensetting_key5d_5_divly);
		this.key5d5Layout = (LinearLayout) view.findViewById(R.id.gensetting_key5d_5_ly);
		// Loaded here so that refreshGoHomeAltitude and updateAltitudeUnits have a hint ready when
		// initializeControls runs in onStart.
		this.altitudeHint = getResources().getString(R.string.notapplicable);
		this.closeButton = (ImageView) view.findViewById(R.id.dlg_titlebar_close_img);
		// Radio group for the display unit; bindListeners maps its three buttons to settings units
		// 3, 1 and 2.
		this.unitRadioGroup = (RadioGroup) view.findViewById(R.id.gensetting_paramunit_rg);
		this.mapTypeSpinner = (Spinner) view.findViewById(R.id.gensetting_maptype_sp);
		this.mapEngineSpinner = (Spinner) view.findViewById(R.id.gensetting_mapengine_sp);
		this.mapEngineDivider = (ImageView) view.findViewById(R.id.gensetting_mapengine_divider);
		this.mapEngineLayout = (LinearLayout) view.findViewById(R.id.gensetting_mapengine_ly);
		this.autoRecordSwitch = (Switch) view.findViewById(R.id.gensetting_autorecord_switch);
		this.showHistogramSwitch = (Switch) view.findViewById(R.id.gensetting_showhisto_switch);
		this.gridLineSpinner = (Spinner) view.findViewById(R.id.gensetting_gridline_sp);
		this.gimbalEnableControlsSwitch = (Switch) view.findViewById(R.id.gensetting_gimbal_enablecontrols_switch);
		this.dynamicHomePointSwitch = (Switch) view.findViewById(R.id.gensetting_dynamichomepoint_switch);
		// Smart RTH triplet of switch, row and divider.
		this.smartRthSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_smartrth_switch);
		this.smartRthLayout = (RelativeLayout) view.findViewById(R.id.gensetting_smartrth_ly);
		this.smartRthDivider = (ImageView) view.findViewById(R.id.gensetting_smartrth_div);
		this.exitMissionOnSignalLossSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_exitmissiononsignalloss_switch);
		this.exitMissionOnSignalLossLayout = (RelativeLayout) view.findViewById(R.id.gensetting_exitmissiononsignalloss_ly);
		this.exitMissionOnSignalLossDivider = (ImageView) view.findViewById(R.id.gensetting_exitmissiononsignalloss_div);
		this.zebrasSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_zebras_switch);
		this.avoidSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_avoid_switch);
		this.avoidLayout = (RelativeLayout) view.findViewById(R.id.gensetting_avoid_ly);
		this.avoidDivider = (ImageView) view.findViewById(R.id.gensetting_avoiddiv_ly);
		this.apasSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_apas_switch);
		this.apasLayout = (RelativeLayout) view.findViewById(R.id.gensetting_apas_ly);
		this.apasDivider = (ImageView) view.findViewById(R.id.gensetting_apasdiv_ly);
		this.forbidSideFlySwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_forbidsidefly_switch);
		this.forbidSideFlyLayout = (RelativeLayout) view.findViewById(R.id.gensetting_forbidsidefly_ly);
		this.forbidSideFlyDivider = (ImageView) view.findViewById(R.id.gensetting_forbidsideflydiv_ly);
		// VPS triplet of switch, row and divider.
		this.vpsSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_vps_switch);
		this.vpsLayout = (RelativeLayout) view.findViewById(R.id.gensetting_vps_ly);
		this.vpsDivider = (ImageView) view.findViewById(R.id.gensetting_vpsdiv_ly);
		this.avoidV2RadioGroup = (BetterRadioGroupView) view.findViewById(R.id.gensetting_avoidv2_rg);
		this.avoidV2Layout = (RelativeLayout) view.findViewById(R.id.gensetting_avoidv2_ly);
		this.avoidV2Divider = (ImageView) view.findViewById(R.id.gensetting_avoidv2div_ly);
		// Landing protection triplet.
		this.landingProtectSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_landingprotec_sw);
		this.landingProtectLayout = (RelativeLayout) view.findViewById(R.id.gensetting_landingprotec_ly);
		this.landingProtectDivider = (ImageView) view.findViewById(R.id.gensetting_landingprotecdiv_ly);
		// Precision landing triplet of switch, row and divider.
		this.precisionLandingSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_precisionlanding_sw);
		this.precisionLandingLayout = (RelativeLayout) view.findViewById(R.id.gensetting_precisionlanding_ly);
		this.precisionLandingDivider = (ImageView) view.findViewById(R.id.gensetting_precisionlandingdiv_ly);
		// Gimbal ext, gimbal lock and gimbal sync are bound as divider, row, switch. This order
		// differs from the switch-first groups above.
		this.gimbalExtDivider = (ImageView) view.findViewById(R.id.gensetting_gimbal_ext_div);
		this.gimbalExtLayout = (RelativeLayout) view.findViewById(R.id.gensetting_gimbal_ext_ly);
		this.gimbalExtSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_gimbal_ext_switch);
		this.gimbalLockDivider = (ImageView) view.findViewById(R.id.gensetting_gimbal_lock_div);
		this.gimbalLockLayout = (RelativeLayout) view.findViewById(R.id.gensetting_gimbal_lock_ly);
		this.gimbalLockSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_gimbal_lock_switch);
		this.gimbalSyncDivider = (ImageView) view.findViewById(R.id.gensetting_gimbal_sync_div);
		this.gimbalSyncLayout = (RelativeLayout) view.findViewById(R.id.gensetting_gimbal_sync_ly);
		this.gimbalSyncSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_gimbal_sync_switch);
		this.flightLogsSwitch = (Switch) view.findViewById(R.id.gensetting_flightlogs_switch);
		this.gimbalModeSpinner = (Spinner) view.findViewById(R.id.gensetting_gimbalctrl_sp);
		this.frontLedsSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_frontleds_switch);
		this.frontLedsLayout = (RelativeLayout) view.findViewById(R.id.gensetting_frontleds_ly);
		this.frontLedsDivider = (ImageView) view.findViewById(R.id.gensetting_frontleds_div);
		// Hardware decoding switch and row.
		this.hwDecodingSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_hwdecoding_sw);
		this.hwDecodingLayout = (RelativeLayout) view.findViewById(R.id.gensetting_hwdecodingly);
		this.hwDecodingDivider = (ImageView) view.findViewById(R.id.gensetting_hwdecoding_divider);
		this.panoLegacyLayout = (RelativeLayout) view.findViewById(R.id.gensetting_panolegacy_ly);
		this.panoLegacyDivider = (ImageView) view.findViewById(R.id.gensetting_panolegacy_div);
		this.panoUseWaypointModeSwitch = (BetterSwitchView) view.findViewById(R.id.settings_aircraft_pano_use_waypoint_mode_sw);
		// DJI interpolate row and divider; its switch is also under a settings_aircraft_ id.
		this.djiInterpolateLayout = (RelativeLayout) view.findViewById(R.id.gensetting_usedjiinterpolate_ly);
		this.djiInterpolateDivider = (ImageView) view.findViewById(R.id.gensetting_usedjiinterpolate_div);
		this.djiInterpolateSwitch = (BetterSwitchView) view.findViewById(R.id.settings_aircraft_usedjiinterpolate_sw);
		// Storage actions: format SD card, format internal storage with its divider, and the storage
		// location row with its divider and spinner.
		this.formatSdCardButton = (TextView) view.findViewById(R.id.gensetting_format_sdcard_tv);
		this.formatInternalStorageButton = (TextView) view.findViewById(R.id.gensetting_format_internalstorage_tv);
		this.formatInternalStorageDivider = (ImageView) view.findViewById(R.id.gensetting_format_internalstorage_divider);
		this.storageLocationDivider = (ImageView) view.findViewById(R.id.gensetting_storagelocation_divider);
		this.storageLocationSpinner = (Spinner) view.findViewById(R.id.gensetting_storagelocation_sp);
		this.storageLocationLayout = (LinearLayout) view.findViewById(R.id.gensetting_storagelocation_ly);
		// Video compression row: divider, spinner and layout.
		this.videoCompressionDivider = (ImageView) view.findViewById(R.id.gensetting_camera_videocompression_divider);
		this.videoCompressionSpinner = (Spinner) view.findViewById(R.id.gensetting_camera_videocompression_sp);
		this.videoCompressionLayout = (LinearLayout) view.findViewById(R.id.gensetting_camera_videocompression_ly);
		// Action texts: reset camera settings and reset all settings.
		this.resetCameraSettingsButton = (TextView) view.findViewById(R.id.gensetting_reset_camera_setting_tv);
		this.resetAllSettingsButton = (TextView) view.findViewById(R.id.gensetting_reset_all_settings_tv);
		this.helpButton = (TextView) view.findViewById(R.id.gensetting_help_tv);
		this.privacyPolicyButton = (TextView) view.findViewById(R.id.gensetting_privacypolicy_tv);
		this.sendFeedbackButton = (TextView) view.findViewById(R.id.gensetting_sendfeedback_tv);
		this.airdataTokenButton = (TextView) view.findViewById(R.id.gensetting_hd_token_clickhere_tv);
		this.eulaButton = (TextView) view.findViewById(R.id.gensetting_eula_tv);
		this.exitText = (TextView) view.findViewById(R.id.gensetting_exit_tv);
		this.findMyAircraftButton = (TextView) view.findViewById(R.id.gensetting_findmyaircraft_tv);
		this.licenseCheckButton = (TextView) view.findViewById(R.id.gensetting_license_check_tv);
		this.deleteAccountButton = (TextView) view.findViewById(R.id.gensetting_delete_account_tv);
		this.uploadLogsButton = (TextView) view.findViewById(R.id.gensetting_uploadlogs_tv);
		this.uploadLogsDivider = (ImageView) view.findViewById(R.id.gensetting_uploadlogs_div);
		this.resetCameraSettingsDivider = (ImageView) view.findViewById(R.id.gensetting_reset_camera_setting_divider);
		this.calibLensDivider = (ImageView) view.findViewById(R.id.gensetting_caliblens_divider);
		this.calibLensText = (TextView) view.findViewById(R.id.gensetting_caliblens_tv);
		// Altitude inputs and their unit and range labels. refreshGoHomeAltitude and
		// updateAltitudeUnits switch the labels between metres and feet.
		this.goHomeAltitudeInput = (EditText) view.findViewById(R.id.flyc_fs_height);
		this.maxAltitudeInput = (EditText) view.findViewById(R.id.flyc_fs_maxalt);
		this.calibrateText = (TextView) view.findViewById(R.id.gensetting_calibrate_tv);
		this.flycHeightUnitText = (TextView) view.findViewById(R.id.flyc_height_unit_tv);
		this.goHomeRangeHint = (TextView) view.findViewById(R.id.flyc_fs_height_range);
		this.maxAltitudeUnitText = (TextView) view.findViewById(R.id.flyc_maxalt_unit_tv);
		this.maxAltitudeRangeHint = (TextView) view.findViewById(R.id.flyc_fs_maxalt_range);
		// The ground station safe area field and its unit label, filled by refreshMaxAltitudeText.
		this.safeAreaUnitText = (TextView) view.findViewById(R.id.gensetting_gssar_unit_tv);
		this.safeAreaEdit = (EditText) view.findViewById(R.id.gensetting_gssar_et);
		this.mapSafeAreaDivider = (ImageView) view.findViewById(R.id.gensetting_mapsafearea_div);
		this.mapSafeAreaLayout = (RelativeLayout) view.findViewById(R.id.gensetting_mapsafearea_ly);
		this.languageSpinner = (Spinner) view.findViewById(R.id.gensetting_language_sp);
		this.batteryVoltageSwitch = (Switch) view.findViewById(R.id.gensetting_batvoltage_sw);
		this.gpsCoordsSwitch = (Switch) view.findViewById(R.id.gensetting_gpscoords_sw);
		this.gpsFormatSpinner = (Spinner) view.findViewById(R.id.gensetting_gpsformat_sp);
		this.vpsHeightSwitch = (Switch) view.findViewById(R.id.gensetting_vpsheight_sw);
		this.homeOrientationSwitch = (Switch) view.findViewById(R.id.gensetting_homeorientation_sw);
		this.cameraPortraitDivider = (ImageView) view.findViewById(R.id.gensetting_camera_portrait_divider);
		this.cameraPortraitLayout = (RelativeLayout) view.findViewById(R.id.gensetting_camera_portrait_ly);
		this.cameraPortraitSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_camera_portrait_sw);
		this.cameraFullHdDivider = (ImageView) view.findViewById(R.id.gensetting_camera_fullhd_divider);
		this.cameraFullHdLayout = (RelativeLayout) view.findViewById(R.id.gensetting_camera_fullhd_ly);
		this.cameraFullHdSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_camera_fullhd_sw);
		this.mapAutoZoomSwitch = (Switch) view.findViewById(R.id.gensetting_mapautozoom_sw);
		this.mcMaxAltitudeDivider = (ImageView) view.findViewById(R.id.gensetting_mc_maxalt_divider);
		this.mcMaxAltitudeLayout = (RelativeLayout) view.findViewById(R.id.gensetting_mc_maxalt_ly);
		this.hdAutoSyncDivider = (ImageView) view.findViewById(R.id.gensetting_hd_autosync_div);
		this.hdAutoSyncLayout = (RelativeLayout) view.findViewById(R.id.gensetting_hd_autosync_ly);
		this.hdAutoSyncSwitch = (Switch) view.findViewById(R.id.gensetting_hd_autosync_switch);
		this.hdTokenDivider = (ImageView) view.findViewById(R.id.gensetting_hd_token_div);
		this.hdTokenLayout = (RelativeLayout) view.findViewById(R.id.gensetting_hd_token_ly);
		this.hdTokenTestButton = (TextView) view.findViewById(R.id.gensetting_hd_token_test_btn);
		this.hdTokenEdit = (EditText) view.findViewById(R.id.gensetting_hd_token_et);
		this.hdManualSyncDivider = (ImageView) view.findViewById(R.id.gensetting_hd_manualsync_div);
		this.hdManualSyncButton = (TextView) view.findViewById(R.id.gensetting_hd_manualsync_tv);
		this.logsFlightsLayout = (RelativeLayout) view.findViewById(R.id.gensetting_logsflights_ly);
		// The hd photo sync divider and row are held in batteryIcon2 and gpsLayout.
		this.batteryIcon2 = (ImageView) view.findViewById(R.id.gensetting_hd_photosync_div);
		this.gpsLayout = (LinearLayout) view.findViewById(R.id.gensetting_hd_photosync_ly);
		this.hdPhotoSyncSpinner = (Spinner) view.findViewById(R.id.gensetting_hd_photosync_sp);
		// The failsafe row and the spinner that sets the connection failsafe behaviour;
		// updateVisibility shows the row only when an aircraft object exists.
		this.failsafeLayout = (LinearLayout) view.findViewById(R.id.gensetting_failsafe_ly);
		this.rcSignalLostSpinner = (Spinner) view.findViewById(R.id.gensetting_failsafe_sp);
		// Voice feedback switches for distance and speed.
		this.enableSpeechSwitch = (Switch) view.findViewById(R.id.gensetting_enablespeech_switch);
		this.altitudeFeedbackSwitch = (Switch) view.findViewById(R.id.gensetting_altitudefeedback_switch);
		this.distanceFeedbackSwitch = (Switch) view.findViewById(R.id.gensetting_distancefeedback_switch);
		this.speedFeedbackSwitch = (Switch) view.findViewById(R.id.gensetting_speedfeedback_switch);
		this.batteryFeedbackSwitch = (Switch) view.findViewById(R.id.gensetting_batteryfeedback_switch);
		this.voiceFreqEdit = (EditText) view.findViewById(R.id.gensetting_voicefreq_et);
		this.feedbackFreqEdit = (EditText) view.findViewById(R.id.gensetting_feedbackfreq_et);
		this.locAccUnitText = (TextView) view.findViewById(R.id.gensetting_locacc_unit_tv);
		this.locAccEdit = (EditText) view.findViewById(R.id.gensetting_locacc_et);
		// Warning thresholds for the battery and the GPS.
		this.batteryWarningEdit = (EditText) view.findViewById(R.id.gensetting_warn_battery_et);
		this.gpsWarningEdit = (EditText) view.findViewById(R.id.gensetting_warn_gps_et);
		// C1/C2 key assignments, bound in C1-then-C2 pairs per mode: fpv, focus, pano, gs, orbit,
		// track, follow, long press.
		this.keyC1FpvSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc1fpv_sp);
		this.keyC2FpvSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc2fpv_sp);
		this.keyC1FocusSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc1focus_sp);
		this.keyC2FocusSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc2focus_sp);
		this.keyC1PanoSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc1pano_sp);
		this.keyC2PanoSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc2pano_sp);
		this.keyC1GsSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc1gs_sp);
		this.keyC2GsSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc2gs_sp);
		this.keyC1OrbitSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc1orbit_sp);
		this.keyC2OrbitSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc2orbit_sp);
		this.keyC1TrackSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc1track_sp);
		this.keyC2TrackSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc2track_sp);
		this.keyC1FollowSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc1follow_sp);
		this.keyC2FollowSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc2follow_sp);
		this.keyC1LongPressSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc1_longpress_sp);
		this.keyC2LongPressSpinner = (Spinner) view.findViewById(R.id.gensetting_keyc2_longpress_sp);
		// LB preview quality group: layout, divider and spinner (bandwidthSpinner2).
		this.previewQualityLbLayout = (LinearLayout) view.findViewById(R.id.gensetting_preview_quality_lb_ly);
		this.previewQualityLbDivider = (ImageView) view.findViewById(R.id.gensetting_preview_quality_lb_divider);
		this.bandwidthSpinner2 = (Spinner) view.findViewById(R.id.gensetting_previewqual_lb_sp);
		// The transmission channel spinner serves both Lightbridge and WiFi links.
		// initializeControls or populateChannelSpinner gives it its adapter, depending on the
		// link.
		this.transmissionChannelLayout = (LinearLayout) view.findViewById(R.id.gensetting_transmission_channel_ly);
		this.transmissionChannelDivider = (ImageView) view.findViewById(R.id.gensetting_transmission_channel_divider);
		this.transmissionChannelSpinner = (Spinner) view.findViewById(R.id.gensetting_transmission_channel_sp);
		this.transmissionChannelLabel = (TextView) view.findViewById(R.id.gensetting_transmission_channel_lbl);
		// OcuSync rows: bandwidthSpinner holds the preview quality or bandwidth choice, and
		// channel24Spinner holds the image channel.
		this.previewQualityOcusyncLayout = (LinearLayout) view.findViewById(R.id.gensetting_preview_quality_ocusync_ly);
		this.previewQualityOcusyncDivider = (ImageView) view.findViewById(R.id.gensetting_preview_quality_ocusync_divider);
		this.bandwidthSpinner = (Spinner) view.findViewById(R.id.gensetting_previewqual_ocusync_sp);
		this.imageChannelOcusyncLayout = (LinearLayout) view.findViewById(R.id.gensetting_image_channel_ocusync_ly);
		this.imageChannelOcusyncDivider = (ImageView) view.findViewById(R.id.gensetting_image_channel_ocusync_divider);
		this.channel24Spinner = (Spinner) view.findViewById(R.id.gensetting_image_channel_ocusync_sp);
		// Frequency band and bottom light groups, each bound as layout, divider, spinner.
		this.freqBandLayout = (LinearLayout) view.findViewById(R.id.gensetting_freqband_ly);
		this.freqBandDivider = (ImageView) view.findViewById(R.id.gensetting_freqband_divider);
		this.frequencyBandSpinner = (Spinner) view.findViewById(R.id.gensetting_freqband_sp);
		this.bottomLightLayout = (LinearLayout) view.findViewById(R.id.gensetting_bottomlight_ly);
		this.bottomLightDivider = (ImageView) view.findViewById(R.id.gensetting_bottomlight_divider);
		this.bottomLightSpinner = (Spinner) view.findViewById(R.id.gensetting_bottomlight_sp);
		// The Lightbridge input source row, followed by the primary and secondary video feed
		// source rows. The two feed spinners share one adapter in initializeControls.
		this.lb2SourceLayout = (LinearLayout) view.findViewById(R.id.gensetting_lb2_source_ly);
		this.lb2SourceDivider = (ImageView) view.findViewById(R.id.gensetting_lb2_source_divider);
		this.lbSourceSpinner = (Spinner) view.findViewById(R.id.gensetting_lb2_source_sp);
		this.primarySourceLayout = (LinearLayout) view.findViewById(R.id.gensetting_videofeedsource_primary_ly);
		this.primarySourceDivider = (ImageView) view.findViewById(R.id.gensetting_videofeedsource_primary_divider);
		this.primarySourceSpinner = (Spinner) view.findViewById(R.id.gensetting_videofeedsource_primary_sp);
		this.secondarySourceLayout = (LinearLayout) view.findViewById(R.id.gensetting_videofeedsource_secondary_ly);
		this.secondarySourceDivider = (ImageView) view.findViewById(R.id.gensetting_videofeedsource_secondary_divider);
		this.secondarySourceSpinner = (Spinner) view.findViewById(R.id.gensetting_videofeedsource_secondary_sp);
		// Double output triplet, then the second feed triplet.
		this.doubleOutputDivider = (ImageView) view.findViewById(R.id.gensetting_doubleoutput_divider);
		this.doubleOutputLayout = (RelativeLayout) view.findViewById(R.id.gensetting_doubleoutput_ly);
		this.doubleOutputSwitch = (BetterSwitchView) view.findViewById(R.id.gensetting_doubleoutput_sw);
		this.secondFeedDivider = (ImageView) view.findViewById(R.id.gensetting_secondfeed_divider);
		this.secondFeedLayout = (RelativeLayout) view.findViewById(R.id.gensetting_secondfeed_ly);
		this.secondFeedSwitch = (Switch) view.findViewById(R.id.gensetting_secondfeed_sw);
		this.antiFlickerSpinner = (Spinner) view.findViewById(R.id.gensetting_antiflicker_sp);
		this.videoStandardSpinner = (Spinner) view.findViewById(R.id.gensetting_videostandard_sp);
		this.cameraVideoStandardLayout = (LinearLayout) view.findViewById(R.id.gensetting_camera_videostandard_ly);
		this.cameraVideoStandardDivider = (ImageView) view.findViewById(R.id.gensetting_camera_videostandard_divider);
		// Peak focus threshold group: spinner, layout and divider.
		this.peakFocusThresholdSpinner = (Spinner) view.findViewById(R.id.gensetting_peakfocusthreshold_sp);
		this.peakFocusThresholdLayout = (LinearLayout) view.findViewById(R.id.gensetting_peakfocusthreshold_ly);
		this.peakFocusThresholdDivider = (ImageView) view.findViewById(R.id.gensetting_peakfocusthreshold_divider);
		// Five 5D key spinners. Up, down, left and right share one filtered adapter, and center
		// has its own.
		this.key5dUpSpinner = (Spinner) view.findViewById(R.id.gensetting_key5d_up_sp);
		this.key5dDownSpinner = (Spinner) view.findViewById(R.id.gensetting_key5d_down_sp);
		this.key5dLeftSpinner = (Spinner) view.findViewById(R.id.gensetting_key5d_left_sp);
		this.key5dRightSpinner = (Spinner) view.findViewById(R.id.gensetting_key5d_right_sp);
		this.key5dCenterSpinner = (Spinner) view.findViewById(R.id.gensetting_key5d_center_sp);
	}


	private RelativeLayout avoidDynamicLayout,
			frontLedsSwitchLayout,
			calibrationSwitchLayout;
	private ImageView avoidDynamicDivider,
			hdmiDivider,
			frontLedsSwitchDivider,
			calibrationSwitchDivider,
			rcManualDivider;

	private BetterSwitchView cameraPortraitSwitch,
			followMeOnboardingSwitch,
			panoOnboardingSwitch;
	private EditText maxAltitudeInput,
			airdataTokenInput;

	private TextView safeAreaUnitText,
			goHomeRangeHint;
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
		return fragment.peakFocusThresholdSpinner;
	}

	static Spinner getPrimarySourceSpinner(GenSettingDialogFragment fragment) {
		return fragment.primarySourceSpinner;
	}

	/**
	 * Short message on the hosting VisionPlusActivity, with 0 as the duration argument. logMessage
	 * posts it to the UI thread.
	 */
	private void showMessage(String s) {
		((VisionPlusActivity)getActivity()).showToast(s, 0, -1);
	}

	/**
	 * Restarts the app so that settings requiring a restart take effect. Every caller writes its
	 * setting first, because both branches end the process. From Android 10 (API 29) it finishes
	 * the task's activities, starts the package launch intent and calls System.exit(0). Before
	 * that, it schedules VisionPlusActivity through AlarmManager and kills its own process.
	 */
	private void restartApp() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			Intent intent = getActivity().getPackageManager().getLaunchIntentForPackage(getActivity().getPackageName());
			getActivity().finishAffinity();
			getActivity().startActivity(intent);
			System.exit(0);
		} else {
			// Schedule a relaunch shortly after killing the current process
			int mPendingIntentId = 896745;
			Intent mStartActivity = new Intent(getActivity(), VisionPlusActivity.class);
			// FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code
			// before this one is created; FLAG_IMMUTABLE keeps its intent unmodifiable.
			PendingIntent mPendingIntent = PendingIntent.getActivity(getActivity(), mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager mgr = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
			// The alarm is set 100 ms ahead on the wall clock, and then the current process is
			// killed.
			mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
			Process.killProcess(Process.myPid());
		}
	}

	/**
	 * Passes the result on before logging, so the follow-up step runs whether the call failed or
	 * not. The boolean in the log is the requested port state that setExtVideoInputPortEnabled
	 * received.
	 */
	private void handleExtVideoInputResult(CommonCallbacks.CompletionCallback callback, boolean success, DJIError error) {
		callback.onResult(error);
		if (error != null)
			logMessage("Failed to set EXTVideoInputPortEnabled: " + success + " error is: " + error);
	}

	/**
	 * Sends an HDMI input bandwidth share to the Lightbridge link; the lbSourceSpinner listener
	 * passes 1, 0 or 0.5. Errors go to onHdmiBandwidthSet. Without a link nothing is sent.
	 */
	private void setHdmiBandwidthAllocation(float bandwidthAllocation) {
		LightbridgeLink link = Litchi.getLightbridgeLink();
		if (link != null)
			link.setBandwidthAllocationForHDMIVideoInputPort(bandwidthAllocation, error -> onHdmiBandwidthSet(bandwidthAllocation, error));
	}

	/**
	 * Shows the obstacle action mode on the radio group by child index, and shows the forbid side
	 * fly row only when isOn, which refreshObstacleAvoidance passes for APAS mode. The side fly
	 * switch is then set from the activity flag, where 1 means on. index must name an existing
	 * child; the caller clamps it to 0..2.
	 */
	private void updateInputModeSelection(final int index, boolean isOn) {
		avoidV2RadioGroup.checkSilently(avoidV2RadioGroup.getChildAt(index).getId());

		forbidSideFlyDivider.setVisibility(isOn ? View.VISIBLE : View.GONE);
		forbidSideFlyLayout.setVisibility(isOn ? View.VISIBLE : View.GONE);
		if (isOn)
			forbidSideFlySwitch.setCheckedSilently(((VisionPlusActivity)getActivity()).sideFlyForbidden == 1);
	}

	/**
	 * Counterpart of setHdmiBandwidthAllocation for the LB input port, used by lbSourceSpinner
	 * positions 1 to 3 with shares 1, 0 and 0.5. Without a link nothing is sent.
	 */
	private void setLbBandwidthAllocation(float bandwidthAllocation) {
		LightbridgeLink link = Litchi.getLightbridgeLink();
		if (link != null)
			link.setBandwidthAllocationForLBVideoInputPort(bandwidthAllocation, error -> onLbBandwidthSet(bandwidthAllocation, error));
	}

	/**
	 * Sets the avoidance switch from the activity's avoidanceEnabled flag. On models that
	 * Litchi.isMavic2SecondaryModel accepts, it also sets the APAS switch from apasEnabled. In
	 * both cases 1 means on.
	 */
	private void refreshHdmiSwitches() {
		avoidSwitch.setCheckedSilently(((VisionPlusActivity)getActivity()).avoidanceEnabled == 1);
		if (Litchi.isMavic2SecondaryModel())
			apasSwitch.setCheckedSilently(((VisionPlusActivity)getActivity()).apasEnabled == 1);
	}

	/**
	 * Shows OcuSync auto mode: channel position 0 and bandwidth position 2, which are exactly the
	 * positions whose listeners request ChannelSelectionMode.AUTO. Tags are written before the
	 * selections, so those listeners see no change and send nothing.
	 */
	private void resetChannelSpinners() {
		channel24Spinner.setTag(0);
		channel24Spinner.setSelection(0, false);
		bandwidthSpinner.setTag(2);
		bandwidthSpinner.setSelection(2, false);
	}

	/**
	 * Shows settings.followLocAcc, stored in metres, with its unit label. For example, 10 m shows
	 * as 33 ft after 32.808 is rounded.
	 */
	private void refreshMaxDistanceText() {
		// display unit 2 means feet
		if (VisionPlusActivity.settings.unit == 2) {
			locAccUnitText.setText(R.string.feet_short);
			locAccEdit.setText(String.valueOf(Math.round(VisionPlusActivity.settings.followLocAcc * METERS_TO_FEET)));
		} else {
			locAccUnitText.setText(R.string.meters_short);
			locAccEdit.setText(String.valueOf(Math.round(VisionPlusActivity.settings.followLocAcc)));
		}
	}

	/**
	 * Applies a manual OcuSync state computed by refreshChannelIndex, writing each tag before its
	 * selection so the two listeners send nothing back.
	 */
	private void setChannelSelections(final int chBandwidth, final int channelIndex) {
		bandwidthSpinner.setTag(chBandwidth);
		bandwidthSpinner.setSelection(chBandwidth, false);
		channel24Spinner.setTag(channelIndex);
		channel24Spinner.setSelection(channelIndex, false);
	}

	/**
	 * Fills the ground station safe area field from settings.gsSafeArea, which is stored in
	 * metres. In imperial mode 100 m shows as 328 ft.
	 */
	private void refreshMaxAltitudeText() {
		if (VisionPlusActivity.settings.unit == 2) {
			safeAreaUnitText.setText(R.string.feet_short);
			safeAreaEdit.setText(String.valueOf(Math.round(VisionPlusActivity.settings.gsSafeArea * METERS_TO_FEET)));
		} else {
			safeAreaUnitText.setText(R.string.meters_short);
			safeAreaEdit.setText(String.valueOf(Math.round(VisionPlusActivity.settings.gsSafeArea)));
		}
	}

	/**
	 * UI-only overload. It clamps the band value to the three positions and writes the tag before
	 * the selection, so the frequencyBandSpinner listener sends nothing; the two-argument overload
	 * is the one that writes to the link. A band value of 4 shows position 2.
	 */
	private void setFrequencyBand(final OcuSyncFrequencyBand frequencyBand) {
		int frequencyIndex = Math.min(2, frequencyBand.getValue());
		frequencyBandSpinner.setTag(frequencyIndex);
		frequencyBandSpinner.setSelection(frequencyIndex, false);
	}

	/**
	 * Refreshes the go-home altitude field and its unit and range labels from
	 * settings.goHomeHeight. It runs after unit changes and after a rejected or failed edit.
	 */
	private void refreshGoHomeAltitude() {
		if (VisionPlusActivity.settings.unit == 2) {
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
			if (VisionPlusActivity.settings.unit == 2) {
				// For example, 30 m becomes 98.4, shown as 98.
				goHomeHeightText = String.valueOf(Math.round(VisionPlusActivity.settings.goHomeHeight * METERS_TO_FEET));
			} else {
				goHomeHeightText = String.valueOf(Math.round(VisionPlusActivity.settings.goHomeHeight));
			}
			goHomeAltitudeInput.setText(goHomeHeightText);
			goHomeAltitudeInput.setHint("");
		}
	}

	/**
	 * Builds the channel24Spinner entries from an inclusive [first, last] range after a leading
	 * auto entry; for [1, 4] the items are auto, 1, 2, 3, 4. refreshChannelIndex then selects the
	 * entry that matches the activity's channel number. refreshChannelRange has already checked
	 * that the array has two entries.
	 */
	private void populateChannelList(Integer[] availableChannels) {
		List<String> list = new ArrayList<>();
		list.add(getActivity().getResources().getString(R.string.img_chan_auto));
		for (int currentChannel = availableChannels[0]; currentChannel <= availableChannels[1]; currentChannel++)
			list.add(String.valueOf(currentChannel));

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item, list);
		dataAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		channel24Spinner.setAdapter(dataAdapter);
		refreshChannelIndex();
	}

	/**
	 * Feet per metre. Displayed values multiply metres by it, and typed values in imperial mode
	 * are divided by it before range checks, so every range check is in metres.
	 */
	private static final float METERS_TO_FEET = 3.2808f;

	private ImageView icon1;
	private LinearLayout sectionLayout1;
	private ImageView icon2;
	private FilteredArrayAdapter settingHelper;
	private RelativeLayout settingRow1;
	private ImageView icon3;
	private RelativeLayout settingRow2;
	private ImageView icon4;
	private ImageView icon5;
	private ImageView icon6;
	private RelativeLayout settingRow3;
	private RelativeLayout settingRow4;
	private RelativeLayout settingRow5;
	private ImageView icon7;
	private TextView infoText1;
	private ImageView icon8;
	private RelativeLayout settingRow6;
	private RelativeLayout settingRow7;
	private LinearLayout sectionLayout2;
	private ImageView icon9;
	private RelativeLayout settingRow8;
	private ImageView icon10;
	private ImageView icon11;
	private ImageView icon12;
	private ImageView icon13;
	private ImageView icon14;
	private RelativeLayout settingRow9;
	private RelativeLayout settingRow10;
	private LinearLayout sectionLayout3;
	private RelativeLayout settingRow11;
	private ImageView icon15;
	private ImageView icon16;
	private ImageView icon17;
	private RelativeLayout settingRow12;
	private ScrollView tabScroll0;
	private ScrollView tabScroll1;
	private TextView infoText2;
	private ScrollView tabScroll2;
	private LinearLayout sectionLayout4;
	private ImageView icon18;
	private ScrollView tabScroll3;
	private LinearLayout sectionLayout5;
	private ScrollView tabScroll4;
	private ImageView icon19;
	private LinearLayout sectionLayout6;
	private LinearLayout sectionLayout7;
	private LinearLayout sectionLayout8;
	private ImageView icon20;
	private ImageView icon21;
	private ImageView icon22;
	private LinearLayout sectionLayout9;
	private RelativeLayout settingRow13;
	private ImageView icon23;
	private ImageView icon24;
	private LinearLayout sectionLayout10;
	private ImageView icon25;
	private LinearLayout sectionLayout11;
	private ImageView icon26;
	private ImageView icon27;
	private RelativeLayout settingRow14;
	private ImageView icon28;
	private LinearLayout sectionLayout12;
	private ImageView icon29;
	private RelativeLayout settingRow15;
	private ImageView icon30;
	private LinearLayout sectionLayout13;
	private TextView infoText3;
	private Spinner keyC1FollowSpinner;
	private TextView mcTabButton;
	private ImageView icon31;
	private Spinner keyC2FollowSpinner;
	private Spinner secondarySourceSpinner;
	private ImageView icon32;
	private EditText batteryWarningEdit;
	private Spinner keyC1FocusSpinner;
	private BetterSwitchView cameraFullHdSwitch;
	private EditText gpsWarningEdit;
	private Spinner keyC2FocusSpinner;
	private ImageView icon33;
	private ImageView icon34;
	private TextView findMyAircraftButton;
	private Spinner keyC1PanoSpinner;
	private RelativeLayout settingRow16;
	private TextView licenseCheckButton;
	private Spinner keyC2PanoSpinner;
	private ImageView icon35;
	private ImageView icon36;
	private TextView deleteAccountButton;
	private Spinner keyC1LongPressSpinner;
	private LinearLayout sectionLayout14;
	private RelativeLayout settingRow17;

	/**
	 * Attaches every control handler. onStart calls it after initializeControls, so on the first
	 * start the values set there are in place before any handler exists. Most handlers that write
	 * to the aircraft compare against a tag or a stored index to skip repeats. SDK results arrive
	 * through callbacks, and view changes are posted back with runOnUiThread.
	 */
	private void bindListeners() {
		// The tab buttons general, camera, mc, voice and keys map to pages 0 to 4.
		generalButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(0);
			}
		});
		cameraTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(1);
			}
		});
		mcTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(2);
			}
		});
		voiceTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(3);
			}
		});
		keysTabButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showTab(4);
			}
		});

		// The close icon goes through the overridden dismiss(), which also clears the interference
		// callback and notifies the dismiss listener.
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mapAutoZoomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				VisionPlusActivity.settings.setMapZoom(isChecked);
			}
		});

		// Maps the three radio buttons to settings units: metric_m to 3, metric to 1 and imperial
		// to 2; any other id leaves the unit unchanged. Every unit-dependent field is then
		// redrawn, and in waypoint mode the activity also refreshes its waypoint markers and
		// panel.
		unitRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId) {
					case R.id.gensetting_paramunit_metric_m_rb:
						VisionPlusActivity.settings.setUnit(3);
						break;
					case R.id.gensetting_paramunit_metric_rb:
						VisionPlusActivity.settings.setUnit(1);
						break;
					case R.id.gensetting_paramunit_imperial_rb:
						VisionPlusActivity.settings.setUnit(2);
						break;
					default:
						break;
				}

				updateAltitudeUnits();
				refreshGoHomeAltitude();
				refreshMaxDistanceText();
				refreshMaxAltitudeText();

				if (getActivity() != null) {
					if (VisionPlusActivity.appMode == VisionPlusActivity.APP_MODE.WAYPOINT) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((VisionPlusActivity) getActivity()).refreshWaypointMarkers();
								((VisionPlusActivity) getActivity()).refreshWaypointPanel();
							}
						});
					}
				}
			}
		});

		// Anti-flicker uses the item id, not the position, both for the tag comparison and for
		// AntiFlickerFrequency.find; getDataRateSpinner returns antiFlickerSpinner itself. Nothing
		// is sent while the tag is null, that is, before a value has been stored in it. The tag is
		// updated before the request, and errors are only logged.
		antiFlickerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Object prev = getDataRateSpinner(GenSettingDialogFragment.this).getTag();
				if (prev != null && (int)prev != (int) id) {
					getDataRateSpinner(GenSettingDialogFragment.this).setTag((int)id);

					Camera cam = Litchi.getCurrentCamera();
					if (cam != null) {
						cam.setAntiFlickerFrequency(SettingsDefinitions.AntiFlickerFrequency.find((int) id), new CommonCallbacks.CompletionCallback() {
							@Override
							public void onResult(DJIError djiError) {
								if (djiError != null) {
									Log.d(TAG, String.format("error setAntiFlicker: %s", djiError.getDescription()));
								}
							}
						});
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Video standard: the tag moves to the new position first. The camera is then switched to
		// RECORD_VIDEO, and setVideoStandard with VideoStandard.find(position) is sent only from
		// that step's consumer. Errors are only logged.
		videoStandardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				Object prev = getVideoStandardSpinner(GenSettingDialogFragment.this).getTag();
				if (prev != null && (int) prev != position) {
					getVideoStandardSpinner(GenSettingDialogFragment.this).setTag(position);
					final Camera cam = Litchi.getCurrentCamera();
					if (cam != null) {
						Litchi.refreshEvent.switchCameraMode(SettingsDefinitions.CameraMode.RECORD_VIDEO, new Consumer<String>() {
							@Override
							public void accept(String s) {
								cam.setVideoStandard(SettingsDefinitions.VideoStandard.find(position), new CommonCallbacks.CompletionCallback() {
									@Override
									public void onResult(DJIError djiError) {
										if (djiError != null) {
											Log.d(TAG, "setVideoStandard errorDescription = " + djiError.getDescription());
										}
									}
								});
							}
						});
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Stores the raw position as the map type. There is no tag check, so every selection event
		// is saved.
		mapTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setMapType(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		mapEngineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// OK on the restart dialog stores the chosen engine id and restarts the app.
			private void confirmSelection(long id, DialogInterface dialogInterface, int i) {
				VisionPlusActivity.settings.setMapEngine((int) id);
				restartApp();
			}

			// Cancel puts the stored engine id back into the tag and selects its filtered position
			// through the helper, so the spinner shows the engine still in use.
			private void revertSelection(DialogInterface dialog, int which) {
				mapEngineSpinner.setTag(VisionPlusActivity.settings.mapEngine);
				mapEngineSpinner.setSelection(getHelper(GenSettingDialogFragment.this).toFilteredPosition(VisionPlusActivity.settings.mapEngine), false);
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, final long id) {
				// Compares the new item id with the engine id held in the tag of
				// mapEngineSpinner. That tag must already hold an Integer before the first
				// selection event, or the unboxing cast throws.
				if ((int) mapEngineSpinner.getTag() != (int) id && getActivity() != null) {
					VisionTools.showAlertDialogFromRes(
						getActivity(),
						R.string.warning_dialog_title,
						R.string.restart_required,
						R.string.btn_dlg_ok,
						R.string.btn_dlg_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								confirmSelection(id, dialogInterface, i);
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								revertSelection(dialogInterface, i);
							}
						},
					false);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// OK hands the position to onLanguageChanged, which stores the locale and restarts.
			private void confirmLanguage(int position, DialogInterface dialogInterface, int i) {
				onLanguageChanged(position);
			}

			// Cancel goes back to the stored language index, setting the tag first so that
			// selecting it again is ignored. When getCurrentLanguageIndex() returns -1, nothing is
			// reverted and the spinner stays on the rejected item.
			private void revertLanguage(DialogInterface dialogInterface, int i) {
				int prevIdx = getCurrentLanguageIndex();
				if (prevIdx != -1) {
					languageSpinner.setTag(prevIdx);
					languageSpinner.setSelection(prevIdx, false);
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				// The tag of languageSpinner holds the index of the current language and must
				// be set before the first event. Only a different position opens the restart
				// dialog.
				if ((int) languageSpinner.getTag() != position) {
					AppCompatDialog alertDialog = VisionTools.showAlertDialogFromRes(
						getActivity(),
						R.string.restart_required,
						R.string.restart_required_language,
						R.string.btn_dlg_ok,
						R.string.btn_dlg_cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								confirmLanguage(position, dialogInterface, i);
							}
						},
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								revertLanguage(dialogInterface, i);
							}
						},
					false);

					// LinkMovementMethod makes links in the restart message clickable; the null
					// check covers showAlertDialogFromRes returning no dialog.
					if (alertDialog != null) {
						((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Custom key spinners: each one stores the item id of its choice, not the position, as the
		// key's action. The C1 and C2 pairs share filtered adapters, and their first selection
		// comes from toFilteredPosition in initializeControls. There is no tag check, so repeated
		// events rewrite the same value.
		keyC1PanoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC1Pano((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC2PanoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC2Pano((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC1FocusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC1Focus((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC2FocusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC2Focus((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC1FpvSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC1Fpv((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC2FpvSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC2Fpv((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC2GsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC2Gs((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC1GsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC1Gs((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC1OrbitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC1Orbit((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC2OrbitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC2Orbit((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC1TrackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC1Track((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC2TrackSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC2Track((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC1FollowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC1Follow((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC2FollowSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC2Follow((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The long-press keys are stored through setKeyC1Lp2 and setKeyC2Lp2, also by item id.
		keyC1LongPressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC1Lp2((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC2LongPressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC2Lp2((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The five 5D directions store their item ids the same way.
		key5dUpSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKey5dUp((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		key5dDownSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKey5dDown((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		key5dLeftSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKey5dLeft((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		key5dRightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKey5dRight((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		key5dCenterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKey5dCenter((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Transmission channel for either a Lightbridge or a WiFi link. With Lightbridge,
		// positions 0 to 7 are channels 13 to 20 and position 8 is auto. With WiFi, position 0 is
		// auto and each later position indexes channelOptions. Lightbridge takes precedence when
		// both links exist.
		transmissionChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// After a Lightbridge channel write, a failure reloads the real channel into the
			// spinner, and the data rate is reloaded in both cases.
			private void onChannelSet(DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("setChannel: %s", djiError.getDescription()));
					loadChannelNumber();
				}

				loadDataRate();
			}

			// The channel number is sent even when the switch to manual failed; that error is only
			// logged. Position 2, for example, sends channel 15.
			private void onChannelSelectionMode(LightbridgeLink link, final int position, DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setChannelSelectionMode:manual: %s", djiError.getDescription()));
				}
				// Lightbridge channel numbers start at 13
				link.setChannelNumber(position + 13, djiError1 -> {
					onChannelSet(djiError1);
				});
			}

			// Reads the selection mode and channel back, so the spinner matches the link after the
			// write.
			private void onWifiSelectionMode(DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setSelectionMode: %s", djiError.getDescription()));
				}
				loadWifiChannelSelection();
			}

			private void onWifiChannelNumber(DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setChannelNumber: %s", djiError.getDescription()));
				}
				loadWifiChannelSelection();
			}

			private void onWifiCustomSelection(final int position, WiFiLink wifiLink, DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setSelectionMode: %s", djiError.getDescription()));
				}

				// position here is already shifted down by one. For example, spinner position 3
				// reads getChannelOptions()[2]. With no options, or an index past the end, no
				// channel number is sent after CUSTOM mode is set.
				if (getChannelOptions(GenSettingDialogFragment.this) != null && position < getChannelOptions(GenSettingDialogFragment.this).length) {
					final Integer channelNumber = getChannelOptions(GenSettingDialogFragment.this)[position];
					Log.d(TAG, String.format("going to set chan # to %d", channelNumber));

					wifiLink.setChannelNumber(channelNumber, (e) -> onWifiChannelNumber(e));
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The tag holds the last position shown. While it is null nothing is sent. It is
				// updated before the request, and after a failure the reload paths rewrite it.
				Object prev = getChannelSpinner2(GenSettingDialogFragment.this).getTag();
				if (prev != null && (int)prev != position) {
					getChannelSpinner2(GenSettingDialogFragment.this).setTag(position);
					Log.d(TAG, String.format("channel selected %d", position));

					LightbridgeLink lbLink = Litchi.getLightbridgeLink();
					final WiFiLink wifiLink = Litchi.getWiFiLink();

					// Lightbridge is checked first; the WiFi branch runs only when there is no
					// Lightbridge link.
					if (lbLink != null) {
						if (position == 8) {
							setLightbridgeChannelAuto();
						} else {
							lbLink.setChannelSelectionMode(ChannelSelectionMode.MANUAL, djiError -> {
								onChannelSelectionMode(lbLink, position, djiError);
							});
						}
					} else if (wifiLink != null) {
						if (position == 0) {
							wifiLink.setSelectionMode(WiFiSelectionMode.AUTO, djiError -> {
								onWifiSelectionMode(djiError);
							});
						} else {
							final int index = position - 1;
							wifiLink.setSelectionMode(WiFiSelectionMode.CUSTOM, djiError -> {
								onWifiCustomSelection(index, wifiLink, djiError);
							});
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		bandwidthSpinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// getDataRateIndex() is the applied mode, and selecting it again does nothing.
				// The pending index is recorded before branching, so the options dialog also sees
				// it.
				if (position == getDataRateIndex(GenSettingDialogFragment.this))
					return;

				setDataRateIndex(GenSettingDialogFragment.this, position);

				// Position 4 sends ChannelSelectionMode.AUTO through setLightbridgeChannelAuto
				// instead of a data rate.
				if (position == 4) {
					setLightbridgeChannelAuto();
					return;
				}

				// Any other position sets manual mode and then the data rate
				// LightbridgeDataRate.find(position + 1), so position 0 sends rate value 1.
				setPreviewQuality(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// OcuSync channel: position 0 selects AUTO mode. Any other position selects MANUAL and,
		// once that succeeds, sends the channel number parsed from the item text. This listener
		// leaves the tag as it is; resetChannelSpinners and setChannelSelections rewrite it.
		channel24Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// A failed channel write re-syncs both OcuSync spinners from the activity's cached
			// state through refreshChannelIndex.
			private void onChannelNumberSet(int chosenChannelNumber, DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setChannelNumber to %d: %s", chosenChannelNumber, djiError.getDescription()));
					refreshChannelIndex();
				} else {
					Log.d(TAG, String.format("ChannelNumber set to %d", chosenChannelNumber));
				}
			}

			// Runs only after MANUAL succeeded. The digits before any '.' become the channel
			// number, so an item "179.5" sends 179.
			private void sendChannelNumber(int position, DJIError djiError) {
				if (djiError == null) {
					OcuSyncLink link = Litchi.getOcuSyncLink();
					if (link != null) {
						String[] parts = getChannel24Spinner(GenSettingDialogFragment.this).getAdapter().getItem(position).toString().split("\\.");
						int chosenChannelNumber = Integer.parseInt(parts[0]);

						link.setChannelNumber(chosenChannelNumber, (djiError1 -> {
							onChannelNumberSet(chosenChannelNumber, djiError1);
						}));
					}
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Object prev = getChannel24Spinner(GenSettingDialogFragment.this).getTag();
				if (prev != null) {
					if ((int) prev != position) {
						if (position == 0) {
							setChannelSelection(ChannelSelectionMode.AUTO, (djiError -> {}));
						} else {
							setChannelSelection(ChannelSelectionMode.MANUAL, (djiError -> {
								sendChannelNumber(position, djiError);
							}));
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// OcuSync bandwidth: position 2 selects AUTO mode. Positions 0 and 1 select MANUAL and
		// then send OcuSyncBandwidth.find(position). refreshChannelIndex clamps the shown
		// bandwidth to positions 0 and 1, so the auto position stays 2.
		bandwidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// On failure the spinners are re-synced from the activity's cached state.
			private void onBandwidthSet(DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setChannelBandwidth: %s", djiError.getDescription()));
					refreshChannelIndex();
				}
			}

			private void sendBandwidth(int position, DJIError djiError) {
				if (djiError == null) {
					OcuSyncLink link = Litchi.getOcuSyncLink();
					if (link != null) {
						link.setChannelBandwidth(OcuSyncBandwidth.find(position), (djiError1 -> {
							onBandwidthSet(djiError1);
						}));
					}
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Object prev = bandwidthSpinner.getTag();
				if (prev != null) {
					if ((int) prev != position) {
						if (position == 2) {
							setChannelSelection(ChannelSelectionMode.AUTO, (djiError -> {}));
						} else {
							setChannelSelection(ChannelSelectionMode.MANUAL, (djiError -> {
								sendBandwidth(position, djiError);
							}));
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Frequency band, routed to OcuSync first and Lightbridge second. For OcuSync, choosing
		// the dual band while the activity reports MANUAL channel mode switches to AUTO first, and
		// sendFrequencyBand then sets the band whatever that switch returned. Lightbridge writes
		// are followed by a reload, which resets the tag and selection to the aircraft's band.
		frequencyBandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private void sendFrequencyBand(final OcuSyncFrequencyBand frequencyBand, DJIError djiError) {
				setFrequencyBand(frequencyBand, (Consumer<DJIError>) djiError1 -> {});
			}

			private void onFrequencyBandSet(DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to set freq band: %s", djiError.getDescription()));
				}

				loadLightbridgeFrequencyBand();
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				Object prev = getFrequencyBandSpinner(GenSettingDialogFragment.this).getTag();
				if (prev != null) {
					if (((int) prev != position)) {
						final LightbridgeLink lbLink = Litchi.getLightbridgeLink();
						final OcuSyncLink ocuLink = Litchi.getOcuSyncLink();

						if (isAdded()) {
							if (ocuLink != null) {
								final OcuSyncFrequencyBand frequencyBand = OcuSyncFrequencyBand.find(position);
								if (((VisionPlusActivity) getActivity()).channelSelectionMode == ChannelSelectionMode.MANUAL &&
									frequencyBand == OcuSyncFrequencyBand.FREQUENCY_BAND_DUAL) {
									setChannelSelection(ChannelSelectionMode.AUTO, (djiError) -> {
										sendFrequencyBand(frequencyBand, djiError);
									});
								} else {
									setFrequencyBand(frequencyBand, (Consumer<DJIError>) djiError -> {});
								}
							} else if (lbLink != null) {
								lbLink.setFrequencyBand(LightbridgeFrequencyBand.find(position), djiError -> {
									onFrequencyBandSet(djiError);
								});
							}
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Primary video source: position p maps to PhysicalSource.find(p + 4), and position 5 maps
		// to UNKNOWN, the inverse of refreshVideoSources; position 1, for example, asks for the
		// source with value 5. Passing null for the secondary lets updateVideoFeedSources keep or
		// swap the current one.
		primarySourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				Object prev = getPrimarySourceSpinner(GenSettingDialogFragment.this).getTag();
				if (prev != null) {
					if ((int)prev != position) {
						getPrimarySourceSpinner(GenSettingDialogFragment.this).setTag(position);
						updateVideoFeedSources(position == 5 ? PhysicalSource.UNKNOWN : PhysicalSource.find(position + 4), null);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Mirror of the primary listener for the secondary channel; the null primary keeps the
		// current primary source.
		secondarySourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				Object prev = getSecondarySourceSpinner(GenSettingDialogFragment.this).getTag();
				if (prev != null) {
					if ((int)prev != position) {
						getSecondarySourceSpinner(GenSettingDialogFragment.this).setTag(position);
						updateVideoFeedSources(null, position == 5 ? PhysicalSource.UNKNOWN : PhysicalSource.find(position + 4));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Lightbridge input source. Positions 1 to 3 enable the EXT video input port and then give
		// the LB input a bandwidth share of 1, 0 or 0.5. Positions 4 to 6 disable the port and
		// give the HDMI input 1, 0 or 0.5. Other positions only record the index. Each share is
		// sent only when the port step reports no error.
		lbSourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private void onCaseOneResult(DJIError djiError) {
				if (djiError == null) {
					setLbBandwidthAllocation(1f);
				}
			}

			private void onCaseTwoResult(DJIError djiError) {
				if (djiError == null) {
					setLbBandwidthAllocation(0f);
				}
			}

			private void onCaseThreeResult(DJIError djiError) {
				if (djiError == null) {
					setLbBandwidthAllocation(0.5f);
				}
			}

			private void onCaseFourResult(DJIError djiError) {
				if (djiError == null) {
					setHdmiBandwidthAllocation(1f);
				}
			}

			private void onCaseFiveResult(DJIError djiError) {
				if (djiError == null) {
					setHdmiBandwidthAllocation(0f);
				}
			}

			private void onCaseSixResult(DJIError djiError) {
				if (djiError == null) {
					setHdmiBandwidthAllocation(0.5f);
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// getChannelIndex() is the applied level, and selecting it again does
				// nothing. The pending mode is recorded before the license check.
				if (position == getChannelIndex(GenSettingDialogFragment.this))
					return;

				// Recorded before the port request, so repeating this position is ignored even if
				// the request later fails.
				setChannelIndex(GenSettingDialogFragment.this, position);

				switch (position) {
					case 1:
						setExtVideoInputPortEnabled(true, djiError -> {
							onCaseOneResult(djiError);
						});
						break;
					case 2:
						setExtVideoInputPortEnabled(true, djiError -> {
							onCaseTwoResult(djiError);
						});
						break;
					case 3:
						setExtVideoInputPortEnabled(true, djiError -> {
							onCaseThreeResult(djiError);
						});
						break;
					case 4:
						setExtVideoInputPortEnabled(false, djiError->{
							onCaseFourResult(djiError);
						});
						break;
					case 5:
						setExtVideoInputPortEnabled(false, djiError -> {
							onCaseFiveResult(djiError);
						});
						break;
					case 6:
						setExtVideoInputPortEnabled(false, djiError -> {
							onCaseSixResult(djiError);
						});
						break;
					default:
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Grid line and hd photo sync store the raw position with no tag check.
		gridLineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setGridline(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		hdPhotoSyncSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setHdPhotoSync(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Connection failsafe: the position is recorded first, then
		// ConnectionFailSafeBehavior.find(position) is sent, and the results are only logged.
		// Without a flight controller the position is still recorded, so choosing it again sends
		// nothing.
		rcSignalLostSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if (position == getPendingModeIndex(GenSettingDialogFragment.this))
					return;

				setPendingModeIndex(GenSettingDialogFragment.this, position);
				FlightController flightController = Litchi.getFlightController();
				if (flightController != null) {
					Log.d(TAG, String.format("rcsignallostsp item selected: %d; setting conn failsafe", position));
					flightController.setConnectionFailSafeBehavior(ConnectionFailSafeBehavior.find(position), (djiError) -> {
						if (djiError != null) {
							Log.d(TAG, String.format("failed to setFlightFailsafeOperation: %s", djiError.getDescription()));
						} else {
							Log.d(TAG, "setting conn failsafe success");
						}
					});
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		autoRecordSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				VisionPlusActivity.settings.setAutoRecord(isChecked);
			}
		});

		// The zebra setting is stored, and then onZebraSettingChanged is called on the activity
		// while one exists.
		zebrasSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				VisionPlusActivity.settings.setZebra(isChecked);
				if(getActivity()!= null) {
					((VisionPlusActivity)getActivity()).onZebraSettingChanged();
				}
			}
		});

		// getChannelSpinner returns peakFocusThresholdSpinner, whose tag initializeControls sets
		// to the stored threshold. Only a different position is saved and reported to the
		// activity.
		peakFocusThresholdSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Object prev = getChannelSpinner(GenSettingDialogFragment.this).getTag();
				if (prev != null && (int)prev != position) {
					getChannelSpinner(GenSettingDialogFragment.this).setTag(position);
					VisionPlusActivity.settings.setPeakFocusThreshold(position);
					if (getActivity() !=null) {
						((VisionPlusActivity)getActivity()).onPeakFocusSettingChanged();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Gimbal mode: the tag changes only after the gimbal accepts the mode. On failure the
		// previous position is reselected on the UI thread; because the tag still holds that
		// position, the resulting selection event sends nothing.
		gimbalModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private void revertGimbalMode(int position) {
				if (getActivity() != null) {
					gimbalModeSpinner.setSelection(position, false);
				}
			}

			private void onGimbalModeSet(final int prev, int position, DJIError djiError) {
				if (djiError != null) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(() -> revertGimbalMode(prev));
					}
				} else {
					gimbalModeSpinner.setTag(position);
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				Object prev = gimbalModeSpinner.getTag();
				if (prev != null && (int)prev != position) {
					final int prevNum = (int)prev;
					final Gimbal gimbal = Litchi.getGimbal();
					if (gimbal != null) {
						gimbal.setMode(GimbalMode.find(position), djiError -> {
							onGimbalModeSet(prevNum, position, djiError);
						});
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The pitch range extension goes to the gimbal. The result is only logged, and the switch
		// is not reverted on failure.
		gimbalExtSwitch.setOnCheckedChangeListener((v, isChecked) -> {
			Gimbal gimbal = Litchi.getGimbal();
			if (gimbal != null) {
				gimbal.setPitchRangeExtensionEnabled(isChecked, new CommonCallbacks.CompletionCallback() {
					@Override
					public void onResult(DJIError djiError) {
						if (djiError != null) {
							Log.d(TAG, String.format("failed to setPitchRangeExtensionEnabled to %s, err: %s", isChecked ? "true" : "false", djiError.getDescription()));
						} else {
							Log.d(TAG, String.format("set pitch range extension: %s", isChecked ? "enabled" : "disabled"));
						}
					}
				});
			}
		});

		// Auto lock gimbal is written through the current camera rather than the gimbal; results
		// are only logged.
		gimbalLockSwitch.setOnCheckedChangeListener((v, isChecked) -> {
			Camera cam = Litchi.getCurrentCamera();
			if (cam != null) {
				cam.setAutoLockGimbalEnabled(isChecked, new CommonCallbacks.CompletionCallback() {
					@Override
					public void onResult(DJIError djiError) {
						if (djiError != null) {
							Log.d(TAG, String.format("failed to setAutoLockGimbalEnabled to %s, err: %s", isChecked ? "true" : "false", djiError.getDescription()));
						} else {
							Log.d(TAG, String.format("setAutoLockGimbalEnabled: %s", isChecked ? "enabled" : "disabled"));
						}
					}
				});
			}
		});

		// Yaw simultaneous follow goes to the gimbal; the switch keeps its new state even when the
		// write fails.
		gimbalSyncSwitch.setOnCheckedChangeListener((v, isChecked) -> {
			Gimbal gimbal = Litchi.getGimbal();
			if (gimbal != null) {
				gimbal.setYawSimultaneousFollowEnabled(isChecked, new CommonCallbacks.CompletionCallback() {
					@Override
					public void onResult(DJIError djiError) {
						if (djiError != null) {
							Log.d(TAG, String.format("failed to setYawSimultaneousFollowEnabled to %s, err: %s", isChecked ? "true" : "false", djiError.getDescription()));
						} else {
							Log.d(TAG, String.format("setYawSimultaneousFollowEnabled: %s", isChecked ? "enabled" : "disabled"));
						}
					}
				});
			}
		});

		// Hardware decoding asks for confirmation first in showHwDecodingWarning. Front LEDs go
		// through onFrontLedsChanged, which reads the current LED settings before writing.
		hwDecodingSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> showHwDecodingWarning(buttonView, isChecked));
		frontLedsSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onFrontLedsChanged(buttonView, isChecked));
		// These two mission options are stored locally and nothing is sent to the aircraft.
		djiInterpolateSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> VisionPlusActivity.settings.setUseDjiWpGimbal(isChecked));
		panoUseWaypointModeSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> VisionPlusActivity.settings.setPanoUseWp2(isChecked));

		// Histogram and gimbal gesture preferences are stored locally only.
		showHistogramSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> VisionPlusActivity.settings.setHistoEnabled(isChecked));
		gimbalEnableControlsSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> VisionPlusActivity.settings.setGimbalGesture(isChecked));

		// Smart return-to-home goes to the flight controller. Failures are logged and the switch
		// is not reverted.
		smartRthSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			FlightController controller = Litchi.getFlightController();
			if (controller != null) {
				controller.setSmartReturnToHomeEnabled(isChecked, djiError -> {
					if (djiError != null) {
						Log.d(TAG, String.format("failed to setSmartReturnToHomeEnabled: %s", djiError.getDescription()));
					}
				});
			}
		});

		exitMissionOnSignalLossSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
			VisionPlusActivity.settings.setGsExitOnSignalLoss(isChecked);
		});

		// Vision assisted positioning goes to the flight assistant; without one, the switch
		// changes locally only.
		vpsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			FlightAssistant fa = Litchi.getFlightAssistant();
			if (fa != null) {
				fa.setVisionAssistedPositioningEnabled(isChecked,  djiError -> {
					if (djiError != null) {
						Log.d(TAG, String.format("failed to setVisionPositioningEnabled: %s", djiError.getDescription()));
					}
				});
			}
		});

		// Landing protection and precision landing writes read the state back afterwards. The
		// avoidance switch calls setCollisionAvoidanceEnabled with no follow-up callback.
		landingProtectSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onLandingProtectionChanged(buttonView, isChecked));
		precisionLandingSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onPrecisionLandingChanged(buttonView, isChecked));
		avoidSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onCollisionAvoidanceChanged(buttonView, isChecked));

		// APAS goes to the flight assistant; failures are only logged.
		apasSwitch.setOnCheckedChangeListener((buttonView, isChecked)-> {
			FlightAssistant fa = Litchi.getFlightAssistant();
			if (fa != null) {
				fa.setAdvancedPilotAssistanceSystemEnabled(isChecked, djiError -> {
					if (djiError != null) {
						Log.d(TAG, String.format("failed to setAdvancedPilotAssistanceSystemEnabled: %s", djiError.getDescription()));
					}
				});
			}
		});

		// Picking an avoidance mode first turns collision avoidance on, then sets the mode for the
		// index of the checked child.
		avoidV2RadioGroup.setOnCheckedChangeListener((group, checkedId) -> onObstacleModeChecked(group, checkedId));

		// Forbid side fly goes to the flight assistant; failures are only logged.
		forbidSideFlySwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			FlightAssistant fa = Litchi.getFlightAssistant();
			if (fa != null) {
				fa.setForbidSideFlyEnable(isChecked, djiError -> {
					if (djiError != null) {
						Log.d(TAG, String.format("failed to setForbidSideFlyEnable: %s", djiError.getDescription()));
					}
				});
			}
		});

		// The dynamic home point and flight log switches store preferences only.
		dynamicHomePointSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				VisionPlusActivity.settings.setDynHp(isChecked);
			}
		});

		flightLogsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				VisionPlusActivity.settings.setFlightLogs(isChecked);
			}
		});

		// HD live view: the shared refreshEvent.hdLiveViewEnabled flag changes only when the
		// camera accepts the write.
		cameraFullHdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, final boolean isChecked) {
				final Camera cam = Litchi.getCurrentCamera();
				if (cam != null) {
					cam.setHDLiveViewEnabled(isChecked, new CommonCallbacks.CompletionCallback() {
						@Override
						public void onResult(DJIError djiError) {
							if (djiError != null) {
								Log.d(TAG, String.format("failed to setHighDefinitionLiveViewEnabled: %s", djiError.getDescription()));
							} else {
								Litchi.refreshEvent.hdLiveViewEnabled = isChecked;
							}
						}
					});
				}
			}
		});

		// The portrait switch sends nothing to the camera. It posts OrientationChangedEvent on the
		// event bus only when the requested orientation differs from refreshEvent.orientation, so
		// asking for the current orientation posts nothing.
		cameraPortraitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				if ((!isChecked && Litchi.refreshEvent.orientation != SettingsDefinitions.Orientation.LANDSCAPE) ||
						(isChecked && Litchi.refreshEvent.orientation != SettingsDefinitions.Orientation.PORTRAIT)) {
					Litchi.getEventBus().post(new VisionPlusActivity.OrientationChangedEvent());
				}
			}
		});

		// Double output is stored with false as the second argument.
		doubleOutputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				VisionPlusActivity.settings.setDoubleOutput(isChecked, false);
			}
		});

		secondFeedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> VisionPlusActivity.settings.setShow2ndVideoFeed(isChecked));
		// Formats the SD card after a confirm dialog. The SDK result is posted to the UI thread
		// and shown as a message. A new thread then sleeps 3 s before calling updateSdCardText,
		// which posts its own UI update, so the wait stays off the UI thread.
		formatSdCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VisionTools.showAlertDialogFromRes(getActivity(), R.string.format_sd_card, R.string.format_sdcard_confirm, R.string.btn_dlg_yes, R.string.btn_dlg_cancel, new DialogInterface.OnClickListener() {
					private void waitAndRefresh() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}

						updateSdCardText();
					}

					private void onFormatFinished(DJIError djiError) {
						if (djiError == null) {
							logMessage(getString(R.string.card_format_complete));
						} else {
							Log.d(TAG, "formatSDCard errorDescription = " + djiError.getDescription());
							logMessage(getString(R.string.card_format_fail));
						}
						new Thread(() -> waitAndRefresh()).start();
					}

					private void postFormatResult(DJIError djiError) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(() -> onFormatFinished(djiError));
						}
					}

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Camera cam = Litchi.getCurrentCamera();
						if (cam != null) {
							cam.formatSDCard(djiError -> postFormatResult(djiError));
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				}, true);
			}
		});

		// Same flow for internal storage: it formats INTERNAL_STORAGE and refreshes the storage
		// text, and its messages reuse the card format strings.
		formatInternalStorageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VisionTools.showAlertDialogFromRes(getActivity(), R.string.camera_format_internalstorage, R.string.internalstorage_format_msg, R.string.btn_dlg_yes, R.string.btn_dlg_cancel, new DialogInterface.OnClickListener() {
					private void waitAndRefresh() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}

						updateStorageText();
					}

					private void onFormatFinished(DJIError djiError) {
						if (djiError == null) {
							logMessage(getString(R.string.card_format_complete));
						} else {
							Log.d(TAG, "formatSDCard errorDescription = " + djiError.getDescription());
							logMessage(getString(R.string.card_format_fail));
						}
						new Thread(() -> waitAndRefresh()).start();
					}

					private void postFormatResult(DJIError djiError) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(() -> onFormatFinished(djiError));
						}
					}

					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Camera cam = Litchi.getCurrentCamera();
						if (cam != null) {
							cam.formatStorage(SettingsDefinitions.StorageLocation.INTERNAL_STORAGE, djiError -> {
								postFormatResult(djiError);
							});
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {

					}
				}, true);
			}
		});

		// Video compression. For model code 0x1b with a camera color other than NONE, choosing
		// H264 is refused: the spinner returns to refreshEvent's standard when that is known, and
		// a CompressionWarningEvent is posted. Otherwise the camera is switched to RECORD_VIDEO
		// and the standard is written. Success stores the position in the tag and the standard in
		// refreshEvent; failure restores the spinner from refreshEvent unless that is Unknown.
		videoCompressionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private void restoreCompressionSelection() {
				if (getActivity() != null) {
					videoCompressionSpinner.setTag(Litchi.refreshEvent.videoCompressionStandard.value());
					videoCompressionSpinner.setSelection(Litchi.refreshEvent.videoCompressionStandard.value(), false);
				}
			}

			private void handleCompressionResult(int position, final SettingsDefinitions.VideoFileCompressionStandard encoding, DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setVideoFileCompressionStandard: %s", djiError.getDescription()));

					if (Litchi.refreshEvent.videoCompressionStandard != SettingsDefinitions.VideoFileCompressionStandard.Unknown) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(() -> {
								restoreCompressionSelection();
							});
						}
					}
				} else {
					videoCompressionSpinner.setTag(position);
					Litchi.refreshEvent.videoCompressionStandard = encoding;
				}
			}

			private void applyCompression(final Camera cam, final SettingsDefinitions.VideoFileCompressionStandard encoding, int position, String s) {
				cam.setVideoFileCompressionStandard(encoding, djiError -> {
					handleCompressionResult(position, encoding, djiError);
				});
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				Object prev = videoCompressionSpinner.getTag();

				if (prev != null) {
					if ((int) prev != position) {
						final Camera cam = Litchi.getCurrentCamera();
						if (cam != null) {
							final SettingsDefinitions.VideoFileCompressionStandard encoding = SettingsDefinitions.VideoFileCompressionStandard.find(position);

							if (Litchi.getModelCode(true) == 0x1b && Litchi.refreshEvent.cameraColor != SettingsDefinitions.CameraColor.NONE &&
									encoding == SettingsDefinitions.VideoFileCompressionStandard.H264) {
								//reset selection
								if (Litchi.refreshEvent.videoCompressionStandard != SettingsDefinitions.VideoFileCompressionStandard.Unknown) {
									videoCompressionSpinner.setTag(Litchi.refreshEvent.videoCompressionStandard.value());
									videoCompressionSpinner.setSelection(Litchi.refreshEvent.videoCompressionStandard.value(), false);
								}
								Litchi.getEventBus().post(new VisionPlusActivity.CompressionWarningEvent());
							} else {
								Litchi.refreshEvent.switchCameraMode(SettingsDefinitions.CameraMode.RECORD_VIDEO, (Consumer<String>) s -> {
									applyCompression(cam, encoding, position, s);
								});
							}
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Storage location: on success the tag and refreshEvent.storageLocation are updated and
		// CaptureModeChangedEvent is posted. On failure the spinner is restored from refreshEvent
		// unless that is UNKNOWN.
		storageLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private void restoreStorageSelection() {
				if (getActivity() != null) {
					storageLocationSpinner.setTag(Litchi.refreshEvent.storageLocation.value());
					storageLocationSpinner.setSelection(Litchi.refreshEvent.storageLocation.value(), false);
				}
			}

			private void handleStorageResult(int position, SettingsDefinitions.StorageLocation storageLocationEnum, DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setStorageLocation: %s", djiError.getDescription()));

					if (Litchi.refreshEvent.storageLocation != SettingsDefinitions.StorageLocation.UNKNOWN) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(() -> restoreStorageSelection());
						}
					}
				} else {
					storageLocationSpinner.setTag(position);
					Litchi.refreshEvent.storageLocation = storageLocationEnum;
					Litchi.getEventBus().post(new VisionPlusActivity.CaptureModeChangedEvent());
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				Object prev = storageLocationSpinner.getTag();
				if (prev != null) {
					if ((int) prev != position) {
						Camera cam = Litchi.getCurrentCamera();
						if (cam != null) {
							SettingsDefinitions.StorageLocation location = SettingsDefinitions.StorageLocation.find(position);
							cam.setStorageLocation(location, djiError -> {
								handleStorageResult(position, location, djiError);
							});
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// Downward fill light is compared and sent by item id, like anti-flicker. The tag changes
		// only on success, and a failure leaves the spinner on the new choice.
		bottomLightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private void handleFillLightResult(long id, DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setDownwardFillLightMode: %s", djiError.getDescription()));
				} else {
					bottomLightSpinner.setTag((int)id);
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Object prev = bottomLightSpinner.getTag();
				if (prev != null) {
					if ((int)prev != (int) id) {
						FlightAssistant fa = Litchi.getFlightAssistant();
						if (fa != null) {
							fa.setDownwardFillLightMode(FillLightMode.find((int) id), djiError -> {
								handleFillLightResult(id, djiError);
							});
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The find-aircraft screen depends on the map engine: engine 0 opens
		// FindMyAircraftActivity, and any other engine opens the alternative map activity.
		findMyAircraftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), VisionPlusActivity.settings.mapEngine == 0 ? FindMyAircraftActivity.class : FindMyAircraftMapboxActivity.class);
				startActivity(intent);
			}
		});

		// The license check reports through showLicenseCheckResult; the account entry opens
		// AccountSettingsActivity.
		licenseCheckButton.setOnClickListener(view -> onLicenseCheckClick(view));
		deleteAccountButton.setOnClickListener(view -> openAccountSettings(view));
		uploadLogsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		helpButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), HelpActivity.class);
				startActivity(intent);
			}
		});

		privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PrivacyActivity.class);
				startActivity(intent);
			}
		});

		// Feedback needs an active network, and without one a message is shown instead of the
		// feedback screen. isAdded() guards against a click arriving after detach.
		sendFeedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isAdded()) {
					if (!ConnectivityHelper.INSTANCE.isNetworkActive(getActivity().getApplicationContext())) {
						String errorMsg = getString(R.string.setting_send_feedback_no_internet);
						((VisionPlusActivity)getActivity()).showMessage(errorMsg, 0, -1);
					} else {
						((VisionPlusActivity) getActivity()).openFeedback();
					}
				}
			}
		});

		airdataTokenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AirdataTokenActivity.class);
				startActivity(intent);
			}
		});

		// The EULA text is an HTML string resource rendered with Html.fromHtml, in a dialog that
		// has only a close button.
		eulaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = getString(R.string.eula_msg);
				VisionTools.showAlertDialog(getActivity(), getString(R.string.eula_title), Html.fromHtml(msg), getString(R.string.btn_dlg_close), null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						//nothing - just close it
					}
				}, null, false);
			}
		});

		exitText.setOnClickListener(view -> onExitClick(view));

		// Reset all settings runs after a confirm dialog whose message links are made clickable.
		// OK clears every setting and restarts; cancel does nothing.
		resetAllSettingsButton.setOnClickListener(new View.OnClickListener() {
			private void onResetConfirmed(DialogInterface dialogInterface, int i) {
				resetAllSettings();
			}

			@Override
			public void onClick(View view) {
				AppCompatDialog resetAlert = VisionTools.showAlertDialogFromRes(getActivity(), R.string.restart_required, R.string.restart_required_resetall, R.string.btn_dlg_ok, R.string.btn_dlg_cancel,
						(dialogInterface, i) -> onResetConfirmed(dialogInterface, i), (dialogInterface, i) -> {}, false);

				if (resetAlert != null) {
					((TextView) resetAlert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
		});

		// Lens calibration: after OK, the activity starts camera calibration and this dialog
		// closes.
		calibLensText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VisionTools.showAlertDialogFromRes(getActivity(), R.string.camera_calibrate, R.string.camera_calibrate_confirm, R.string.btn_dlg_ok, R.string.btn_dlg_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (getActivity() != null) {
							((VisionPlusActivity)getActivity()).startCameraCalibration();
						}
						dismiss();
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						//nothing - just close it
					}
				}, true);
			}
		});

		// Camera factory reset; only a failure is reported, as a message with the SDK error text.
		resetCameraSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VisionTools.showAlertDialogFromRes(getActivity(), R.string.reset_camera_settings, R.string.camera_settings_reset_confirm, R.string.btn_dlg_yes, R.string.btn_dlg_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Camera cam = Litchi.getCurrentCamera();
						if (cam != null) {
							cam.restoreFactorySettings(new CommonCallbacks.CompletionCallback() {
								@Override
								public void onResult(DJIError djiError) {
									if (djiError != null && getActivity() != null) {
										((VisionPlusActivity)getActivity()).showMessage(djiError.getDescription(), 0, -1);
									}
								}
							});
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						//nothing - just close it
					}
				}, true);
			}
		});

		// Safe area, entered in the current unit and stored in metres; accepted values lie from 0
		// to 10000 m. Imperial input is divided first, so 328 ft becomes about 99.97 m. Text that
		// does not parse leaves the value at 0, which is in range and is stored. An accepted value
		// hides the keyboard and returns true; a rejected one shows an error and restores the
		// field.
		safeAreaEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Float area = 0f;
					try {
						area = Float.parseFloat(v.getText().toString());
					} catch (NumberFormatException ex) {

					}

					if (VisionPlusActivity.settings.unit == 2) { //M-imperial
						area /= METERS_TO_FEET;
					}

					if (area >= 0f && area <= 10000f) {
						VisionPlusActivity.settings.setGsSafeArea(area);
						refreshSettings(GenSettingDialogFragment.this);
						return true;
					} else {
						((VisionPlusActivity) getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						refreshMaxAltitudeText();
					}
				}
				return false;
			}
		});

		// Go-home height, accepted only from 20 to 500 m after unit conversion, then rounded to
		// whole metres: 100 ft gives 30.48 m and is sent as 30. The field stays disabled until the
		// callback, which re-enables it on the UI thread and, on failure, restores the old value
		// with an error. Unparsed text stays 0 and is rejected.
		goHomeAltitudeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					double altitude = 0;
					try {
						altitude = Double.parseDouble(v.getText().toString());
					} catch (NumberFormatException nfe) {

					}

					if (VisionPlusActivity.settings.unit == 2) { //M-imperial
						altitude /= METERS_TO_FEET;
					}

					if (altitude >= 20.0 && altitude <= 500.0) {
						goHomeAltitudeInput.setEnabled(false);
						VisionPlusActivity.settings.setGoHomeHeight((int)Math.floor(altitude + 0.5), new Settings.GoHomeHeightCallback() {
							@Override
							public void onResult(final boolean success) {
								if (isAdded()) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											goHomeAltitudeInput.setEnabled(true);
											if (!success) {
												refreshGoHomeAltitude();
												((VisionPlusActivity) getActivity()).showMessageRes(R.string.gohome_altitude_set_fail, 0, -1);
											}
										}
									});
								}
							}
						});
						refreshSettings(GenSettingDialogFragment.this);
						return true;
					} else {
						if (VisionPlusActivity.settings.unit == 2) {
							((VisionPlusActivity) getActivity()).showMessageRes(R.string.gohome_altitude_invalid_feet, 0, -1);
						} else {
							((VisionPlusActivity) getActivity()).showMessageRes(R.string.gohome_altitude_invalid, 0, -1);
						}
						refreshGoHomeAltitude();
					}
				}

				// This runs for every editor action, not only DONE: a negative stored height keeps
				// the field empty with the hint.
				if (VisionPlusActivity.settings.goHomeHeight < 0) {
					goHomeAltitudeInput.setHint(getAltitudeHint(GenSettingDialogFragment.this));
					goHomeAltitudeInput.setText("");
				}

				return false;
			}
		});

		// Max flight height follows the same 20 to 500 m rule and rounding; on failure or
		// rejection, updateAltitudeUnits restores the displayed value.
		maxAltitudeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					double altitude = 0;
					try {
						altitude = Double.parseDouble(v.getText().toString());
					} catch (NumberFormatException nfe) {

					}

					if (VisionPlusActivity.settings.unit == 2) { //M-imperial
						altitude /= METERS_TO_FEET;
					}

					if (altitude >= 20.0 && altitude <= 500.0) {
						getMaxAltitudeInput(GenSettingDialogFragment.this).setEnabled(false);
						VisionPlusActivity.settings.setMaxFlightHeight((int)Math.floor(altitude + 0.5), new Settings.MaxHeightCallback() {
							@Override
							public void onResult(final boolean success) {
								if (isAdded()) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											getMaxAltitudeInput(GenSettingDialogFragment.this).setEnabled(true);
											if (!success) {
												updateAltitudeUnits();
												((VisionPlusActivity) getActivity()).showMessageRes(R.string.max_altitude_set_fail, 0, -1);
											}
										}
									});
								}
							}
						});
						refreshSettings(GenSettingDialogFragment.this);
						return true;
					} else {
						((VisionPlusActivity) getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						updateAltitudeUnits();
					}
				}

				if (VisionPlusActivity.settings.maxFlightHeight < 0) {
					getMaxAltitudeInput(GenSettingDialogFragment.this).setHint(getAltitudeHint(GenSettingDialogFragment.this));
					getMaxAltitudeInput(GenSettingDialogFragment.this).setText("");
				}

				return false;
			}
		});

		// Compass calibration starts on a CompassCalibrationTask after a confirm dialog; cancel
		// does nothing.
		calibrateText.setOnClickListener(new View.OnClickListener() {
			private void startCompassCalibration(DialogInterface dialogInterface, int i) {
				new CompassCalibrationTask().execute();
			}

			@Override
			public void onClick(View v) {
				VisionTools.showAlertDialogFromRes(getActivity(), 0, R.string.compass_calib_confirm2, R.string.btn_dlg_yes, R.string.btn_dlg_cancel, (dialogInterface, i) -> startCompassCalibration(dialogInterface, i), (dialogInterface, i) -> {

				}, true);
			}
		});

		// The voice switches below store preferences only and send nothing to the aircraft.
		enableSpeechSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VisionPlusActivity.settings.setVoiceEnable(isChecked);
			}
		});

		altitudeFeedbackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VisionPlusActivity.settings.setAltitudeFeedback(isChecked);
			}
		});

		distanceFeedbackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VisionPlusActivity.settings.setDistFeedback(isChecked);
			}
		});

		speedFeedbackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VisionPlusActivity.settings.setSpeedFeedback(isChecked);
			}
		});

		batteryFeedbackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VisionPlusActivity.settings.setBatteryFeedback(isChecked);
			}
		});

		batteryVoltageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VisionPlusActivity.settings.setBatteryVoltage(isChecked);
			}
		});
		gpsCoordsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VisionPlusActivity.settings.setShowGps(isChecked);

			}
		});

		// GPS format: the tag holds the current ordinal, and positions map to
		// Settings.GPSFormat.values() in order. Repeating the tagged position is ignored.
		gpsFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if ((int)gpsFormatSpinner.getTag() == position)
					return;

				gpsFormatSpinner.setTag(position);
				VisionPlusActivity.settings.setGpsFormat(Settings.GPSFormat.values()[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		vpsHeightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VisionPlusActivity.settings.setShowVps(isChecked);
			}
		});

		homeOrientationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VisionPlusActivity.settings.setShowHomeOrient(isChecked);
			}
		});

		// Voice interval, accepted from 10 to 300. The float is truncated, so 45.9 is stored as
		// 45. Rejected or unparsed input restores the stored value in the field.
		voiceFreqEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Float voice = 0f;
					try {
						voice = Float.parseFloat(v.getText().toString());
					}
					catch (NumberFormatException ex) {

					}
					if (voice >= 10f && voice <= 300f) {
						VisionPlusActivity.settings.setVoiceFreq((int)voice.floatValue());
						refreshSettings(GenSettingDialogFragment.this);
						return true;
					} else {
						((VisionPlusActivity)getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						voiceFreqEdit.setText(String.valueOf(VisionPlusActivity.settings.voiceFreq));
					}
				}

				return false;
			}
		});

		// Same rule for the feedback interval, with a lower bound of 15.
		feedbackFreqEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Float voice = 0f;
					try {
						voice = Float.parseFloat(v.getText().toString());
					}
					catch (NumberFormatException ex) {

					}
					if (voice >= 15f && voice <= 300f) {
						VisionPlusActivity.settings.setVoiceFeedbackFreq((int)voice.floatValue());
						refreshSettings(GenSettingDialogFragment.this);
						return true;
					} else {
						((VisionPlusActivity)getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						feedbackFreqEdit.setText(String.valueOf(VisionPlusActivity.settings.voiceFeedbackFreq));
					}
				}

				return false;
			}
		});

		// Follow location accuracy, entered in the current unit and stored in metres from 0 to
		// 200; 100 ft becomes about 30.5 m. Unparsed text stays 0 and is accepted.
		locAccEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Float acc = 0f;
					try {
						acc = Float.parseFloat(v.getText().toString());
					}
					catch (NumberFormatException ex) {

					}

					if (VisionPlusActivity.settings.unit == 2) { //M-imperial
						acc /= METERS_TO_FEET;
					}

					if (acc >= 0f && acc <= 200f) {
						VisionPlusActivity.settings.setFollowLocAcc(acc);
						refreshSettings(GenSettingDialogFragment.this);
						return true;
					} else {
						((VisionPlusActivity) getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						refreshMaxDistanceText();
					}
				}
				return false;
			}
		});

		// Battery warning percent, an integer from 1 to 100. Unparsed text stays 0 and is
		// rejected, and a rejection puts the stored threshold back into this field.
		batteryWarningEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					int pct = 0;
					try {
						pct = Integer.parseInt(v.getText().toString());
					}
					catch (NumberFormatException ex) {

					}

					if (pct >= 1 && pct <= 100) {
						VisionPlusActivity.settings.setBatteryWarningThreshold(pct);
						refreshSettings(GenSettingDialogFragment.this);
						return true;
					} else {
						((VisionPlusActivity)getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						getPasswordInput(GenSettingDialogFragment.this).setText(String.valueOf(VisionPlusActivity.settings.batteryWarningThreshold));
					}
				}
				return false;
			}
		});

		// GPS warning satellite count, an integer from 1 to 40; unparsed text stays 0 and is
		// rejected.
		gpsWarningEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					int sats = 0;
					try {
						sats = Integer.parseInt(v.getText().toString());
					}
					catch (NumberFormatException ex) {

					}

					if (sats >= 1 && sats <= 40) {
						VisionPlusActivity.settings.setGpsWarningThreshold(sats);
						refreshSettings(GenSettingDialogFragment.this);
						return true;
					} else {
						((VisionPlusActivity)getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						gpsWarningEdit.setText(String.valueOf(VisionPlusActivity.settings.gpsWarningThreshold));
					}
				}

				return false;
			}
		});

		aeryonStreamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the empty choice and clears the stored stream id. The chosen stream
				// is also the client's session, which telemetry is sent under.
				if (position == 0) {
					VisionPlusActivity.settings.setAeryonStreamId("");
					if (getActivity() != null) {
						((VisionPlusActivity) getActivity()).aeryonClient.setSessionId("");
					}
					return;
				}
				// Other positions need the activity's client. Position p reads stream p - 1 from
				// client.getSessions(), and a position past the end of the list clears the id.
				if (getActivity() == null) {
					return;
				}
				AeryonClient client = ((VisionPlusActivity) getActivity()).aeryonClient;
				ArrayList streams = client.getSessions();
				if (position - 1 < streams.size()) {
					VisionPlusActivity.settings.setAeryonStreamId(((AeryonClient.Stream) streams.get(position - 1)).id);
					client.setSessionId(VisionPlusActivity.settings.aeryonStreamId);
					return;
				}
				VisionPlusActivity.settings.setAeryonStreamId("");
				client.setSessionId("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// DONE in the token field only closes the keyboard; the login button reads the token.
		aeryonTokenInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					refreshSettings(GenSettingDialogFragment.this);
					return true;
				}
				return false;
			}
		});

		// Toggles between logout and login. With a device serial, the credentials are cleared and
		// the stream and account rows redrawn. Otherwise the token must be exactly 20 characters.
		// A token that passes shows the progress bar and authenticates, and the result on the UI
		// thread either shows an error or reloads the streams and the account row.
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() == null) {
					return;
				}

				if (((VisionPlusActivity)getActivity()).aeryonClient.hasDeviceSerial()) {
					((VisionPlusActivity)getActivity()).aeryonClient.clearCredentials();
					loadAeryonStreams();
					updateAccountView();
				} else {
					String email = getEmailInput(GenSettingDialogFragment.this).getText().toString();
					if (email.length() == 20) {
						aeryonAccountProgressBar.setVisibility(View.VISIBLE);
						((VisionPlusActivity) getActivity()).aeryonClient.authenticate(email, new AeryonClient.TokenCallback() {
							@Override
							public void onResult(final String error) {
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											aeryonAccountProgressBar.setVisibility(View.GONE);
											if (error != null) {
												((VisionPlusActivity) getActivity()).showError(getString(R.string.aeryon_login_failed_fmt, error));
											} else {
												loadAeryonStreams();
												updateAccountView();
											}
										}
									});
								}
							}
						});
					} else {
						((VisionPlusActivity) getActivity()).showErrorRes(R.string.aeryon_token_error);
					}
				}
			}
		});

		// The two bitrate spinners store the raw position.
		rtmpBitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setRtmpBitrate(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		vueBitrateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setVueBitrate(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// DONE stores the hd token quietly and closes the keyboard; the debounced save below also
		// runs on every edit.
		hdTokenEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					VisionPlusActivity.settings.setHealthyDronesHashQuietly(v.getText().toString());
					refreshSettings(GenSettingDialogFragment.this);
					return true;
				}
				return false;
			}
		});

		// Removing the watcher from the earlier onStart keeps a single watcher on the field.
		if (hdTokenWatcher != null) hdTokenEdit.removeTextChangedListener(hdTokenWatcher);
		// Every edit stores the text quietly and restarts a 5 s timer. Only text left unchanged
		// for 5 s is saved through the non-quiet setter with true. Typing three characters within
		// 2 s therefore makes one call, 5 s after the last character. The task cancels its own
		// timer so that the timer's thread ends.
		hdTokenWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s != null) {
					//schedule task
					final String text = s.toString();
					VisionPlusActivity.settings.setHealthyDronesHashQuietly(text);

					if (getRefreshTimer(GenSettingDialogFragment.this) != null) {
						getRefreshTimer(GenSettingDialogFragment.this).cancel();
						getRefreshTimer(GenSettingDialogFragment.this).purge();
						setRefreshTimer(GenSettingDialogFragment.this, null);
					}
					final Timer timer = new Timer();
					setRefreshTimer(GenSettingDialogFragment.this, timer);
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							VisionPlusActivity.settings.setHealthyDronesHash(text, true);
							timer.cancel();
						}
					}, 5000);
				}
			}
		};
		hdTokenEdit.addTextChangedListener(hdTokenWatcher);

		// Manual sync: the button is disabled with a syncing label, and a request is posted on the
		// event bus. Result codes map to messages. For code 0 the payload is split on '_', and its
		// first part fills the success message.
		hdManualSyncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hdManualSyncButton.setEnabled(false);
				hdManualSyncButton.setText(R.string.hd_manualsync_syncing_ellipsis);
				Litchi.getEventBus().post(new VisionPlusActivity.ManualSyncRequest(false, new VisionPlusActivity.ManualSyncRequest.ManualSyncCallback() {
					@Override
					public void onResult(int code, String payload) {
						if (isAdded()) {
							String text = null;
							String[] parts = null;

							switch (code) {
								case -1:
									text = getActivity().getString(R.string.hd_manualsync_notconnected);
									break;
								case 6:
									text = getActivity().getString(R.string.hd_manualsync_loginprogress);
									break;
								case 4:
									text = getActivity().getString(R.string.hd_manualsync_nologs);
									break;
								case 1:
									text = getActivity().getString(R.string.hd_manualsync_failed);
									break;
								case 3:
									text = getActivity().getString(R.string.hd_manualsync_empty);
									break;
								case 5:
									text = getActivity().getString(R.string.hd_manualsync_failed_fmt, payload);
									break;
								case 2:
									text = getActivity().getString(R.string.hd_manualsync_servererror);
									break;
								case 0:
									parts = payload.split("_");
									text = getActivity().getString(R.string.hd_manualsync_success_fmt, parts[0]);
									break;
							}

							final String textFinal = text;
							final String[] partsFinal = parts;

							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (isAdded()) {
										// The button is restored unless the code is 0 and the
										// payload's second part exists and is not "0"; with
										// payload "12_3" it stays disabled, with "12_0" it is
										// restored.
										if (code != 0 || partsFinal.length <= 1 || partsFinal[1].equals("0")) {
											hdManualSyncButton.setText(R.string.hd_sync_button_v3);
											hdManualSyncButton.setEnabled(true);
										}
										((VisionPlusActivity) getActivity()).showMessage(textFinal, 0, -1);
									}
								}
							});
						}
					}
				}));
			}
		});

		hdAutoSyncSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				VisionPlusActivity.settings.setHdAutoSync(isChecked);
			}
		});

		// Token test: UploadManager.active blocks a second test while one is running, and the
		// callback clears it. Codes without a message (msgId 0) leave the button on its testing
		// label. A valid token with auto sync off offers to turn on auto sync and flight logs, and
		// their setChecked calls fire the switch listeners that store both settings. Code 0 also
		// tells the activity the token is valid.
		hdTokenTestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!UploadManager.active) {
					UploadManager.active = true;
					hdTokenTestButton.setText(R.string.hd_token_testing_ellipsis);
					Litchi.getEventBus().post(new VisionPlusActivity.TokenTestRequest(new VisionPlusActivity.TokenTestCallback() {
						@Override
						public void onResult(int code) {
							UploadManager.active = false;

							int msgId = 0;
							switch (code) {
								case -1:
									msgId = R.string.hd_token_notconnected;
									break;
								case 1:
									msgId = R.string.hd_token_invalid;
									break;
								case 3:
									msgId = R.string.hd_token_empty;
									break;
								case 2:
									msgId = R.string.hd_token_servererror;
									break;
								case 0:
									msgId = R.string.hd_token_valid;
									break;
							}

							if (isAdded()) {
								if (msgId != 0) {
									final int id = msgId;
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (isAdded()) {
												hdTokenTestButton.setText(R.string.test);
												if (code == 0 && !VisionPlusActivity.settings.hdAutoSync) {
													VisionTools.showAlertDialogFromRes(
														getActivity(),
														R.string.hd_sync_auto_v3,
														R.string.hd_sync_auto_desc_v3,
														R.string.btn_dlg_ok,
														R.string.btn_dlg_cancel,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																hdAutoSyncSwitch.setChecked(true);
																flightLogsSwitch.setChecked(true);
															}
														},
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
															}
														},
														true);
												} else {
													((VisionPlusActivity) getActivity()).showMessageRes(id, 0, -1);
												}

												if (code == 0) {
													((VisionPlusActivity) getActivity()).onHdTokenValidated(true);
												}
											}
										}
									});
								}
							}
						}
					}));
				}
			}
		});
	}

	private Spinner linkChannelSpinner;
	private ProgressBar linkChannelProgress;
	private EditText maxHeightInput;
	private ProgressBar linkRateProgress;
	private EditText maxDistanceInput;
	private Switch gimbalCalibrationSwitch;
	private TextView qualityLabel;
	private TextView resolutionLabel;
	private ImageView headerIcon;
	private ScrollView scrollView;
	private BetterSwitchView avoidV2Switch;
	private Spinner previewQualitySpinner;
	private Spinner hdmiBandwidthSpinner;
	private LinearLayout secondarySourceLayout;
	private ImageView secondarySourceDivider;
	private ImageView cameraFullHdDivider;
	private EditText customValueInput;
	private LinearLayout lb2SourceLayout;
	private ImageView aeryonTokenDivider;
	private ImageView lb2SourceDivider;
	private TextView maxAltitudeUnitText;
	private TextView maxAltitudeRangeHint;
	private TextView uploadLogsButton;
	private Spinner lbBandwidthSpinner;

	/**
	 * Result hook for setChannelSelection; it receives null on success.
	 */
	public interface ErrorCallback {
		void onComplete(DJIError djiError);
	}

	static Spinner getSecondarySourceSpinner(GenSettingDialogFragment fragment) {
		return fragment.secondarySourceSpinner;
	}

	/**
	 * Sets both feed source spinners with tags first, so the source listeners see no change and
	 * send nothing.
	 */
	private void setSpinnerSelections(int primaryPosition, int secondaryPosition) {
		primarySourceSpinner.setTag(primaryPosition);
		primarySourceSpinner.setSelection(primaryPosition);
		secondarySourceSpinner.setTag(secondaryPosition);
		secondarySourceSpinner.setSelection(secondaryPosition);
	}

	/**
	 * Stores the language and country of the chosen locale, then restarts the app.
	 */
	private void onLanguageChanged(int pos) {
		VisionPlusActivity.settings.setLocale(((Locale) SupportedLocales.locales.get(pos)).getLanguage(), ((Locale) SupportedLocales.locales.get(pos)).getCountry());
		restartApp();
	}

	static BetterSwitchView getForbidSideFlySwitch(GenSettingDialogFragment fragment) {
		return fragment.forbidSideFlySwitch;
	}

	/**
	 * Formatted with Locale.US so the share always prints with a dot; 0.5 prints as 0.50.
	 */
	private void onHdmiBandwidthSet(float allocation, DJIError error) {
		if (error != null) {
			logMessage(String.format(Locale.US, "failed to setBandwidthAllocationForHDMIVideoInputPort to %.2f: %s",
					allocation, error.getDescription()));
		}
	}

	/**
	 * Switches the Lightbridge link to automatic channel selection. On success, onChannelModeSet
	 * shows the auto entries on both Lightbridge spinners.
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
	 * Sets MANUAL channel mode, then setDataRateLink sends the data rate for the given spinner
	 * position.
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
		return fragment.bandwidthSpinner2;
	}

	/**
	 * Reads the current LED settings first. LedEnableCallback receives the wanted state and the
	 * controller to write with.
	 */
	private void onFrontLedsChanged(CompoundButton button, boolean enabled) {
		FlightController controller = Litchi.getFlightController();
		if (controller != null) {
			controller.getLEDsEnabledSettings(new LedEnableCallback(this, enabled, controller));
		}
	}

	/**
	 * Shows the max flight height with unit and range labels; 120 m reads as 394 ft in imperial
	 * mode. A negative height shows the not-applicable hint.
	 */
	private void updateAltitudeUnits() {
		if (VisionPlusActivity.settings.unit == 2) {
			maxAltitudeUnitText.setText(R.string.feet_short);
			maxAltitudeRangeHint.setText(R.string.gohome_altitude_range_feet);
		} else {
			maxAltitudeUnitText.setText(R.string.meters_short);
			maxAltitudeRangeHint.setText(R.string.gohome_altitude_range);
		}

		Settings settings = VisionPlusActivity.settings;
		double maxFlightHeight = settings.maxFlightHeight;
		if (maxFlightHeight < 0) {
			maxAltitudeInput.setHint(altitudeHint);
			maxAltitudeInput.setText("");
		} else {
			if (settings.unit == 2) {
				maxAltitudeInput.setText(String.valueOf(Math.round(maxFlightHeight * METERS_TO_FEET)));
			} else {
				maxAltitudeInput.setText(String.valueOf(Math.round(maxFlightHeight)));
			}

			maxAltitudeInput.setHint("");
		}
	}

	static Spinner getFrequencyBandSpinner(GenSettingDialogFragment fragment) {
		return fragment.frequencyBandSpinner;
	}

	/**
	 * Logs a failure, then always reads the state back, so the switch shows what the aircraft
	 * holds.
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

	/**
	 * Writes landing protection to the assistant, then onLandingProtectionSet reloads it. Without
	 * an assistant nothing is sent.
	 */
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
	 * Sets the OcuSync channel selection mode and routes the result through handleChannelResult.
	 * Without an OcuSync link the callback is never called, so follow-up steps such as sending a
	 * channel number do not run.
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

	private void onPrecisionLandingSet(DJIError error) {
		if (error != null) {
			Log.d("GenSettingDialogFrag",
					String.format("failed to setPrecisionLandingEnabled: %s", error.getDescription()));
		}
		loadPrecisionLanding();
	}

	/**
	 * Sends a frequency band to the OcuSync link. Results go to handleFrequencyResult, which
	 * re-syncs the spinner on failure; without a link there is no call and no callback.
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
	 * Sets the OcuSync interference callback, or clears it when given null; without a link nothing
	 * happens.
	 */
	private void setInterferenceCallback(OcuSyncLink.ChannelInterferenceCallback callback) {
		OcuSyncLink link = Litchi.getOcuSyncLink();
		if (link != null) {
			link.setChannelInterferenceCallback(callback);
		}
	}

	static Switch getHomeOrientationSwitch(GenSettingDialogFragment fragment) {
		return fragment.homeOrientationSwitch;
	}

	/**
	 * The avoidance switch turns collision avoidance on or off with no follow-up step.
	 */
	private void onCollisionAvoidanceChanged(CompoundButton button, boolean enabled) {
		setCollisionAvoidanceEnabled(enabled, null);
	}

	// A missing source falls back to the current feed's source, avoiding the same source on both channels.
	private void updateVideoFeedSources(PhysicalSource primary, PhysicalSource secondary) {
		PhysicalSource secondaryCandidate = null;
		PhysicalSource primaryCandidate = null;
		PhysicalSource resolvedPrimary = primary;
		PhysicalSource resolvedSecondary = secondary;

		VideoFeeder.VideoFeed primaryFeed = Litchi.getPrimaryVideoFeed();
		VideoFeeder.VideoFeed secondaryFeed = Litchi.getSecondaryVideoFeed();
		// Primary fallback: the current primary feed source, else MAIN_CAM; if that equals the
		// requested secondary, the secondary feed's current source is taken instead. For example,
		// asking for secondary MAIN_CAM while primary shows MAIN_CAM and secondary shows FPV_CAM
		// swaps the two.
		if (resolvedPrimary == null) {
			if (primaryFeed != null) {
				primaryCandidate = primaryFeed.getVideoSource();
			}

			if (primaryCandidate == null)
				primaryCandidate = PhysicalSource.MAIN_CAM;

			if (primaryCandidate == resolvedSecondary && secondaryFeed != null)
				primaryCandidate = secondaryFeed.getVideoSource();

			resolvedPrimary = primaryCandidate;
		}
		// Same rule for the secondary, with FPV_CAM as the default and the resolved primary as the
		// value to avoid.
		if (resolvedSecondary == null) {
			if (secondaryFeed != null)
				secondaryCandidate =  secondaryFeed.getVideoSource();

			if (secondaryCandidate == null)
				secondaryCandidate = PhysicalSource.FPV_CAM;

			if (secondaryCandidate == resolvedPrimary && primaryFeed != null)
				secondaryCandidate = primaryFeed.getVideoSource();

			resolvedSecondary = secondaryCandidate;
		}

		Log.d("GenSettingDialogFrag", String.format("updateOcusyncVideoFeedSources with primary = %s and secondary = %s", resolvedPrimary.toString(), resolvedSecondary.toString()));

		// Both sources are sent in one call, and a failure is shown through logSourceAssignFailure
		// and logMessage.
		OcuSyncLink link = Litchi.getOcuSyncLink();
		if (link != null) {
			final PhysicalSource src = resolvedPrimary;
			final PhysicalSource src2 = resolvedSecondary;
			link.assignSourceToPrimaryChannel(resolvedPrimary, resolvedSecondary, new CommonCallbacks.CompletionCallback() {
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
	 * Maps the checked radio child to ObstacleActionMode by its index, and sends only indexes 0 to
	 * 2. It runs after the avoidance write whatever that write returned, since the error is not
	 * read.
	 */
	private void onObstacleModeAvoidanceSet(RadioGroup group, int checkedId, DJIError error) {
		int index = group.indexOfChild(group.findViewById(checkedId));
		if (index >= 0 && index <= 2) {
			setAvoidanceMode(ObstacleActionMode.find(index));
		}
	}

	static ProgressBar getLinkChannelProgress(GenSettingDialogFragment fragment) {
		return fragment.linkChannelProgress;
	}

	static void setChannelIndex(GenSettingDialogFragment fragment, int index) {
		fragment.channelIndex = index;
	}

	/**
	 * Collision avoidance is enabled first, and the mode is set from its callback.
	 */
	private void onObstacleModeChecked(final RadioGroup group, final int checkedId) {
		setCollisionAvoidanceEnabled(true, new Consumer<DJIError>() {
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
	 * Same as showMessage but with 1 as the duration argument.
	 */
	private void showToast(String message) {
		((VisionPlusActivity) getActivity()).showMessage(message, 1, -1);
	}

	// Shows only the setting rows that the connected aircraft supports.
	private void updateVisibility() {
		// These rows are set the same way on every call, whatever the aircraft.
		uploadLogsButton.setVisibility(View.GONE);
		uploadLogsDivider.setVisibility(View.GONE);
		mapEngineDivider.setVisibility(View.VISIBLE);
		mapEngineLayout.setVisibility(View.VISIBLE);
		doubleOutputDivider.setVisibility(View.VISIBLE);
		doubleOutputLayout.setVisibility(View.VISIBLE);
		hdAutoSyncDivider.setVisibility(View.VISIBLE);
		hdAutoSyncLayout.setVisibility(View.VISIBLE);
		resetCameraSettingsDivider.setVisibility(View.VISIBLE);
		deleteAccountButton.setVisibility(View.VISIBLE);
		hdTokenDivider.setVisibility(View.VISIBLE);
		hdTokenLayout.setVisibility(View.VISIBLE);
		calibrateText.setVisibility(View.VISIBLE);

		int model = Litchi.getModelCode(true);
		boolean hasLightbridge = Litchi.getLightbridgeLink() != null;
		// showOcusync requires a WiFi link and a model code other than 3, 5 and 37. The
		// transmission channel row then shows when this holds or a Lightbridge link exists.
		boolean showOcusync = Litchi.getWiFiLink() != null && model != 3 && model != 5 && model != 37;

		previewQualityLbDivider.setVisibility(hasLightbridge ? View.VISIBLE : View.GONE);
		previewQualityLbLayout.setVisibility(hasLightbridge ? View.VISIBLE : View.GONE);
		transmissionChannelLayout.setVisibility(!hasLightbridge && !showOcusync ? View.GONE : View.VISIBLE);
		transmissionChannelDivider.setVisibility(!hasLightbridge && !showOcusync ? View.GONE : View.VISIBLE);

		// The gimbal extension row uses Litchi.isNotMiniOrSparkOrAir2.
		boolean cameraIsXLike = Litchi.isNotMiniOrSparkOrAir2();
		gimbalExtDivider.setVisibility(cameraIsXLike ? View.VISIBLE : View.GONE);
		gimbalExtLayout.setVisibility(cameraIsXLike ? View.VISIBLE : View.GONE);

		boolean showSecondFeed = Litchi.isInspireOrMavicAirModel();
		secondFeedLayout.setVisibility(showSecondFeed ? View.VISIBLE : View.GONE);
		secondFeedDivider.setVisibility(showSecondFeed ? View.VISIBLE : View.GONE);

		boolean showBottomLight = Litchi.isPhantomOrMatrice600Model();
		bottomLightDivider.setVisibility(showBottomLight ? View.VISIBLE : View.GONE);
		bottomLightLayout.setVisibility(showBottomLight ? View.VISIBLE : View.GONE);

		// The OcuSync preview quality and image channel rows need an OcuSync link and
		// !Litchi.isSparkModel().
		boolean showOcuSyncRows = Litchi.getOcuSyncLink() != null && !Litchi.isSparkModel();
		previewQualityOcusyncDivider.setVisibility(showOcuSyncRows ? View.VISIBLE : View.GONE);
		previewQualityOcusyncLayout.setVisibility(showOcuSyncRows ? View.VISIBLE : View.GONE);
		imageChannelOcusyncLayout.setVisibility(showOcuSyncRows ? View.VISIBLE : View.GONE);
		imageChannelOcusyncDivider.setVisibility(showOcuSyncRows ? View.VISIBLE : View.GONE);

		boolean showFrequencyBand = Litchi.isAirFamilyModel();
		freqBandLayout.setVisibility(showFrequencyBand ? View.VISIBLE : View.GONE);
		freqBandDivider.setVisibility(showFrequencyBand ? View.VISIBLE : View.GONE);

		boolean isX5Camera = Litchi.isX5FamilyCamera();
		calibLensDivider.setVisibility(isX5Camera ? View.VISIBLE : View.GONE);
		calibLensText.setVisibility(isX5Camera ? View.VISIBLE : View.GONE);
		peakFocusThresholdDivider.setVisibility(isX5Camera ? View.VISIBLE : View.GONE);
		peakFocusThresholdLayout.setVisibility(isX5Camera ? View.VISIBLE : View.GONE);

		boolean showMcMaxAltitude = Litchi.isKnownNonSparkModel();
		mcMaxAltitudeLayout.setVisibility(showMcMaxAltitude ? View.VISIBLE : View.GONE);
		mcMaxAltitudeDivider.setVisibility(showMcMaxAltitude ? View.VISIBLE : View.GONE);

		boolean showGimbalLock = Litchi.isNotMiniOrSparkModel();
		gimbalLockLayout.setVisibility(showGimbalLock ? View.VISIBLE : View.GONE);
		gimbalLockDivider.setVisibility(showGimbalLock ? View.VISIBLE : View.GONE);

		boolean showGimbalSync = Litchi.isNotSparkOrMiniModel();
		gimbalSyncLayout.setVisibility(showGimbalSync ? View.VISIBLE : View.GONE);
		gimbalSyncDivider.setVisibility(showGimbalSync ? View.VISIBLE : View.GONE);

		boolean showVideoStandard = Litchi.isSupportedNonMiniSparkModel();
		cameraVideoStandardDivider.setVisibility(showVideoStandard ? View.VISIBLE : View.GONE);
		cameraVideoStandardLayout.setVisibility(showVideoStandard ? View.VISIBLE : View.GONE);

		boolean showLb2Source = Litchi.isPhantom4OrMatrice600Model();
		lb2SourceLayout.setVisibility(showLb2Source ? View.VISIBLE : View.GONE);
		lb2SourceDivider.setVisibility(showLb2Source ? View.VISIBLE : View.GONE);

		boolean showVideoSources = Litchi.isMatrice200Or210Model();
		primarySourceLayout.setVisibility(showVideoSources ? View.VISIBLE : View.GONE);
		primarySourceDivider.setVisibility(showVideoSources ? View.VISIBLE : View.GONE);
		secondarySourceLayout.setVisibility(showVideoSources ? View.VISIBLE : View.GONE);
		secondarySourceDivider.setVisibility(showVideoSources ? View.VISIBLE : View.GONE);

		boolean showVps = Litchi.isMavicOrMiniModel();
		vpsDivider.setVisibility(showVps ? View.VISIBLE : View.GONE);
		vpsLayout.setVisibility(showVps ? View.VISIBLE : View.GONE);

		boolean showAvoid = Litchi.isAdvancedModel() && !Litchi.isModel34Or38Or42();
		avoidDivider.setVisibility(showAvoid ? View.VISIBLE : View.GONE);
		avoidLayout.setVisibility(showAvoid ? View.VISIBLE : View.GONE);

		boolean showApas = Litchi.isMavic2SecondaryModel() && !Litchi.isModel34Or38Or42();
		apasDivider.setVisibility(showApas ? View.VISIBLE : View.GONE);
		apasLayout.setVisibility(showApas ? View.VISIBLE : View.GONE);

		boolean showAvoidV2 = Litchi.isModel34Or38Or42();
		avoidV2Divider.setVisibility(showAvoidV2 ? View.VISIBLE : View.GONE);
		avoidV2Layout.setVisibility(showAvoidV2 ? View.VISIBLE : View.GONE);

		boolean isKnownModel = Litchi.isKnownModel();
		frontLedsDivider.setVisibility(isKnownModel ? View.VISIBLE : View.GONE);
		frontLedsLayout.setVisibility(isKnownModel ? View.VISIBLE : View.GONE);

		// The hardware decoding row depends on the connection state, not on the model.
		boolean isConnected = ConnectionManager.INSTANCE.isConnected();
		hwDecodingDivider.setVisibility(isConnected ? View.VISIBLE : View.GONE);
		hwDecodingLayout.setVisibility(isConnected ? View.VISIBLE : View.GONE);

		boolean showSmartRth = Litchi.isSupportedNonMiniAir2Model();
		smartRthDivider.setVisibility(showSmartRth ? View.VISIBLE : View.GONE);
		smartRthLayout.setVisibility(showSmartRth ? View.VISIBLE : View.GONE);

		boolean isNotMiniOrAir2S = Litchi.isNotMiniOrAir2SModelAlt();
		exitMissionOnSignalLossDivider.setVisibility(isNotMiniOrAir2S ? View.VISIBLE : View.GONE);
		exitMissionOnSignalLossLayout.setVisibility(isNotMiniOrAir2S ? View.VISIBLE : View.GONE);
		panoLegacyDivider.setVisibility(isNotMiniOrAir2S ? View.VISIBLE : View.GONE);
		panoLegacyLayout.setVisibility(isNotMiniOrAir2S ? View.VISIBLE : View.GONE);
		djiInterpolateLayout.setVisibility(isNotMiniOrAir2S ? View.VISIBLE : View.GONE);
		djiInterpolateDivider.setVisibility(isNotMiniOrAir2S ? View.VISIBLE : View.GONE);

		boolean showLandingProtect = Litchi.isWidelyCompatibleModel();
		landingProtectDivider.setVisibility(showLandingProtect ? View.VISIBLE : View.GONE);
		landingProtectLayout.setVisibility(showLandingProtect ? View.VISIBLE : View.GONE);

		boolean showPrecisionLanding = Litchi.isAdvancedFeaturesModel();
		precisionLandingDivider.setVisibility(showPrecisionLanding ? View.VISIBLE : View.GONE);
		precisionLandingLayout.setVisibility(showPrecisionLanding ? View.VISIBLE : View.GONE);

		boolean showCameraPortrait = Litchi.isMavicProModel();
		cameraPortraitDivider.setVisibility(showCameraPortrait ? View.VISIBLE : View.GONE);
		cameraPortraitLayout.setVisibility(showCameraPortrait ? View.VISIBLE : View.GONE);

		boolean showCameraFullHd = Litchi.isMavic2OrX7FamilyCamera();
		cameraFullHdDivider.setVisibility(showCameraFullHd ? View.VISIBLE : View.GONE);
		cameraFullHdLayout.setVisibility(showCameraFullHd ? View.VISIBLE : View.GONE);

		// && binds tighter than ||, so the activity is asked only when the model test fails, and
		// only if an activity exists.
		boolean hasKeyResponse = Litchi.isMavicProOrMavic2() || getActivity() != null && ((VisionPlusActivity) getActivity()).hasKeyResponse();
		key5d1Divider.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
		key5d1Layout.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
		key5d2Divider.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
		key5d2Layout.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
		key5d3Divider.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
		key5d3Layout.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
		key5d4Divider.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
		key5d4Layout.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
		key5d5Divider.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);
		key5d5Layout.setVisibility(hasKeyResponse ? View.VISIBLE : View.GONE);

		aeryonTokenLayout.setVisibility(VisionPlusActivity.showExtraRows ? View.VISIBLE : View.GONE);
		aeryonTokenDivider.setVisibility(VisionPlusActivity.showExtraRows ? View.VISIBLE : View.GONE);
		aeryonStreamLayout.setVisibility(VisionPlusActivity.showExtraRows ? View.VISIBLE : View.GONE);
		aeryonStreamDivider.setVisibility(VisionPlusActivity.showExtraRows ? View.VISIBLE : View.GONE);

		// The failsafe row needs an aircraft object from Litchi.
		failsafeLayout.setVisibility(Litchi.getAircraft() != null ? View.VISIBLE : View.GONE);

		boolean showStorageRows = Litchi.isMavicAirFamilyCamera();
		formatInternalStorageButton.setVisibility(showStorageRows ? View.VISIBLE : View.GONE);
		formatInternalStorageDivider.setVisibility(showStorageRows ? View.VISIBLE : View.GONE);
		storageLocationDivider.setVisibility(showStorageRows ? View.VISIBLE : View.GONE);
		storageLocationLayout.setVisibility(showStorageRows ? View.VISIBLE : View.GONE);

		boolean showVideoCompression = Litchi.isX7FamilyCamera();
		videoCompressionDivider.setVisibility(showVideoCompression ? View.VISIBLE : View.GONE);
		videoCompressionLayout.setVisibility(showVideoCompression ? View.VISIBLE : View.GONE);

		// The safe area row is shown only for map engine 0.
		mapSafeAreaLayout.setVisibility(VisionPlusActivity.settings.mapEngine == 0 ? View.VISIBLE : View.GONE);
		mapSafeAreaDivider.setVisibility(VisionPlusActivity.settings.mapEngine == 0 ? View.VISIBLE : View.GONE);
	}

	static Spinner getLinkChannelSpinner(GenSettingDialogFragment fragment) {
		return fragment.linkChannelSpinner;
	}

	static void setPendingModeIndex(GenSettingDialogFragment fragment, int index) {
		fragment.pendingModeIndex = index;
	}


	private LinearLayout settingsLayout;
	private ImageView key5d6Divider;

	/**
	 * OK in the hardware decoding dialog stores the new decoding flag, passed here as login, and
	 * restarts the app.
	 */
	private void onConfirmAccountChange(boolean login, DialogInterface dialog, int which) {
		VisionPlusActivity.settings.setHardwareDecoding(login);
		restartApp();
	}

	/**
	 * These static accessors expose private fields and helpers to other classes. Note that
	 * getPasswordInput returns batteryWarningEdit.
	 */
	static EditText getEmailInput(GenSettingDialogFragment fragment) {
		return fragment.aeryonTokenInput;
	}

	static EditText getPasswordInput(GenSettingDialogFragment fragment) {
		return fragment.batteryWarningEdit;
	}

	static Spinner getChannelSpinner3(GenSettingDialogFragment fragment) {
		return fragment.bandwidthSpinner;
	}

	static Spinner getDataRateSpinner(GenSettingDialogFragment fragment) {
		return fragment.antiFlickerSpinner;
	}

	static int getPreviewIndex(GenSettingDialogFragment fragment) {
		return fragment.getCurrentLanguageIndex();
	}

	/**
	 * Index of a WiFi channel in channelOptions, not counting the auto entry; -1 when absent.
	 */
	static int getResolutionIndex(GenSettingDialogFragment fragment, Integer integer) {
		return fragment.indexOfWifiChannel(integer);
	}

	/**
	 * Only hides the soft keyboard; the edit handlers call it after storing a value.
	 */
	static void refreshSettings(GenSettingDialogFragment fragment) {
		fragment.hideKeyboard();
	}

	/**
	 * Shows one page and hides the rest, marking only its tab button as selected. Any page not at
	 * its top is scrolled up, so each page opens at the top when visited again.
	 */
	private void showTab(int page) {
		generalScroll.setVisibility(page == 0 ? View.VISIBLE : View.GONE);
		if (generalScroll.getScrollY() != 0) {
			generalScroll.fullScroll(ScrollView.FOCUS_UP);
		}
		generalButton.setSelected(page == 0);
		cameraSettingsScroll.setVisibility(page == 1 ? View.VISIBLE : View.GONE);
		if (cameraSettingsScroll.getScrollY() != 0) {
			cameraSettingsScroll.fullScroll(ScrollView.FOCUS_UP);
		}
		cameraTabButton.setSelected(page == 1);
		mcSettingsScroll.setVisibility(page == 2 ? View.VISIBLE : View.GONE);
		if (mcSettingsScroll.getScrollY() != 0) {
			mcSettingsScroll.fullScroll(ScrollView.FOCUS_UP);
		}
		mcTabButton.setSelected(page == 2);
		voiceScroll.setVisibility(page == 3 ? View.VISIBLE : View.GONE);
		if (voiceScroll.getScrollY() != 0) {
			voiceScroll.fullScroll(ScrollView.FOCUS_UP);
		}
		voiceTabButton.setSelected(page == 3);
		keysScroll.setVisibility(page == 4 ? View.VISIBLE : View.GONE);
		if (keysScroll.getScrollY() != 0) {
			keysScroll.fullScroll(ScrollView.FOCUS_UP);
		}
		keysTabButton.setSelected(page == 4);
	}

	/**
	 * Forwards to setExtVideoInputPortEnabled with the same callback.
	 */
	static void checkLicenseWithCallback(GenSettingDialogFragment fragment, boolean z, CommonCallbacks.CompletionCallback completionCallback) {
		fragment.setExtVideoInputPortEnabled(z, completionCallback);
	}

	/**
	 * Runs the license check with 0 as the mode argument; the result is cast to
	 * LicenseCheckerError and shown by showLicenseCheckResult.
	 */
	private void onLicenseCheckClick(View view) {
		if (getActivity() != null)
			LicenseChecker.INSTANCE.checkLicense(getActivity(), 0, error -> showLicenseCheckResult((LicenseCheckerError) error));
	}

	/**
	 * Maps each of four results to a string and shows it on the UI thread; any other result shows
	 * nothing. It returns null where the callback type expects a Kotlin Unit.
	 */
	private Unit showLicenseCheckResult(LicenseCheckerError err) {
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
			String finalToastStr = toastStr;
			if (toastStr != null) {
				getActivity().runOnUiThread(() -> showToast(finalToastStr));
			}
		}
		return null;
	}

	/**
	 * Logged in (device serial present): shows the stored account name, hides the token field, and
	 * turns the button into a red logout. Logged out: hides the name, clears and shows the token
	 * field, and restores the login label and color.
	 */
	private void updateAccountView() {
		if(getActivity() == null) {
			return;
		}
		boolean loggedIn = ((VisionPlusActivity)getActivity()).aeryonClient.hasDeviceSerial();
		if (loggedIn) {
			accountText.setText(VisionPlusActivity.settings.aeryonAccName);

			accountText.setVisibility(View.VISIBLE);

			aeryonTokenInput.setVisibility(View.GONE);
			loginButton.setText(R.string.logout);
			loginButton.setBackgroundColor(getResources().getColor(R.color.status_red));
		} else {
			accountText.setVisibility(View.GONE);
			aeryonTokenInput.setText("");
			aeryonTokenInput.setVisibility(View.VISIBLE);

			loginButton.setText(R.string.login);
			loginButton.setBackgroundColor(getResources().getColor(R.color.apptheme_color_fullbright));
		}

	}

	private void openAccountSettings(View view) {
		Intent i = new Intent(getActivity(), AccountSettingsActivity.class);
		startActivity(i);
	}

	/**
	 * Exit finishes the activity and removes its task.
	 */
	private void onExitClick(View view) {
		getActivity().finishAndRemoveTask();
	}

	/**
	 * Reads the Lightbridge channel and shows it when it lies in 13..20, writing the tag first so
	 * the transmission listener sends nothing. Any other value leaves the spinner unchanged.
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
				if (isAdded()) {
					getActivity().runOnUiThread(() -> {
						// channels 13..20 map to spinner positions 0..7
						if (integer >= 13 && integer <= 20) {
							getChannelSpinner2(GenSettingDialogFragment.this).setTag(integer - 13);
							getChannelSpinner2(GenSettingDialogFragment.this).setSelection(integer - 13, false);
						}
					});
				}
			}
		});
			
	}

	/**
	 * Reads the Lightbridge data rate into bandwidthSpinner2; rate value 3 selects position 2.
	 * UNKNOWN leaves the spinner unchanged. No tag is set because that spinner's listener compares
	 * against dataRateIndex.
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
							getBandwidthSpinner2(GenSettingDialogFragment.this).setSelection(dataRate.value() - 1, false);
						}
					});
				}
			}
		});
	}

	// General settings dialog: sets up its spinners, switches and text fields, and holds the
	// compass calibration task with its callback interfaces.
	private static final String TAG = "GenSettingDialogFrag";
	private Timer statusTimer;
	private ImageView lightsArrow;
	private BetterSwitchView obstacleAvoidanceSwitch;
	private ImageView cameraArrow;
	private RelativeLayout goHomeAltitudeRow;
	private RelativeLayout maxAltitudeRow;
	private ImageView generalArrow;
	private ImageView aircraftArrow;
	private TextView sdCardText;
	private RelativeLayout maxDistanceRow;
	private BetterSwitchView landingProtectionSwitch;
	private RelativeLayout compassCalibrationRow;
	private ImageView mapArrow;
	private RelativeLayout imuCalibrationRow;
	private TextView maxDistanceText;
	private ImageView rcArrow;
	private TextView maxAltitudeText;
	private ImageView videoArrow;
	private TextView goHomeAltitudeText;
	private BetterSwitchView rthObstacleSwitch;
	private ImageView streamingArrow;
	private FilteredArrayAdapter helper;
	private ImageView batteryArrow;
	private LinearLayout rcLayout;
	private TextView accountNameText;
	private TextView accountStatusText;
	private TextView storageText;
	private ImageView gimbalArrow;
	private TextView streamStatusText;
	private ImageView compassArrow;
	private BetterSwitchView downwardLightSwitch;
	private ImageView voiceArrow;
	private ImageView accountArrow;
	private TextView compassStatusText;
	private RelativeLayout lbStatusRow;
	private ImageView storageArrow;
	private ImageView customKeysArrow;
	private TextView imuStatusText;
	private LinearLayout streamingLayout;
	private TextView firmwareVersionText;
	private Spinner keyC2LongPressSpinner;
	private ImageView linkArrow;
	private int currentTab = 0;
	private int scrollOffset = 0;
	private Integer[] availableChannels = null;
	private ImageView selectedIcon = null;

	/**
	 * Starts compass calibration from an AsyncTask's background thread. The SDK result is logged
	 * on error, and on success it sets VisionPlusActivity.compassCalibrationStarted.
	 */
	private class CompassCalibrationTask extends AsyncTask {
		protected Void runCompassCalibration(Void... voidArr) {
			FlightController flightController = Litchi.getFlightController();
			if (flightController != null) {
				Log.d(GenSettingDialogFragment.TAG, "starting compass calib now");
				flightController.getCompass().startCalibration(new CommonCallbacks.CompletionCallback() {
					@Override
					public void onResult(DJIError error) {
						if (error != null) {
							Log.d(GenSettingDialogFragment.TAG, String.format("compass calibration started, result is errcode: %s", new Object[]{error.getDescription()}));
						} else {
							VisionPlusActivity.compassCalibrationStarted = true;
						}
					}
				});
			}
			return null;
		}

		@Override
		protected Object doInBackground(Object[] params) {
			return runCompassCalibration();
		}
	}

	// Fills the dialog's controls with their adapters and the current settings.
	private void initializeControls() {
		Activity a;
		String[] b;

		// Every start reopens on the general tab and hides the license check entry.
		showTab(0);
		licenseCheckButton.setVisibility(View.GONE);

		// Unit values 1, 2 and 3 check the metric, imperial and metric_m buttons; any other value
		// checks none. On later starts the unit listener is already attached, and check() can fire
		// it.
		switch (VisionPlusActivity.settings.unit) {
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

		// No selection is set here; the video standard read in loadFlightSettings supplies it.
		ArrayAdapter spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.camera_videostd_array, R.layout.custom_spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		videoStandardSpinner.setAdapter(spinnerAdapter);

		a = getActivity();
		b = getResources().getStringArray(R.array.camera_antiblink_array);
		// The index list passed to the filter depends on the aircraft. It is empty when all
		// anti-flicker modes are supported, otherwise it holds index 3. No selection is set here;
		// it is applied later with antiFlickerAdapter in loadFlightSettings.
		FilteredArrayAdapter antiFlickerAdapter = new FilteredArrayAdapter(a, R.layout.custom_spinner_item, b, Litchi.supportsAllAntiFlickerModes() ? new Integer[0] : new Integer[]{Integer.valueOf(3)});
		antiFlickerAdapter.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		antiFlickerSpinner.setAdapter(antiFlickerAdapter.adapter);

		// The stored bitrate index is used directly as the spinner position.
		spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.rtmp_bitrates, R.layout.custom_spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		rtmpBitrateSpinner.setAdapter(spinnerAdapter);
		rtmpBitrateSpinner.setSelection(VisionPlusActivity.settings.rtmpBitrate, false);

		spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.vue_bitrates, R.layout.custom_spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		vueBitrateSpinner.setAdapter(spinnerAdapter);
		vueBitrateSpinner.setSelection(VisionPlusActivity.settings.vueBitrate, false);

		ArrayAdapter la = new LocaleArrayAdapter(getActivity(), R.layout.custom_spinner_item, SupportedLocales.locales);
		la.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		languageSpinner.setAdapter(la);

		// The tag gets the index before setSelection, so the language listener sees no change and
		// opens no dialog. With -1, neither is set.
		int idx = getCurrentLanguageIndex();
		if (idx != -1) {
			languageSpinner.setTag(idx);
			languageSpinner.setSelection(idx, false);
		}

		a = getActivity();
		b = getResources().getStringArray(R.array.map_engines);
		// The map engine adapter is filtered with the index list {1}. The tag holds the stored
		// engine id, and the selection is that id's filtered position.
		Integer[] visibleEngines = new Integer[]{1};
		helper = new FilteredArrayAdapter(a, R.layout.custom_spinner_item, b, visibleEngines);
		helper.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		mapEngineSpinner.setAdapter(helper.adapter);
		mapEngineSpinner.setTag(VisionPlusActivity.settings.mapEngine);
		mapEngineSpinner.setSelection(helper.toFilteredPosition(VisionPlusActivity.settings.mapEngine), false);

		// The GPS format tag and selection are both the ordinal of the stored format.
		ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.custom_spinner_item, getResources().getStringArray(R.array.gps_formats));
		adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		gpsFormatSpinner.setAdapter(adapter);
		gpsFormatSpinner.setTag(VisionPlusActivity.settings.gpsFormat.ordinal());
		gpsFormatSpinner.setSelection(VisionPlusActivity.settings.gpsFormat.ordinal(), false);

		spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.map_types, R.layout.custom_spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		mapTypeSpinner.setAdapter(spinnerAdapter);
		// Map types 1 to 4 show at positions 0 to 3; any other value leaves the default selection.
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

		// Every custom key spinner uses the custom_keys array with its own index list. Each C1 and
		// C2 pair shares one adapter, and its selection is the stored key value passed through
		// toFilteredPosition.
		b = getResources().getStringArray(R.array.custom_keys);
		a = getActivity();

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
		keyC1FpvSpinner.setAdapter(helper2.adapter);
		keyC1FpvSpinner.setSelection(helper2.toFilteredPosition(VisionPlusActivity.settings.keyC1Fpv), false);

		keyC2FpvSpinner.setAdapter(helper2.adapter);
		keyC2FpvSpinner.setSelection(helper2.toFilteredPosition(VisionPlusActivity.settings.keyC2Fpv), false);

		// This index list is shared by keyC1GsSpinner and keyC2GsSpinner.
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
		keyC1GsSpinner.setAdapter(helper4.adapter);
		keyC1GsSpinner.setSelection(helper4.toFilteredPosition(VisionPlusActivity.settings.keyC1Gs), false);

		keyC2GsSpinner.setAdapter(helper4.adapter);
		keyC2GsSpinner.setSelection(helper4.toFilteredPosition(VisionPlusActivity.settings.keyC2Gs), false);

		// This index list is shared by keyC1OrbitSpinner and keyC2OrbitSpinner.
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
		keyC1OrbitSpinner.setAdapter(helper5.adapter);
		keyC1OrbitSpinner.setSelection(helper5.toFilteredPosition(VisionPlusActivity.settings.keyC1Orbit), false);

		keyC2OrbitSpinner.setAdapter(helper5.adapter);
		keyC2OrbitSpinner.setSelection(helper5.toFilteredPosition(VisionPlusActivity.settings.keyC2Orbit), false);

		// This index list is shared by keyC1TrackSpinner and keyC2TrackSpinner.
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
		keyC1TrackSpinner.setAdapter(helper6.adapter);
		keyC1TrackSpinner.setSelection(helper6.toFilteredPosition(VisionPlusActivity.settings.keyC1Track), false);

		keyC2TrackSpinner.setAdapter(helper6.adapter);
		keyC2TrackSpinner.setSelection(helper6.toFilteredPosition(VisionPlusActivity.settings.keyC2Track), false);

		// This index list is shared by keyC1FollowSpinner and keyC2FollowSpinner.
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

		keyC1FollowSpinner.setAdapter(helper7.adapter);
		keyC1FollowSpinner.setSelection(helper7.toFilteredPosition(VisionPlusActivity.settings.keyC1Follow), false);

		keyC2FollowSpinner.setAdapter(helper7.adapter);
		keyC2FollowSpinner.setSelection(helper7.toFilteredPosition(VisionPlusActivity.settings.keyC2Follow), false);

		// This index list is shared by keyC1FocusSpinner and keyC2FocusSpinner.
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

		keyC1FocusSpinner.setAdapter(helper8.adapter);
		keyC1FocusSpinner.setSelection(helper8.toFilteredPosition(VisionPlusActivity.settings.keyC1Focus), false);

		keyC2FocusSpinner.setAdapter(helper8.adapter);
		keyC2FocusSpinner.setSelection(helper8.toFilteredPosition(VisionPlusActivity.settings.keyC2Focus), false);

		a = getActivity();
		FilteredArrayAdapter helper9 = new FilteredArrayAdapter(a, R.layout.custom_spinner_item, b, new Integer[]{0, 2, 5, 6, 7, 8, 10, 11, 15, 16, 20, 21, 27});
		helper9.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);

		keyC1PanoSpinner.setAdapter(helper9.adapter);
		keyC1PanoSpinner.setSelection(helper9.toFilteredPosition(VisionPlusActivity.settings.keyC1Pano), false);

		keyC2PanoSpinner.setAdapter(helper9.adapter);
		keyC2PanoSpinner.setSelection(helper9.toFilteredPosition(VisionPlusActivity.settings.keyC2Pano), false);

		// Shared by keyC1LongPressSpinner and keyC2LongPressSpinner.
		FilteredArrayAdapter topthree = new FilteredArrayAdapter(getActivity(), R.layout.custom_spinner_item, b, new Integer[]{23, 24});
		topthree.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);

		keyC1LongPressSpinner.setAdapter(topthree.adapter);
		keyC1LongPressSpinner.setSelection(topthree.toFilteredPosition(VisionPlusActivity.settings.keyC1Lp2), false);
		keyC2LongPressSpinner.setAdapter(topthree.adapter);
		keyC2LongPressSpinner.setSelection(topthree.toFilteredPosition(VisionPlusActivity.settings.keyC2Lp2), false);

		FilteredArrayAdapter dirkeys = new FilteredArrayAdapter(getActivity(), R.layout.custom_spinner_item, b, new Integer[]{28});
		dirkeys.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		key5dUpSpinner.setAdapter(dirkeys.adapter);
		key5dUpSpinner.setSelection(dirkeys.toFilteredPosition(VisionPlusActivity.settings.key5dUp), false);
		key5dDownSpinner.setAdapter(dirkeys.adapter);
		key5dDownSpinner.setSelection(dirkeys.toFilteredPosition(VisionPlusActivity.settings.key5dDown), false);
		key5dLeftSpinner.setAdapter(dirkeys.adapter);
		key5dLeftSpinner.setSelection(dirkeys.toFilteredPosition(VisionPlusActivity.settings.key5dLeft), false);
		key5dRightSpinner.setAdapter(dirkeys.adapter);
		key5dRightSpinner.setSelection(dirkeys.toFilteredPosition(VisionPlusActivity.settings.key5dRight), false);

		a = getActivity();
		FilteredArrayAdapter cenbuttons = new FilteredArrayAdapter(a, R.layout.custom_spinner_item, b, new Integer[]{23, 24, 28, 31, 32});
		cenbuttons.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		key5dCenterSpinner.setAdapter(cenbuttons.adapter);
		key5dCenterSpinner.setSelection(cenbuttons.toFilteredPosition(VisionPlusActivity.settings.key5dCenter), false);

		// Transmission channel: 13 to 20, then auto
		if (Litchi.getLightbridgeLink() != null) {
			ArrayList<String> channelArray = new ArrayList<>();
			transmissionChannelLabel.setText(R.string.transmission_channel);
			// Nine entries: i from 13 to 20 fills positions 0 to 7, and i = 21 is replaced by the
			// auto string at position 8.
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

		// No selection here; loadDataRate selects the aircraft's rate later.
		spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.camera_previewqual_p3_array, R.layout.custom_spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		bandwidthSpinner2.setAdapter(spinnerAdapter);

		spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.ocusync_previewqual, R.layout.custom_spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		bandwidthSpinner.setAdapter(spinnerAdapter);

		// Resource channel list, used until populateChannelList replaces it with the range from
		// refreshChannelRange.
		spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.ocusync_channel_2dot4ghz, R.layout.custom_spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		channel24Spinner.setAdapter(spinnerAdapter);

		// The band names depend on the link: the OcuSync array when an OcuSync link exists,
		// otherwise the Lightbridge array.
		spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), Litchi.getOcuSyncLink() != null ? R.array.ocusync_frequency_band_array : R.array.lb_frequency_band_array, R.layout.custom_spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		frequencyBandSpinner.setAdapter(spinnerAdapter);

		spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.lb2_source_array, R.layout.custom_spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		lbSourceSpinner.setAdapter(spinnerAdapter);

		spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.video_feed_source_array, R.layout.custom_spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		primarySourceSpinner.setAdapter(spinnerAdapter);

		// Both feed spinners share one adapter, and refreshVideoSources selects their current
		// sources.
		secondarySourceSpinner.setAdapter(spinnerAdapter);
		refreshVideoSources();

		spinnerAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.hd_photosync_options, R.layout.custom_spinner_item);
		spinnerAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		hdPhotoSyncSpinner.setAdapter(spinnerAdapter);
		hdPhotoSyncSpinner.setSelection(VisionPlusActivity.settings.hdPhotoSync, false);

		// No selection here; the failsafe read in loadFlightSettings fills it.
		ArrayAdapter la2 = ArrayAdapter.createFromResource(getActivity(), R.array.rcsignallost_options, R.layout.custom_spinner_item);
		la2.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		rcSignalLostSpinner.setAdapter(la2);

		la2 = ArrayAdapter.createFromResource(getActivity(), R.array.gridlines_arr, R.layout.custom_spinner_item);
		la2.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		gridLineSpinner.setAdapter(la2);
		gridLineSpinner.setSelection(VisionPlusActivity.settings.gridline, false);

		la2 = ArrayAdapter.createFromResource(getActivity(), R.array.gimbal_control_modes, R.layout.custom_spinner_item);
		la2.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		gimbalModeSpinner.setAdapter(la2);
		GimbalMode currentGimbalMode = VisionPlusActivity.currentGimbalMode;
		// The gimbal mode position is the current mode value clamped to 0..2, or 0 when no mode is
		// known, so a value of 5 gives 2. The tag is set before the selection.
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
		// The tag takes the stored threshold so the peak focus listener ignores this selection.
		peakFocusThresholdSpinner.setTag(VisionPlusActivity.settings.peakFocusThreshold);
		peakFocusThresholdSpinner.setSelection(VisionPlusActivity.settings.peakFocusThreshold, false);

		int modelCode = Litchi.getModelCode(true);
		Activity activity = getActivity();
		String[] stringArray = getResources().getStringArray(R.array.bottom_light_modes);
		// Model codes 28, 30 and 39 get an empty index list, all others get {3}. As with
		// anti-flicker, the selection is applied later with fillLightAdapter, not here.
		Integer[] visibleIndices = modelCode == 28 || modelCode == 30 || modelCode == 39 ? new Integer[0] : new Integer[]{3};
		FilteredArrayAdapter fillLightAdapter = new FilteredArrayAdapter(activity, R.layout.custom_spinner_item, stringArray, visibleIndices);
		fillLightAdapter.adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		bottomLightSpinner.setAdapter(fillLightAdapter.adapter);

		// BetterSwitchView rows use setCheckedSilently, and plain Switch rows use setChecked.
		frontLedsSwitch.setCheckedSilently(VisionPlusActivity.settings.frontLedsEnabled);
		autoRecordSwitch.setChecked(VisionPlusActivity.settings.autoRecord);
		showHistogramSwitch.setChecked(VisionPlusActivity.settings.histo);
		gimbalEnableControlsSwitch.setChecked(VisionPlusActivity.settings.gimbalGesture);
		dynamicHomePointSwitch.setChecked(VisionPlusActivity.settings.dynHp);
		flightLogsSwitch.setChecked(VisionPlusActivity.settings.flightLogs);
		mapAutoZoomSwitch.setChecked(VisionPlusActivity.settings.mapZoom);
		hdAutoSyncSwitch.setChecked(VisionPlusActivity.settings.hdAutoSync);
		panoUseWaypointModeSwitch.setCheckedSilently(VisionPlusActivity.settings.panoUseWp2);
		zebrasSwitch.setCheckedSilently(VisionPlusActivity.settings.zebra);
		homeOrientationSwitch.setChecked(VisionPlusActivity.settings.showHomeOrient);
		exitMissionOnSignalLossSwitch.setCheckedSilently(VisionPlusActivity.settings.gsExitOnSignalLoss);
		hwDecodingSwitch.setCheckedSilently(VisionPlusActivity.settings.hardwareDecoding);
		hdTokenEdit.setText(VisionPlusActivity.settings.healthyDronesHash);
		enableSpeechSwitch.setChecked(VisionPlusActivity.settings.voiceEnable);
		batteryVoltageSwitch.setChecked(VisionPlusActivity.settings.batteryVoltage);
		gpsCoordsSwitch.setChecked(VisionPlusActivity.settings.showGps);
		vpsHeightSwitch.setChecked(VisionPlusActivity.settings.showVps);
		secondFeedSwitch.setChecked(VisionPlusActivity.settings.show2ndVideoFeed);

		voiceFreqEdit.setText(String.valueOf(VisionPlusActivity.settings.voiceFreq));
		feedbackFreqEdit.setText(String.valueOf(VisionPlusActivity.settings.voiceFeedbackFreq));

		altitudeFeedbackSwitch.setChecked(VisionPlusActivity.settings.altitudeFeedback);
		distanceFeedbackSwitch.setChecked(VisionPlusActivity.settings.distFeedback);
		speedFeedbackSwitch.setChecked(VisionPlusActivity.settings.speedFeedback);
		batteryFeedbackSwitch.setChecked(VisionPlusActivity.settings.batteryFeedback);

		refreshMaxAltitudeText();

		// 设置Sync now按钮初始状态
		hdManualSyncButton.setText(R.string.hd_sync_button_v3);
		hdManualSyncButton.setEnabled(true);

		hdTokenTestButton.setText(R.string.test);
		hdTokenTestButton.setEnabled(true);
		refreshMaxDistanceText();
		batteryWarningEdit.setText(String.valueOf(VisionPlusActivity.settings.batteryWarningThreshold));
		gpsWarningEdit.setText(String.valueOf(VisionPlusActivity.settings.gpsWarningThreshold));
		// Visibility, storage texts, the account row and the stream list are refreshed once all
		// adapters exist.
		updateVisibility();
		updateSdCardText();
		updateStorageText();
		updateAccountView();
		loadAeryonStreams();
		// Both altitude inputs start disabled; only the go-home input is enabled here, and only
		// when a flight controller exists.
		goHomeAltitudeInput.setEnabled(false);
		maxAltitudeInput.setEnabled(false);

		final FlightController flightController = Litchi.getFlightController();
		if (flightController != null) {
			// The go-home height is taken from DataOsdGetPushHome's cached value before it is
			// shown.
			VisionPlusActivity.settings.goHomeHeight = DataOsdGetPushHome.getInstance().getGoHomeHeight();
			refreshGoHomeAltitude();
			goHomeAltitudeInput.setEnabled(true);

			// Aircraft reads run on a new plain thread, which is given the two filtered adapters.
			Runnable runnableToRun = () -> GenSettingDialogFragment.this.loadFlightSettings(flightController, fillLightAdapter, antiFlickerAdapter);
			new Thread(runnableToRun).start();
		}
	}

	private RelativeLayout bandwidthLayout2;

	private LinearLayout sideFlyLayout;

	private TextView flycHeightUnitText2,
			frequencyText;

	private Switch forbidIntelligentFlightSwitch;

	private EditText homeLatitudeInput,
			homeLongitudeInput;

	private ImageView ledIconSecondary;

	private TextView bandwidthText2;
	private TextView hdmiBandwidthText;
	private Spinner videoFeedSpinner,
			unitSpinner;

	private String statusMessage;

	static FilteredArrayAdapter getHelper(GenSettingDialogFragment fragment) {
		return fragment.helper;
	}

	static void callLoadStreamsList(GenSettingDialogFragment fragment) {
		fragment.loadAeryonStreams();
	}

	static BetterSwitchView getFrontLedsSwitch(GenSettingDialogFragment fragment) {
		return fragment.frontLedsSwitch;
	}

	static void callPopulateStreamSpinner(GenSettingDialogFragment fragment, ArrayList list) {
		fragment.setAeryonStreams(list);
	}

	static Switch getForbidIntelligentFlightSwitch(GenSettingDialogFragment fragment) {
		return fragment.forbidIntelligentFlightSwitch;
	}

	static void callLoadLightbridgeFrequencyBand(GenSettingDialogFragment fragment) {
		fragment.loadLightbridgeFrequencyBand();
	}

	static TextView getInternalStorageText(GenSettingDialogFragment fragment) {
		return fragment.formatInternalStorageButton;
	}

	static void callRestartApp(GenSettingDialogFragment fragment) {
		fragment.restartApp();
	}

	static TextView getSdCardText(GenSettingDialogFragment fragment) {
		return fragment.formatSdCardButton;
	}

	static void callSetHdmiBandwidthAllocation(GenSettingDialogFragment fragment, float value) {
		fragment.setHdmiBandwidthAllocation(value);
	}

	static void callSetLbBandwidthAllocation(GenSettingDialogFragment fragment, float value) {
		fragment.setLbBandwidthAllocation(value);
	}

	static BetterSwitchView getCompassSwitch(GenSettingDialogFragment fragment) {
		return fragment.panoUseWaypointModeSwitch;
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

	static void callRefreshGoHomeAltitude(GenSettingDialogFragment fragment) {
		fragment.refreshGoHomeAltitude();
	}

	// Resets the transmission channel and data rate pickers after a channel mode change.
	private void resetTransmissionChannel() {
		// Auto positions on both Lightbridge spinners: transmission position 8 and data rate
		// position 4. Only the transmission spinner gets a tag, because the data rate spinner's
		// listener uses dataRateIndex.
		transmissionChannelSpinner.setTag(Integer.valueOf(8));
		transmissionChannelSpinner.setSelection(8, false);
		bandwidthSpinner2.setSelection(4, false);
	}

	// Asks for confirmation before toggling hardware decoding.
	private void showHwDecodingWarning(CompoundButton button, boolean enabled) {
		// The message depends on the direction: turning decoding off shows the plain restart
		// notice, and turning it on shows the decoding warning. OK stores the flag and restarts;
		// cancel puts the switch back.
		if (getActivity() != null) {
			Activity activity = getActivity();
			VisionTools.showAlertDialogFromRes(activity, R.string.warning_dialog_title,
					!enabled ? R.string.restart_required : R.string.hw_decoding_warning_message,
					R.string.btn_dlg_ok, R.string.btn_dlg_cancel,
					(dialog, which) -> onConfirmAccountChange(enabled, dialog, which),
					(dialog, which) -> revertSwitchOnCancel(enabled, dialog, which), false);
		}
	}

	/**
	 * Re-syncs the two OcuSync spinners from the activity's cached mode, channel number and
	 * bandwidth. Nothing happens without an OcuSync link, when detached, or when the mode or
	 * bandwidth is unknown. AUTO shows the auto entries. Otherwise the channel list is searched
	 * for the cached number, and the bandwidth is clamped, so a value of 3 shows position 1.
	 */
	public void refreshChannelIndex() {
		if (Litchi.getOcuSyncLink() == null) return;
		if (!isAdded()) return;
		ChannelSelectionMode current = ((VisionPlusActivity) getActivity()).channelSelectionMode;
		Integer num = ((VisionPlusActivity) getActivity()).channelNumber;
		OcuSyncBandwidth bandwidth = ((VisionPlusActivity) getActivity()).ocuSyncBandwidth;

		if (current == null || bandwidth == null) return;

		// Clamp the bandwidth value to the selectable positions
		final int lastBwIndex = 1;
		final int safeBwIndex = Math.max(0, Math.min(bandwidth.value(), lastBwIndex));

		if (current == ChannelSelectionMode.AUTO) {
			getActivity().runOnUiThread(() -> resetChannelSpinners());
			return;
		}

		// matchedIndex stays 0, the auto position, when num is null or no item parses to it.
		int matchedIndex = 0;
		Adapter adapter = channel24Spinner.getAdapter();
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				String item = ((CharSequence) adapter.getItem(i)).toString();
				if (item == null) continue;

				// Only parse the part before any decimal, e.g. "179" from "179.5"
				int pos = 0;
				try {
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

		Log.d("GenSettingDialogFrag",
				String.format("got chan num = %d (matched index: %d)", num, matchedIndex));

		final int chosenIndex = matchedIndex;
		getActivity().runOnUiThread(() -> setChannelSelections(safeBwIndex, chosenIndex));
	}

	/**
	 * Shows the activity's cached OcuSync band on the UI thread; a null band changes nothing.
	 */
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

	/**
	 * Uses the activity's valid channel range when it has two entries with first >= 0 and last >=
	 * 1, for example [1, 8]. With [0, 0] or null, it only reselects the current channel through
	 * refreshChannelIndex.
	 */
	public void refreshChannelRange() {
		if (Litchi.getOcuSyncLink() == null) return;
		if (isAdded()) {
			Integer[] other = ((VisionPlusActivity) getActivity()).validChannelRange;
			Log.d("GenSettingDialogFrag", String.format("refreshOcusyncValidChannelRange with %s", other == null ? "null" : Arrays.toString(other)));
			if (other != null && other.length == 2 && other[0] >= 0 && other[1] >= 1) {
				getActivity().runOnUiThread(() -> populateChannelList(other));
			} else {
				// fallback to channel number
				refreshChannelIndex();
			}
		}
	}

	/**
	 * Shows free and total internal storage in GB (MB / 1024), so 30720 MB reads 30.00 GB. The
	 * text is left unchanged until a camera exists, free is at least 0 and total is above 0.
	 */
	public void updateStorageText() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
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

	/**
	 * Maps each feed's source to a spinner position: values 4 to 8 become 0 to 4, and UNKNOWN
	 * becomes 5. A null or out-of-range source falls back to MAIN_CAM or FPV_CAM. Value 6, for
	 * example, shows position 2.
	 */
	public void refreshVideoSources() {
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

		// Selections are applied on the UI thread, and only while the fragment is attached.
		if (isAdded() && getActivity() != null) {
			final int finalSelectInsidePrimary = selectInsidePrimary;
			final int finalSelectInsideSourceFpv = selectInsideFpv;
			getActivity().runOnUiThread(() -> setSpinnerSelections(finalSelectInsidePrimary, finalSelectInsideSourceFpv));
		}
	}

	/**
	 * Same rule as updateStorageText for the SD card figures; for example 61440 MB free shows as
	 * 60.00 GB.
	 */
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

	/**
	 * Shows the obstacle state for models that Litchi.isAdvancedModel accepts and that have an
	 * assistant. Models passing isModel34Or38Or42 use the radio group, where the cached mode value
	 * is clamped to 0..2 and APAS also reveals the side fly row. Other models set the avoidance
	 * and APAS switches.
	 */
	public void refreshObstacleAvoidance() {
		FlightAssistant assistant = Litchi.getFlightAssistant();
		if (!isAdded() || !Litchi.isAdvancedModel() || assistant == null) return;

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
	 * Logs the text and, while attached, shows it as a message on the UI thread; SDK callbacks use
	 * it to report failures.
	 */
	public void logMessage(String message) {
		Log.d("GenSettingDialogFrag", message);
		if (isAdded()) {
			getActivity().runOnUiThread(() -> showMessage(message));
		}
	}

	private void logSourceAssignFailure(PhysicalSource source1, PhysicalSource source2, DJIError error) {
		if (error != null) {
			logMessage(String.format(Locale.US, "failed to assignSourceToPrimaryChannel to %s / %s : %s",
					source1.toString(), source2.toString(), error.getDescription()));
		}
	}

	/**
	 * Rebuilds the transmission channel spinner for WiFi: auto first, then each channel in order,
	 * so num[i] sits at position i + 1. The label gets "CE" when the code is 1 and "FCC"
	 * otherwise. loadWifiChannelSelection then selects the link's current channel.
	 */
	private void populateChannelSpinner(Integer[] num, int selectedIndex) {
		if (getActivity() != null) {
			ArrayList<String> items = new ArrayList();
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
			loadWifiChannelSelection();
		}
	}

	// Query the channel number
	private void loadWifiChannelSelection() {
		WiFiLink wiFiLink = Litchi.getWiFiLink();
		if (wiFiLink != null) {
			// AUTO selects position 0. Any other mode reads the channel number and selects its
			// index + 1, and skips the update when the number is not in channelOptions.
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
							int indexWithoutAuto = getResolutionIndex(GenSettingDialogFragment.this, num);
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

	/**
	 * On success, both Lightbridge spinners move to their auto positions on the UI thread;
	 * failures are only logged.
	 */
	private void onChannelModeSet(DJIError error) {
		if (error != null) {
			Log.d("GenSettingDialogFrag", String.format("setChannelSelectionMode: %s", new Object[]{error.getDescription()}));
		} else {
			if (isAdded()) {
				getActivity().runOnUiThread(() -> resetTransmissionChannel());
			}
		}
	}

	/**
	 * A failed rate write reloads the real rate; the channel number is reloaded in every case.
	 */
	private void onDataRateSet(DJIError error) {
		if (error != null) {
			Log.d("GenSettingDialogFrag", "setDataRate errorDescription =" + error.getDescription());
			// reset
			loadDataRate();
		}

		loadChannelNumber();
	}

	/**
	 * The rate is sent even if the switch to MANUAL failed. Spinner position pos maps to rate
	 * value pos + 1, so position 2 sends 3.
	 */
	private void setDataRateLink(LightbridgeLink link, final int pos, DJIError error) {
		if (error != null) {
			Log.d("GenSettingDialogFrag", String.format("failed to setChannelSelectionMode:manual: %s", error.getDescription()));
		}

		link.setDataRate(LightbridgeDataRate.find(pos + 1), (result) -> onDataRateSet(result));
	}

	/**
	 * On failure the OcuSync spinners are re-synced from the cached state before the caller's
	 * callback gets the error; a null callback is skipped.
	 */
	private void handleChannelResult(ErrorCallback callback, DJIError error) {
		if (error != null) {
			Log.d("GenSettingDialogFrag", String.format("failed to setChannelSelectionMode: %s", error.getDescription()));
			refreshChannelIndex();
		}
		if (callback != null) {
			callback.onComplete(error);
		}
	}

	/**
	 * On failure the band spinner is re-synced from the cached band before the consumer runs; a
	 * null consumer is skipped.
	 */
	private void handleFrequencyResult(Consumer<DJIError> callback, DJIError error) {
		if (error != null) {
			Log.d("GenSettingDialogFrag", String.format("failed to setFrequencyBand: %s", error.getDescription()));
			refreshFrequencyBand();
		}
		if (callback != null) {
			callback.accept(error);
		}
	}

	/**
	 * Cancel in the decoding dialog puts the switch back to its state before the toggle.
	 */
	private void revertSwitchOnCancel(boolean newState, DialogInterface dialog, int which) {
		hwDecodingSwitch.setCheckedSilently(!newState);
	}

	/**
	 * Writes collision avoidance, and the callback, when given, receives the error or null.
	 * Without an assistant there is neither a write nor a callback.
	 */
	public void setCollisionAvoidanceEnabled(boolean enabled, Consumer<DJIError> callback) {
		FlightAssistant assistant = Litchi.getFlightAssistant();
		if (assistant != null) {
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

	/**
	 * Sets the active obstacle avoidance mode through the SDK key manager rather than the
	 * assistant object. Failures are shown as an error on the UI thread while attached; success is
	 * only logged.
	 */
	public void setAvoidanceMode(ObstacleActionMode mode) {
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

	/**
	 * Clears the interference callback set by requestOcuSyncChannelRange, notifies the listener,
	 * then dismisses allowing state loss. The back-stack pop is guarded against
	 * IllegalStateException.
	 */
	@Override
	public void dismiss() {
		setInterferenceCallback(null);
		DismissListener listener = dismissListener;
		if (listener != null) {
			listener.onDismiss(this);
		}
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
		// FOCUS_BEFORE_DESCENDANTS lets the scroll view take focus before its children. Returning
		// false from the touch listener leaves the touch to normal scrolling.
		view.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.setOnTouchListener((touched, event) -> {
			view.clearFocus();
			return false;
		});
	}

	/**
	 * Only inflates and binds the views; values and listeners are added in onStart.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.settings, container, false);
		bindViews(view);
		return view;
	}

	/**
	 * Values are filled before the listeners are attached, and both steps repeat on every start.
	 */
	@Override
	public void onStart() {
		super.onStart();
		initializeControls();
		bindListeners();
	}

	// Accessors and helpers that the read-back callbacks and the listeners above call.
	static Spinner getChannelSpinner2(GenSettingDialogFragment fragment) {
		return fragment.transmissionChannelSpinner;
	}

	static Spinner getVideoStandardSpinner(GenSettingDialogFragment fragment) {
		return fragment.videoStandardSpinner;
	}

	static Spinner getResolutionSpinner(GenSettingDialogFragment fragment) {
		return fragment.videoCompressionSpinner;
	}

	static Spinner getFillLightSpinner(GenSettingDialogFragment fragment) {
		return fragment.bottomLightSpinner;
	}

	static Spinner getFrequencySpinner2(GenSettingDialogFragment fragment) {
		return fragment.storageLocationSpinner;
	}

	static BetterSwitchView getHdLiveViewSwitch(GenSettingDialogFragment fragment) {
		return fragment.cameraFullHdSwitch;
	}

	static BetterSwitchView getLbInputSwitch(GenSettingDialogFragment fragment) {
		return fragment.cameraPortraitSwitch;
	}

	static BetterSwitchView getSecondaryOutputSwitch(GenSettingDialogFragment fragment) {
		return fragment.doubleOutputSwitch;
	}

	static BetterSwitchView getObstacleSwitch(GenSettingDialogFragment fragment) {
		return fragment.smartRthSwitch;
	}

	static BetterSwitchView getObstacleModeSwitch(GenSettingDialogFragment fragment) {
		return fragment.vpsSwitch;
	}

	static BetterSwitchView getSecondarySwitchView(GenSettingDialogFragment fragment) {
		return fragment.gimbalSyncSwitch;
	}

	static BetterSwitchView getPrecisionLandingSwitch(GenSettingDialogFragment fragment) {
		return fragment.precisionLandingSwitch;
	}

	static Spinner getAeryonStreamSpinner(GenSettingDialogFragment fragment) {
		return fragment.aeryonStreamSpinner;
	}

	static ProgressBar getAeryonStreamProgressBar(GenSettingDialogFragment fragment) {
		return fragment.aeryonStreamProgressBar;
	}

	static void callLoadChannelNumber(GenSettingDialogFragment fragment) {
		fragment.loadChannelNumber();
	}

	static void callLoadDataRate(GenSettingDialogFragment fragment) {
		fragment.loadDataRate();
	}

	static void callUpdateAltitudeUnits(GenSettingDialogFragment fragment) {
		fragment.updateAltitudeUnits();
	}

	// Clears every stored setting; the restart loads the defaults.
	private void resetAllSettings() {
		VisionPlusActivity.settings.clearAll();
		restartApp();
	}
}

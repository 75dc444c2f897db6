package com.alnetra.visionplus;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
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

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.util.Consumer;
import com.alnetra.visionplus.manager.UploadManager;
import com.alnetra.visionplus.util.ConnectivityHelper;
import com.alnetra.visionplus.view.BetterRadioGroupView;
import com.alnetra.visionplus.view.BetterSwitchView;
import com.mibelio.litchifordji.R;

import dji.common.airlink.ChannelSelectionMode;
import dji.common.airlink.LightbridgeFrequencyBand;
import dji.common.airlink.OcuSyncBandwidth;
import dji.common.airlink.OcuSyncFrequencyBand;
import dji.common.airlink.PhysicalSource;
import dji.common.airlink.WiFiSelectionMode;
import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.flightcontroller.flightassistant.FillLightMode;
import dji.common.gimbal.GimbalMode;
import dji.common.util.CommonCallbacks;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.airlink.OcuSyncLink;
import dji.sdk.airlink.WiFiLink;
import dji.sdk.camera.Camera;
import dji.sdk.flightcontroller.FlightAssistant;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.gimbal.Gimbal;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings dialog that wires each control either to VisionPlusActivity.settings or to an aircraft
 * component from Litchi. Many spinners keep the last applied value in their view tag. Their
 * listeners compare against that tag so that programmatic selection and the initial layout pass
 * send nothing.
 */
public class GenSettingDialogFragment extends DialogFragment {
	/**
	 * Feet per meter. Imperial input is divided by it: 400 ft / 3.2808 is about 121.9 m.
	 */
	private static final float METERS_TO_FEET = 3.2808f;
	private final String TAG = "GenSettingDialogFrag";

	private ImageView icon1;
	private Timer refreshTimer;
	private Spinner key5dDownSpinner;
	private TextView aeryonLoginButton;
	private Spinner ocuSyncChannelSpinner;
	private Spinner key5dLeftSpinner;
	private Spinner aeryonStreamSpinner;
	private LinearLayout sectionLayout1;
	private Switch voiceSwitch;
	private Spinner key5dRightSpinner;
	private ImageView icon2;
	private GenSettingHelper settingHelper;
	private EditText voiceFreqInput;
	private Spinner key5dCenterSpinner;
	private Spinner bandwidthSpinner;
	private Switch batteryVoltageSwitch;
	private Spinner videoStandardSpinner;
	private Spinner rtmpBitrateSpinner;
	private RelativeLayout settingRow1;
	private Switch flightLogsSwitch;
	private Switch showGpsSwitch;
	private Spinner antiFlickerSpinner;
	private Spinner vueBitrateSpinner;
	private ImageView icon3;
	private Switch autoRecordSwitch;
	private Spinner gpsFormatSpinner;
	private Switch mapZoomSwitch;
	private BetterSwitchView doubleOutputSwitch;
	private Switch histogramSwitch;
	private Switch showVpsSwitch;
	private RelativeLayout settingRow2;
	private Spinner gridlineSpinner;
	private Switch showHomeOrientSwitch;
	private EditText healthyDronesHashInput;
	private ImageView icon4;
	private Spinner gimbalModeSpinner;
	private EditText voiceFeedbackFreqInput;
	private TextView hdTokenTestButton;
	private Switch secondVideoFeedSwitch;
	private BetterSwitchView pitchExtensionSwitch;
	private Switch altitudeFeedbackSwitch;
	private ImageView icon5;
	private ImageView icon6;
	private Switch distFeedbackSwitch;
	private RelativeLayout settingRow3;
	private RelativeLayout settingRow4;
	private Switch speedFeedbackSwitch;
	private Switch hdAutoSyncSwitch;
	private Spinner languageSpinner;
	private BetterSwitchView autoLockGimbalSwitch;
	private Switch batteryFeedbackSwitch;
	private RelativeLayout settingRow5;
	private ImageView icon7;
	private TextView infoText1;
	private ImageView icon8;
	private RelativeLayout settingRow6;
	private EditText followAccuracyInput;
	private Spinner hdPhotoSyncSpinner;
	private RelativeLayout settingRow7;
	private BetterSwitchView yawFollowSwitch;
	private TextView formatSdCardButton;
	private LinearLayout sectionLayout2;
	private ImageView icon9;
	private BetterSwitchView ledsSwitch;
	private Spinner failSafeSpinner;
	private RelativeLayout settingRow8;
	private TextView resetCameraButton;
	private ImageView icon10;
	private TextView resetAllButton;
	private TextView hdManualSyncButton;
	private BetterSwitchView hwDecodingSwitch;
	private TextView helpButton;
	private TextView privacyButton;
	private ImageView icon11;
	private TextView feedbackButton;
	private ImageView icon12;
	private BetterSwitchView djiWpGimbalSwitch;
	private TextView airdataTokenButton;
	private ImageView icon13;
	private BetterRadioGroupView obstacleModeGroup;
	private ImageView icon14;
	private TextView eulaButton;
	private RelativeLayout settingRow9;
	private RelativeLayout settingRow10;
	private TextView exitButton;
	private Spinner peakFocusSpinner;
	private BetterSwitchView waypointOptionSwitch;
	private LinearLayout sectionLayout3;
	private RelativeLayout settingRow11;
	private ImageView icon15;
	private ImageView icon16;
	private ImageView icon17;
	private RelativeLayout settingRow12;
	private TextView cameraCalibrateButton;
	private ScrollView tabScroll0;
	private Spinner airlinkChannelSpinner;
	private BetterSwitchView landingProtectionSwitch;
	private Switch gimbalGestureSwitch;
	private Spinner mapTypeSpinner;
	private ScrollView tabScroll1;
	private TextView infoText2;
	private BetterSwitchView precisionLandingSwitch;
	private Switch alertSoundSwitch;
	private TextView compassCalibrateButton;
	private ScrollView tabScroll2;
	private LinearLayout sectionLayout4;
	private ImageView icon18;
	private BetterSwitchView videoSwitch;
	private Spinner mapEngineSpinner;
	private ScrollView tabScroll3;
	private LinearLayout sectionLayout5;
	private BetterSwitchView pilotAssistanceSwitch;
	private ScrollView tabScroll4;
	private Spinner channelModeSpinner;
	private BetterSwitchView forbidSideFlySwitch;
	private ImageView icon19;
	private LinearLayout sectionLayout6;
	private LinearLayout sectionLayout7;
	private BetterSwitchView smartRthSwitch;
	private LinearLayout sectionLayout8;
	private ImageView icon20;
	private ImageView icon21;
	private ImageView icon22;
	private Spinner keyC1FpvSpinner;
	private Spinner storageLocationSpinner;
	private Spinner frequencyBandSpinner;
	private LinearLayout sectionLayout9;
	private RelativeLayout settingRow13;
	private Spinner keyC2FpvSpinner;
	private ImageView icon23;
	private ImageView icon24;
	private BetterSwitchView gsExitOnSignalLossSwitch;
	private Spinner keyC2GsSpinner;
	private LinearLayout sectionLayout10;
	private ImageView icon25;
	private LinearLayout sectionLayout11;
	private ImageView icon26;
	private Spinner keyC1GsSpinner;
	private Spinner videoCompressionSpinner;
	private Spinner fillLightSpinner;
	private ImageView icon27;
	private RelativeLayout settingRow14;
	private Spinner keyC1OrbitSpinner;
	private ImageView icon28;
	private LinearLayout sectionLayout12;
	private BetterSwitchView visionPositioningSwitch;
	private Spinner keyC2OrbitSpinner;
	private TextView formatInternalStorageButton;
	private ImageView icon29;
	private RelativeLayout settingRow15;
	private BetterSwitchView zebraSwitch;
	private Spinner keyC1TrackSpinner;
	private TextView tabButton0;
	private Spinner primarySourceSpinner;
	private ImageView icon30;
	private Spinner keyC2TrackSpinner;
	private TextView tabButton1;
	private LinearLayout sectionLayout13;
	private BetterSwitchView portraitModeSwitch;
	private TextView infoText3;
	private Spinner keyC1FollowSpinner;
	private TextView tabButton2;
	private ImageView icon31;
	private EditText goHomeAltitudeInput;
	private Spinner keyC2FollowSpinner;
	private TextView tabButton3;
	private Spinner secondarySourceSpinner;
	private ImageView icon32;
	private EditText batteryWarningInput;
	private Spinner keyC1FocusSpinner;
	private TextView tabButton4;
	private BetterSwitchView hdLiveViewSwitch;
	private EditText gpsWarningInput;
	private Spinner keyC2FocusSpinner;
	private ImageView icon33;
	private ImageView icon34;
	private TextView findAircraftButton;
	private Spinner keyC1PanoSpinner;
	private RelativeLayout settingRow16;
	private Spinner levelModeSpinner;
	private TextView licenseCheckButton;
	private Spinner keyC2PanoSpinner;
	private ImageView icon35;
	private ImageView icon36;
	private TextView accountSettingsButton;
	private EditText maxAltitudeInput;
	private Spinner keyC1Lp2Spinner;
	private LinearLayout sectionLayout14;
	private RelativeLayout settingRow17;

	/**
	 * Every view field must be bound before this runs, since each listener is set without a null
	 * check.
	 */
	private void bindListeners() {
		tabButton0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab indices 0 to 4 follow the tab button numbering.
				selectTab(0);
			}
		});
		tabButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(1);
			}
		});
		tabButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(2);
			}
		});
		tabButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(3);
			}
		});
		tabButton4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(4);
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		mapZoomSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				VisionPlusActivity.settings.setMapZoom(isChecked);
			}
		});

		// Radio buttons map to unit codes: the _metric_m_ button to 3, _metric_ to 1 and
		// _imperial_ to 2. Unit 2 is the one the input handlers treat as feet.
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

				// Displayed distances are redrawn so they show in the newly chosen unit.
				refreshAltitudeFields();
				refreshGoHomeAltitudeField();
				refreshFollowAccuracyField();
				refreshSafeAreaField();

				if (getActivity() != null) {
					// Waypoint markers and the waypoint panel depend on the unit, so they are
					// redrawn on the UI thread, and only in waypoint mode.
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

		antiFlickerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The tag of getDataRateSpinner() holds the applied item id. A null tag means
				// nothing is applied yet, and the event is ignored. The tag is updated before the
				// camera call, whatever that call returns.
				Object prev = getDataRateSpinner().getTag();
				if (prev != null && (int)prev != (int) id) {
					getDataRateSpinner().setTag((int)id);

					Camera cam = Litchi.getCurrentCamera();
					if (cam != null) {
						// The item id, not the position, is passed to AntiFlickerFrequency.find.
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

		videoStandardSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				// The tag of getFrequencyBandSpinner() holds the applied video standard position
				// and is updated before the camera call.
				Object prev = getFrequencyBandSpinner().getTag();
				if (prev != null && (int) prev != position) {
					getFrequencyBandSpinner().setTag(position);
					final Camera cam = Litchi.getCurrentCamera();
					if (cam != null) {
						// setVideoStandard runs through runInCameraMode with RECORD_VIDEO, and
						// VideoStandard.find maps the spinner position.
						Litchi.refreshEvent.runInCameraMode(SettingsDefinitions.CameraMode.RECORD_VIDEO, new Consumer<String>() {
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
			// OK stores the new engine id, and restoreMapEngine applies it. The dialog tells the
			// user a restart is required.
			private void confirmSelection(long id, DialogInterface dialogInterface, int i) {
				VisionPlusActivity.settings.setMapEngine((int) id);
				restoreMapEngine();
			}

			// Cancel selects the stored engine again without animation. The tag is set first, so
			// the resulting onItemSelected matches the tag and does not open a second dialog.
			private void revertSelection(DialogInterface dialog, int which) {
				getCountrySpinner().setTag(VisionPlusActivity.settings.mapEngine);
				getCountrySpinner().setSelection(getHelper().getPosition(VisionPlusActivity.settings.mapEngine), false);
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, final long id) {
				// Compares the new item id with the engine id held in the tag of
				// getCountrySpinner(). That tag must already hold an Integer before the first
				// selection event, or the unboxing cast throws.
				if ((int) getCountrySpinner().getTag() != (int) id && getActivity() != null) {
					DialogUtils.showAlertDialogFromRes(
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
			private void confirmLanguage(int position, DialogInterface dialogInterface, int i) {
				setLanguageIndex(position);
			}

			// Cancel goes back to the stored language index, setting the tag first so that
			// selecting it again is ignored. When getSelectedIndex() returns -1, nothing is
			// reverted and the spinner stays on the rejected item.
			private void revertLanguage(DialogInterface dialogInterface, int i) {
				int prevIdx = getSelectedIndex();
				if (prevIdx != -1) {
					getPrimarySpinner().setTag(prevIdx);
					getPrimarySpinner().setSelection(prevIdx, false);
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				// The tag of getPrimarySpinner() holds the index of the current language and must
				// be set before the first event. Only a different position opens the restart
				// dialog.
				if ((int) getPrimarySpinner().getTag() != position) {
					AppCompatDialog alertDialog = DialogUtils.showAlertDialogFromRes(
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

					// Makes links inside the dialog message clickable. The message view is looked
					// up only when the dialog was created.
					if (alertDialog != null) {
						((TextView)alertDialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// The key-assignment spinners store the item id, not the position. The adapter ids
		// therefore define the stored action codes.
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

		keyC1Lp2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC1Lp2((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		keyC2Lp2Spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				VisionPlusActivity.settings.setKeyC2Lp2((int)id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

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

		airlinkChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// On failure the previous channel index is restored. The selection view is refreshed
			// either way.
			private void onChannelSet(DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("setChannel: %s", djiError.getDescription()));
					restoreChannelIndex();
				}

				refreshChannelSelection();
			}

			// The channel number is sent even when switching to MANUAL failed; that error is only
			// logged.
			private void onChannelSelectionMode(LightbridgeLink link, final int position, DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setChannelSelectionMode:manual: %s", djiError.getDescription()));
				}
				// Lightbridge channel numbers start at 13
				link.setChannelNumber(position + 13, djiError1 -> {
					onChannelSet(djiError1);
				});
			}

			private void onWifiSelectionMode(DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setSelectionMode: %s", djiError.getDescription()));
				}
				refreshWifiChannel();
			}

			private void onWifiChannelNumber(DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setChannelNumber: %s", djiError.getDescription()));
				}
				refreshWifiChannel();
			}

			private void onWifiCustomSelection(final int position, WiFiLink wifiLink, DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setSelectionMode: %s", djiError.getDescription()));
				}

				// position here is already shifted down by one. For example, spinner position 3
				// reads getResolutionOptions()[2]. With no options, or an index past the end, no
				// channel number is sent after CUSTOM mode is set.
				if (getResolutionOptions() != null && position < getResolutionOptions().length) {
					final Integer channelNumber = getResolutionOptions()[position];
					Log.d(TAG, String.format("going to set chan # to %d", channelNumber));

					wifiLink.setChannelNumber(channelNumber, (e) -> onWifiChannelNumber(e));
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The tag of getChannelSpinner2() holds the applied position. It is updated before
				// any link call, so a failed call still leaves the new position in the tag.
				Object prev = getChannelSpinner2().getTag();
				if (prev != null && (int)prev != position) {
					getChannelSpinner2().setTag(position);
					Log.d(TAG, String.format("channel selected %d", position));

					LightbridgeLink lbLink = Litchi.getLightbridgeLink();
					final WiFiLink wifiLink = Litchi.getWiFiLink();

					// The Lightbridge link is checked before the WiFi link, so when both are
					// present only the Lightbridge path runs.
					if (lbLink != null) {
						// Position 8 opens the channel options instead of setting a channel.
						if (position == 8) {
							showChannelOptions();
						} else {
							lbLink.setChannelSelectionMode(ChannelSelectionMode.MANUAL, djiError -> {
								onChannelSelectionMode(lbLink, position, djiError);
							});
						}
					} else if (wifiLink != null) {
						// On a WiFi link, position 0 means automatic selection. Every other
						// position is shifted down by one and used to pick a channel number.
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

		channelModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// getChannelModeIndex() is the applied mode, and selecting it again does nothing.
				// The pending index is recorded before branching, so the options dialog also sees
				// it.
				if (position == getChannelModeIndex())
					return;

				setPendingQualityIndex(position);

				// Position 4 opens the channel options dialog instead of applying a mode.
				if (position == 4) {
					showChannelOptions();
					return;
				}

				applyChannelMode(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		ocuSyncChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// A failed channel set reloads the air link settings, so the spinners show what the
			// link really uses. This listener never updates the tag itself.
			private void onChannelNumberSet(int chosenChannelNumber, DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setChannelNumber to %d: %s", chosenChannelNumber, djiError.getDescription()));
					reloadAirlinkSettings();
				} else {
					Log.d(TAG, String.format("ChannelNumber set to %d", chosenChannelNumber));
				}
			}

			private void sendChannelNumber(int position, DJIError djiError) {
				if (djiError == null) {
					OcuSyncLink link = Litchi.getOcuSyncLink();
					if (link != null) {
						// The channel number is the integer part of the item's text before the
						// first ".". For example, "12.3" gives 12. Text that does not start with
						// digits makes parseInt throw.
						String[] parts = getFrequencySpinner().getAdapter().getItem(position).toString().split("\\.");
						int chosenChannelNumber = Integer.parseInt(parts[0]);

						link.setChannelNumber(chosenChannelNumber, (djiError1 -> {
							onChannelNumberSet(chosenChannelNumber, djiError1);
						}));
					}
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Object prev = getFrequencySpinner().getTag();
				if (prev != null) {
					if ((int) prev != position) {
						// Position 0 switches the OcuSync channel selection to AUTO and sends no
						// channel. Every other position switches to MANUAL and sends the channel
						// only if that switch succeeded.
						if (position == 0) {
							setChannelSelectionMode(ChannelSelectionMode.AUTO, (djiError -> {}));
						} else {
							setChannelSelectionMode(ChannelSelectionMode.MANUAL, (djiError -> {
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

		bandwidthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// A failed bandwidth set reloads the air link settings to bring the spinners back in
			// line with the link.
			private void onBandwidthSet(DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setChannelBandwidth: %s", djiError.getDescription()));
					reloadAirlinkSettings();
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
				Object prev = getBandwidthSpinner().getTag();
				if (prev != null) {
					if ((int) prev != position) {
						// Position 2 stands for AUTO channel selection and sends no bandwidth. Any
						// other position goes through MANUAL, and OcuSyncBandwidth.find(position)
						// is sent only if that mode was set.
						if (position == 2) {
							setChannelSelectionMode(ChannelSelectionMode.AUTO, (djiError -> {}));
						} else {
							setChannelSelectionMode(ChannelSelectionMode.MANUAL, (djiError -> {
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

		frequencyBandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// The band is set whatever the mode change returned, and its own result is dropped.
			private void sendFrequencyBand(final OcuSyncFrequencyBand frequencyBand, DJIError djiError) {
				setOcuSyncBand(frequencyBand, (Consumer<DJIError>) djiError1 -> {});
			}

			// The Lightbridge band result is only logged. clearHdToken runs after success and
			// after failure alike.
			private void onFrequencyBandSet(DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to set freq band: %s", djiError.getDescription()));
				}

				clearHdToken();
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				Object prev = getFrequencyBandSpinnerSecondary().getTag();
				if (prev != null) {
					if (((int) prev != position)) {
						final LightbridgeLink lbLink = Litchi.getLightbridgeLink();
						final OcuSyncLink ocuLink = Litchi.getOcuSyncLink();

						// Requires the fragment to be attached, because the branch below casts
						// getActivity() to VisionPlusActivity.
						if (isAdded()) {
							// Here OcuSync is checked before Lightbridge, the opposite order from
							// the channel spinner.
							if (ocuLink != null) {
								final OcuSyncFrequencyBand frequencyBand = OcuSyncFrequencyBand.find(position);
								// Dual band is not set directly while the activity records MANUAL
								// channel selection. It switches to AUTO first and then sets the
								// band.
								if (((VisionPlusActivity) getActivity()).channelSelectionMode == ChannelSelectionMode.MANUAL &&
									frequencyBand == OcuSyncFrequencyBand.FREQUENCY_BAND_DUAL) {
									setChannelSelectionMode(ChannelSelectionMode.AUTO, (djiError) -> {
										sendFrequencyBand(frequencyBand, djiError);
									});
								} else {
									setOcuSyncBand(frequencyBand, (Consumer<DJIError>) djiError -> {});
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

		primarySourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				Object prev = getPrimarySourceSpinner().getTag();
				if (prev != null) {
					if ((int)prev != position) {
						getPrimarySourceSpinner().setTag(position);
						// Position 5 maps to PhysicalSource.UNKNOWN, and any other position maps
						// to PhysicalSource.find(position + 4). For example, position 0 gives
						// find(4) and position 2 gives find(6). null is passed for the secondary
						// source.
						setPhysicalSources(position == 5 ? PhysicalSource.UNKNOWN : PhysicalSource.find(position + 4), null);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		secondarySourceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				Object prev = getSecondarySourceSpinner().getTag();
				if (prev != null) {
					if ((int)prev != position) {
						getSecondarySourceSpinner().setTag(position);
						// Same mapping as the primary source: position 5 gives UNKNOWN, otherwise
						// find(position + 4). null is passed for the primary source.
						setPhysicalSources(null, position == 5 ? PhysicalSource.UNKNOWN : PhysicalSource.find(position + 4));
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		levelModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private void onCaseOneResult(DJIError djiError) {
				if (djiError == null) {
					onEnabledLevelApplied(1f);
				}
			}

			private void onCaseTwoResult(DJIError djiError) {
				if (djiError == null) {
					onEnabledLevelApplied(0f);
				}
			}

			private void onCaseThreeResult(DJIError djiError) {
				if (djiError == null) {
					onEnabledLevelApplied(0.5f);
				}
			}

			private void onCaseFourResult(DJIError djiError) {
				if (djiError == null) {
					onDisabledLevelApplied(1f);
				}
			}

			private void onCaseFiveResult(DJIError djiError) {
				if (djiError == null) {
					onDisabledLevelApplied(0f);
				}
			}

			private void onCaseSixResult(DJIError djiError) {
				if (djiError == null) {
					onDisabledLevelApplied(0.5f);
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// getSelectedLevelIndex() is the applied level, and selecting it again does
				// nothing. The pending mode is recorded before the license check.
				if (position == getSelectedLevelIndex())
					return;

				setPendingObstacleMode(position);

				// Positions 1 to 3 call checkLicenseWithCallback with true, and positions 4 to 6
				// call it with false. Each group applies levels 1, 0 and 0.5 in that order, and
				// only when the callback reports no error. Position 0, and any other value,
				// records the pending mode but sends nothing.
				switch (position) {
					case 1:
						checkLicenseWithCallback(true, djiError -> {
							onCaseOneResult(djiError);
						});
						break;
					case 2:
						checkLicenseWithCallback(true, djiError -> {
							onCaseTwoResult(djiError);
						});
						break;
					case 3:
						checkLicenseWithCallback(true, djiError -> {
							onCaseThreeResult(djiError);
						});
						break;
					case 4:
						checkLicenseWithCallback(false, djiError->{
							onCaseFourResult(djiError);
						});
						break;
					case 5:
						checkLicenseWithCallback(false, djiError -> {
							onCaseFiveResult(djiError);
						});
						break;
					case 6:
						checkLicenseWithCallback(false, djiError -> {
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


		gridlineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Grid line, photo sync, map type and bitrate spinners store the position
				// directly.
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

		failSafeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The applied fail-safe index is skipped. The pending index is set before the
				// call, and a failed call is only logged, with no revert.
				if (position == getFailSafeIndex())
					return;

				setPendingModeIndex(position);
				FlightController flightController = Litchi.getFlightController();
				if (flightController != null) {
					Log.d(TAG, String.format("rcsignallostsp item selected: %d; setting conn failsafe", position));
					// ConnectionFailSafeBehavior.find(position) requires the spinner to list
					// behaviors in enum order.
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

		zebraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				// The setting is saved before the activity is notified, so the activity reads the
				// new value.
				VisionPlusActivity.settings.setZebra(isChecked);
				if(getActivity()!= null) {
					((VisionPlusActivity)getActivity()).onZebraSettingChanged();
				}
			}
		});

		peakFocusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The tag holds the applied threshold. It is updated before saving, and the
				// activity is told only when the value really changed.
				Object prev = getPeakFocusSpinner().getTag();
				if (prev != null && (int)prev != position) {
					getPeakFocusSpinner().setTag(position);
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

		gimbalModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private void revertGimbalMode(int position) {
				if (getActivity() != null) {
					getGimbalModeSpinner().setSelection(position, false);
				}
			}

			// On failure the previous position is selected again on the UI thread. The tag still
			// equals that position, so the resulting event sends nothing.
			private void onGimbalModeSet(final int prev, int position, DJIError djiError) {
				if (djiError != null) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(() -> revertGimbalMode(prev));
					}
				} else {
					getGimbalModeSpinner().setTag(position);
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				// The tag holds the applied gimbal mode. It is updated only when the gimbal
				// accepts the new mode.
				Object prev = getGimbalModeSpinner().getTag();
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

		// Gimbal and camera switches send the change and only log the result. A switch is not
		// reset when the aircraft refuses.
		pitchExtensionSwitch.setOnCheckedChangeListener((v, isChecked) -> {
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

		autoLockGimbalSwitch.setOnCheckedChangeListener((v, isChecked) -> {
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

		yawFollowSwitch.setOnCheckedChangeListener((v, isChecked) -> {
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

		hwDecodingSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> showHwDecodingWarning(buttonView, isChecked));
		ledsSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onLedsEnabledChanged(buttonView, isChecked));
		djiWpGimbalSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> VisionPlusActivity.settings.setUseDjiWpGimbal(isChecked));
		waypointOptionSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> VisionPlusActivity.settings.setWaypointOptionEnabled(isChecked));

		histogramSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> VisionPlusActivity.settings.setHistoEnabled(isChecked));
		gimbalGestureSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> VisionPlusActivity.settings.setGimbalGesture(isChecked));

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

		gsExitOnSignalLossSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
			VisionPlusActivity.settings.setGsExitOnSignalLoss(isChecked);
		});

		visionPositioningSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
			FlightAssistant fa = Litchi.getFlightAssistant();
			if (fa != null) {
				fa.setVisionAssistedPositioningEnabled(isChecked,  djiError -> {
					if (djiError != null) {
						Log.d(TAG, String.format("failed to setVisionPositioningEnabled: %s", djiError.getDescription()));
					}
				});
			}
		});

		landingProtectionSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onLandingProtectionChanged(buttonView, isChecked));
		precisionLandingSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onPrecisionLandingChanged(buttonView, isChecked));
		videoSwitch.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> onVideoSwitchChanged(buttonView, isChecked));

		// Flight assistant switches do nothing when no FlightAssistant is available, and a refusal
		// is only logged.
		pilotAssistanceSwitch.setOnCheckedChangeListener((buttonView, isChecked)-> {
			FlightAssistant fa = Litchi.getFlightAssistant();
			if (fa != null) {
				fa.setAdvancedPilotAssistanceSystemEnabled(isChecked, djiError -> {
					if (djiError != null) {
						Log.d(TAG, String.format("failed to setAdvancedPilotAssistanceSystemEnabled: %s", djiError.getDescription()));
					}
				});
			}
		});

		obstacleModeGroup.setOnCheckedChangeListener((group, checkedId) -> onObstacleModeChanged(group, checkedId));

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

		alertSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				VisionPlusActivity.settings.setAlertSound(isChecked);
			}
		});

		flightLogsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				VisionPlusActivity.settings.setFlightLogs(isChecked);
			}
		});


		hdLiveViewSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
								// refreshEvent.hdLiveViewEnabled follows the switch only after the
								// camera accepts the change. On failure the switch is not
								// reverted.
								Litchi.refreshEvent.hdLiveViewEnabled = isChecked;
							}
						}
					});
				}
			}
		});

		portraitModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				// An event is posted only when the switch asks for an orientation different from
				// the current one. Setting the switch to match the current state posts nothing.
				if ((!isChecked && Litchi.refreshEvent.orientation != SettingsDefinitions.Orientation.LANDSCAPE) ||
						(isChecked && Litchi.refreshEvent.orientation != SettingsDefinitions.Orientation.PORTRAIT)) {
					Litchi.getEventBus().post(new VisionPlusActivity.OrientationChangedEvent());
				}
			}
		});

		doubleOutputSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton v, boolean isChecked) {
				VisionPlusActivity.settings.setDoubleOutput(isChecked, false);
			}
		});

		secondVideoFeedSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> VisionPlusActivity.settings.setShow2ndVideoFeed(isChecked));
		formatSdCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showAlertDialogFromRes(getActivity(), R.string.format_sd_card, R.string.format_sdcard_confirm, R.string.btn_dlg_yes, R.string.btn_dlg_cancel, new DialogInterface.OnClickListener() {
					// Sleeps 3 s on a separate thread so the UI thread is not blocked, then
					// re-reads the card text.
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
						// The result is posted to the UI thread. If the fragment has lost its
						// activity, the result is dropped and nothing is refreshed.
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

		formatInternalStorageButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showAlertDialogFromRes(getActivity(), R.string.camera_format_internalstorage, R.string.internalstorage_format_msg, R.string.btn_dlg_yes, R.string.btn_dlg_cancel, new DialogInterface.OnClickListener() {
					// Waits 3 s off the UI thread before re-reading the storage text.
					private void waitAndRefresh() {
						try {
							Thread.sleep(3000);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}

						refreshStorageText();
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

		videoCompressionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private void restoreCompressionSelection() {
				if (getActivity() != null) {
					getVideoCompressionSpinner().setTag(Litchi.refreshEvent.compressionStandard.value());
					getVideoCompressionSpinner().setSelection(Litchi.refreshEvent.compressionStandard.value(), false);
				}
			}

			// Success updates both the tag and refreshEvent.compressionStandard. Failure reverts
			// the spinner on the UI thread unless the known standard is Unknown.
			private void handleCompressionResult(int position, final SettingsDefinitions.VideoFileCompressionStandard encoding, DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setVideoFileCompressionStandard: %s", djiError.getDescription()));

					if (Litchi.refreshEvent.compressionStandard != SettingsDefinitions.VideoFileCompressionStandard.Unknown) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(() -> {
								restoreCompressionSelection();
							});
						}
					}
				} else {
					getVideoCompressionSpinner().setTag(position);
					Litchi.refreshEvent.compressionStandard = encoding;
				}
			}

			private void applyCompression(final Camera cam, final SettingsDefinitions.VideoFileCompressionStandard encoding, int position, String s) {
				cam.setVideoFileCompressionStandard(encoding, djiError -> {
					handleCompressionResult(position, encoding, djiError);
				});
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				Object prev = getVideoCompressionSpinner().getTag();

				if (prev != null) {
					if ((int) prev != position) {
						final Camera cam = Litchi.getCurrentCamera();
						if (cam != null) {
							final SettingsDefinitions.VideoFileCompressionStandard encoding = SettingsDefinitions.VideoFileCompressionStandard.find(position);

							// For model code 0x1b with a camera color other than NONE, H264 is
							// refused. The spinner returns to the current standard and
							// CompressionWarningEvent is posted. When the current standard is
							// Unknown, the spinner stays where the user left it.
							if (Litchi.getModelCode(true) == 0x1b && Litchi.refreshEvent.cameraColor != SettingsDefinitions.CameraColor.NONE &&
									encoding == SettingsDefinitions.VideoFileCompressionStandard.H264) {
								//reset selection
								if (Litchi.refreshEvent.compressionStandard != SettingsDefinitions.VideoFileCompressionStandard.Unknown) {
									// Uses the enum's value() as the spinner position, so the
									// adapter must list standards in the enum's value order. The
									// tag is set first, so the reselection is ignored.
									getVideoCompressionSpinner().setTag(Litchi.refreshEvent.compressionStandard.value());
									getVideoCompressionSpinner().setSelection(Litchi.refreshEvent.compressionStandard.value(), false);
								}
								Litchi.getEventBus().post(new VisionPlusActivity.CompressionWarningEvent());
							} else {
								// The compression setter runs through runInCameraMode with
								// RECORD_VIDEO rather than being called directly.
								Litchi.refreshEvent.runInCameraMode(SettingsDefinitions.CameraMode.RECORD_VIDEO, (Consumer<String>) s -> {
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

		storageLocationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Like compression, the spinner position is taken from the enum's value(), and the tag
			// is set before selecting.
			private void restoreStorageSelection() {
				if (getActivity() != null) {
					getStorageLocationSpinner().setTag(Litchi.refreshEvent.storageLocation.value());
					getStorageLocationSpinner().setSelection(Litchi.refreshEvent.storageLocation.value(), false);
				}
			}

			// Success stores the new location and posts CaptureModeChangedEvent. Failure reverts
			// on the UI thread, unless the known location is UNKNOWN.
			private void handleStorageResult(int position, SettingsDefinitions.StorageLocation storageLocationEnum, DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setStorageLocation: %s", djiError.getDescription()));

					if (Litchi.refreshEvent.storageLocation != SettingsDefinitions.StorageLocation.UNKNOWN) {
						if (getActivity() != null) {
							getActivity().runOnUiThread(() -> restoreStorageSelection());
						}
					}
				} else {
					getStorageLocationSpinner().setTag(position);
					Litchi.refreshEvent.storageLocation = storageLocationEnum;
					Litchi.getEventBus().post(new VisionPlusActivity.CaptureModeChangedEvent());
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
				Object prev = getStorageLocationSpinner().getTag();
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

		fillLightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			private void handleFillLightResult(long id, DJIError djiError) {
				if (djiError != null) {
					Log.d(TAG, String.format("failed to setDownwardFillLightMode: %s", djiError.getDescription()));
				} else {
					getDataRateSpinnerTwo().setTag((int)id);
				}
			}

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The tag holds the applied item id, not the position. It is updated only on
				// success, and a failure leaves the spinner on the rejected item.
				Object prev = getDataRateSpinnerTwo().getTag();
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

		findAircraftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Map engine 0 opens FindMyAircraftActivity, and any other engine opens the Mapbox
				// variant.
				Intent intent = new Intent(getActivity(), VisionPlusActivity.settings.mapEngine == 0 ? FindMyAircraftActivity.class : FindMyAircraftMapboxActivity.class);
				startActivity(intent);
			}
		});

		licenseCheckButton.setOnClickListener(view -> onLicenseCheckClick(view));
		accountSettingsButton.setOnClickListener(view -> openAccountSettings(view));
		emptyActionButton.setOnClickListener(new View.OnClickListener() {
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

		privacyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), PrivacyActivity.class);
				startActivity(intent);
			}
		});

		feedbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requires an attached activity. Without an active network, the feedback screen is
				// not opened and a message is shown instead.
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

		eulaButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = getString(R.string.eula_msg);
				DialogUtils.showAlertDialog(getActivity(), getString(R.string.eula_title), Html.fromHtml(msg), getString(R.string.btn_dlg_close), null, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						//nothing - just close it
					}
				}, null, false);
			}
		});

		exitButton.setOnClickListener(view -> onExitClick(view));

		resetAllButton.setOnClickListener(new View.OnClickListener() {
			private void onResetConfirmed(DialogInterface dialogInterface, int i) {
				resetAllSettings();
			}

			@Override
			public void onClick(View view) {
				AppCompatDialog resetAlert = DialogUtils.showAlertDialogFromRes(getActivity(), R.string.restart_required, R.string.restart_required_resetall, R.string.btn_dlg_ok, R.string.btn_dlg_cancel,
						(dialogInterface, i) -> onResetConfirmed(dialogInterface, i), (dialogInterface, i) -> {}, false);

				// Makes links in the reset message clickable, when the dialog exists.
				if (resetAlert != null) {
					((TextView) resetAlert.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
		});

		cameraCalibrateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showAlertDialogFromRes(getActivity(), R.string.camera_calibrate, R.string.camera_calibrate_confirm, R.string.btn_dlg_ok, R.string.btn_dlg_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						if (getActivity() != null) {
							((VisionPlusActivity)getActivity()).startCameraCalibration();
						}
						// The settings dialog closes after calibration starts, even when no
						// activity was attached.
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

		resetCameraButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.showAlertDialogFromRes(getActivity(), R.string.reset_camera_settings, R.string.camera_settings_reset_confirm, R.string.btn_dlg_yes, R.string.btn_dlg_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						Camera cam = Litchi.getCurrentCamera();
						if (cam != null) {
							cam.restoreFactorySettings(new CommonCallbacks.CompletionCallback() {
								@Override
								public void onResult(DJIError djiError) {
									// Only an error is reported. A successful reset shows nothing.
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

		safeAreaInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Unparsable text leaves 0, which is inside the range, so empty or invalid
					// input is stored as 0.
					Float area = 0f;
					try {
						area = Float.parseFloat(v.getText().toString());
					} catch (NumberFormatException ex) {

					}

					// Unit 2 takes input in feet, and it is converted to meters before the range
					// check. For example, 328 ft becomes about 100 m.
					if (VisionPlusActivity.settings.unit == 2) { //M-imperial
						area /= METERS_TO_FEET;
					}

					// The stored area must be 0 to 10000 m. Out-of-range input is refused, and the
					// field is refreshed from the stored value.
					if (area >= 0f && area <= 10000f) {
						VisionPlusActivity.settings.setGsSafeArea(area);
						refreshSettings();
						return true;
					} else {
						((VisionPlusActivity) getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						refreshSafeAreaField();
					}
				}
				return false;
			}
		});

		goHomeAltitudeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// Text that does not parse leaves 0, which is below the limit and so is
					// rejected.
					double altitude = 0;
					try {
						altitude = Double.parseDouble(v.getText().toString());
					} catch (NumberFormatException nfe) {

					}

					if (VisionPlusActivity.settings.unit == 2) { //M-imperial
						altitude /= METERS_TO_FEET;
					}

					// The limits are 20 to 500 m, checked after feet are converted to meters. The
					// value is rounded half up. For example, 200 ft / 3.2808 = 60.96 m, and
					// floor(61.46) = 61 m. 60 ft becomes 18.3 m and is rejected.
					if (altitude >= 20.0 && altitude <= 500.0) {
						// The field stays disabled until the aircraft answers. It is re-enabled on
						// the UI thread only while the fragment is still attached.
						getSecondaryEditText().setEnabled(false);
						VisionPlusActivity.settings.setGoHomeHeight((int)Math.floor(altitude + 0.5), new Settings.GoHomeHeightCallback() {
							@Override
							public void onResult(final boolean success) {
								if (isAdded()) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											getSecondaryEditText().setEnabled(true);
											if (!success) {
												refreshGoHomeAltitudeField();
												((VisionPlusActivity) getActivity()).showMessageRes(R.string.gohome_altitude_set_fail, 0, -1);
											}
										}
									});
								}
							}
						});
						refreshSettings();
						return true;
					} else {
						// The error message names feet or meters to match the unit the user typed
						// in.
						if (VisionPlusActivity.settings.unit == 2) {
							((VisionPlusActivity) getActivity()).showMessageRes(R.string.gohome_altitude_invalid_feet, 0, -1);
						} else {
							((VisionPlusActivity) getActivity()).showMessageRes(R.string.gohome_altitude_invalid, 0, -1);
						}
						refreshGoHomeAltitudeField();
					}
				}

				// Runs after every editor action, not only DONE. A negative stored height means
				// there is no value, so the field shows the hint and no text.
				if (VisionPlusActivity.settings.goHomeHeight < 0) {
					getSecondaryEditText().setHint(getAltitudeHint());
					getSecondaryEditText().setText("");
				}

				return false;
			}
		});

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

					// Same 20 to 500 m range and half-up rounding as the go-home altitude, checked
					// after converting feet to meters.
					if (altitude >= 20.0 && altitude <= 500.0) {
						getMaxAltitudeInput().setEnabled(false);
						VisionPlusActivity.settings.setMaxFlightHeight((int)Math.floor(altitude + 0.5), new Settings.MaxHeightCallback() {
							@Override
							public void onResult(final boolean success) {
								if (isAdded()) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											getMaxAltitudeInput().setEnabled(true);
											if (!success) {
												refreshAltitudeFields();
												((VisionPlusActivity) getActivity()).showMessageRes(R.string.max_altitude_set_fail, 0, -1);
											}
										}
									});
								}
							}
						});
						refreshSettings();
						return true;
					} else {
						((VisionPlusActivity) getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						refreshAltitudeFields();
					}
				}

				// A negative stored maximum height means there is no value, so the field is
				// cleared and shows the hint. This runs for every editor action.
				if (VisionPlusActivity.settings.maxFlightHeight < 0) {
					getMaxAltitudeInput().setHint(getAltitudeHint());
					getMaxAltitudeInput().setText("");
				}

				return false;
			}
		});

		compassCalibrateButton.setOnClickListener(new View.OnClickListener() {
			private void startCompassCalibration(DialogInterface dialogInterface, int i) {
				new CompassCalibrationTask().execute();
			}

			@Override
			public void onClick(View v) {
				// Title resource 0 shows the confirmation with no title. The calibration task
				// starts only when the user confirms.
				DialogUtils.showAlertDialogFromRes(getActivity(), 0, R.string.compass_calib_confirm2, R.string.btn_dlg_yes, R.string.btn_dlg_cancel, (dialogInterface, i) -> startCompassCalibration(dialogInterface, i), (dialogInterface, i) -> {

				}, true);
			}
		});

		voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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

		distFeedbackSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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
		showGpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VisionPlusActivity.settings.setShowGps(isChecked);

			}
		});

		gpsFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Selecting the format already recorded in the tag does nothing.
				// values()[position] requires the spinner to list formats in enum order.
				if ((int)getGpsFormatSpinner().getTag() == position)
					return;

				getGpsFormatSpinner().setTag(VisionPlusActivity.settings.gpsFormat.ordinal());
				VisionPlusActivity.settings.setGpsFormat(Settings.GPSFormat.values()[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		showVpsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VisionPlusActivity.settings.setShowVps(isChecked);
			}
		});

		showHomeOrientSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				VisionPlusActivity.settings.setShowHomeOrient(isChecked);
			}
		});

		voiceFreqInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Float voice = 0f;
					try {
						voice = Float.parseFloat(v.getText().toString());
					}
					catch (NumberFormatException ex) {

					}
					// The accepted range is 10 to 300. The value is truncated, not rounded, so
					// 12.9 is stored as 12. Unparsable text becomes 0 and is rejected.
					if (voice >= 10f && voice <= 300f) {
						VisionPlusActivity.settings.setVoiceFreq((int)voice.floatValue());
						refreshSettings();
						return true;
					} else {
						((VisionPlusActivity)getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						getGoHomeAltitudeField().setText(String.valueOf(VisionPlusActivity.settings.voiceFreq));
					}
				}

				return false;
			}
		});

		voiceFeedbackFreqInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Float voice = 0f;
					try {
						voice = Float.parseFloat(v.getText().toString());
					}
					catch (NumberFormatException ex) {

					}
					// The accepted range is 15 to 300, truncated to an int. Unparsable text
					// becomes 0 and is rejected.
					if (voice >= 15f && voice <= 300f) {
						VisionPlusActivity.settings.setVoiceFeedbackFreq((int)voice.floatValue());
						refreshSettings();
						return true;
					} else {
						((VisionPlusActivity)getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						getChannelRangeEdit().setText(String.valueOf(VisionPlusActivity.settings.voiceFeedbackFreq));
					}
				}

				return false;
			}
		});


		followAccuracyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					Float acc = 0f;
					try {
						acc = Float.parseFloat(v.getText().toString());
					}
					catch (NumberFormatException ex) {

					}

					// Feet are converted to meters before the 0 to 200 m check. As with the safe
					// area, unparsable text becomes 0 and is accepted.
					if (VisionPlusActivity.settings.unit == 2) { //M-imperial
						acc /= METERS_TO_FEET;
					}

					if (acc >= 0f && acc <= 200f) {
						VisionPlusActivity.settings.setFollowLocAcc(acc);
						refreshSettings();
						return true;
					} else {
						((VisionPlusActivity) getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						refreshFollowAccuracyField();
					}
				}
				return false;
			}
		});

		batteryWarningInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					int pct = 0;
					try {
						pct = Integer.parseInt(v.getText().toString());
					}
					catch (NumberFormatException ex) {

					}

					// The accepted percentage is 1 to 100. Unparsable text becomes 0 and is
					// rejected.
					if (pct >= 1 && pct <= 100) {
						VisionPlusActivity.settings.setBatteryWarningThreshold(pct);
						refreshSettings();
						return true;
					} else {
						((VisionPlusActivity)getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						getPasswordInput().setText(String.valueOf(VisionPlusActivity.settings.batteryWarningThreshold));
					}
				}
				return false;
			}
		});

		gpsWarningInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					int sats = 0;
					try {
						sats = Integer.parseInt(v.getText().toString());
					}
					catch (NumberFormatException ex) {

					}

					// The accepted satellite count is 1 to 40. Unparsable text becomes 0 and is
					// rejected.
					if (sats >= 1 && sats <= 40) {
						VisionPlusActivity.settings.setGpsWarningThreshold(sats);
						refreshSettings();
						return true;
					} else {
						((VisionPlusActivity)getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						getGpsWarningInput().setText(String.valueOf(VisionPlusActivity.settings.gpsWarningThreshold));
					}
				}

				return false;
			}
		});

		aeryonStreamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the empty choice and clears the stored stream id.
				if (position == 0) {
					VisionPlusActivity.settings.setAeryonStreamId("");
					return;
				}
				if (getActivity() == null) {
					return;
				}
				ArrayList streams = ((VisionPlusActivity)getActivity()).aeryonClient.getStreams();
				if (position - 1 < streams.size()) {
					android.support.v4.media.a_2.a(streams.get(position - 1));
					throw null;
				}
				// Positions past the end of the stream list clear the stored stream id.
				VisionPlusActivity.settings.setAeryonStreamId("");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		aeryonInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// DONE only refreshes the settings. The text itself is read from the field when it
				// is needed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					refreshSettings();
					return true;
				}
				return false;
			}
		});

		aeryonLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getActivity() == null) {
					return;
				}

				// Each click toggles the state: a logged-in client logs out, and otherwise a login
				// is attempted.
				if (((VisionPlusActivity)getActivity()).aeryonClient.isLoggedIn()) {
					((VisionPlusActivity)getActivity()).aeryonClient.logout();
					onTokenCleared();
					refreshAeryonViews();
				} else {
					String email = getEmailInput().getText().toString();
					// Only input of exactly 20 characters is sent to login. Any other length shows
					// the token error without a request.
					if (email.length() == 20) {
						getLoadingBar().setVisibility(View.VISIBLE);
						((VisionPlusActivity) getActivity()).aeryonClient.login(email, new AeryonClient.TokenCallback() {
							@Override
							public void onResult(final String error) {
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// The loading bar is hidden on the UI thread, and only
											// while an activity is still attached.
											getLoadingBar().setVisibility(View.GONE);
											if (error != null) {
												((VisionPlusActivity) getActivity()).showError(getString(R.string.aeryon_login_failed_fmt, error));
											} else {
												onTokenCleared();
												refreshAeryonViews();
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


		healthyDronesHashInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// DONE stores the text quietly and refreshes. The delayed full save comes from
					// the text watcher below.
					VisionPlusActivity.settings.setHealthyDronesHashQuietly(v.getText().toString());
					refreshSettings();
					return true;
				}
				return false;
			}
		});

		healthyDronesHashInput.addTextChangedListener(new TextWatcher() {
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

					// Cancel and purge the previous timer before making a new one. Otherwise an
					// earlier, shorter text would still be sent when its own 5 s ran out.
					if (getRefreshTimer() != null) {
						getRefreshTimer().cancel();
						getRefreshTimer().purge();
						setRefreshTimer(null);
					}
					setRefreshTimer(new Timer());
					getRefreshTimer().schedule(new TimerTask() {
						@Override
						public void run() {
							VisionPlusActivity.settings.setHealthyDronesHash(text, true);
						}
					}, 5000);
				}
			}
		});

		hdManualSyncButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled while the sync request is out. The callback decides
				// whether to re-enable it.
				getLeftText().setEnabled(false);
				getLeftText().setText(R.string.hd_manualsync_syncing_ellipsis);
				Litchi.getEventBus().post(new VisionPlusActivity.ManualSyncRequest(false, new VisionPlusActivity.ManualSyncRequest.ManualSyncCallback() {
					@Override
					public void onResult(int code, String payload) {
						if (isAdded()) {
							String text = null;
							String[] parts = null;

							// Result codes are mapped to messages. A code not listed leaves text
							// null, so the message shown is null.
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
									// On success the payload is split on "_", and its first part
									// is put into the success message.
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
										// The button is re-enabled for every failure and for a
										// success whose payload has no second part or whose second
										// part is "0". For example, "3_0" re-enables it and "3_1"
										// leaves it disabled.
										if (code != 0 || partsFinal.length <= 1 || partsFinal[1].equals("0")) {
											getLeftText().setText(R.string.hd_sync_button_v3);
											getLeftText().setEnabled(true);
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

		hdTokenTestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// UploadManager.active guards against starting a second test while one is running.
				// It is set before the request is posted and cleared first thing in the callback,
				// so clicks in between do nothing.
				if (!UploadManager.active) {
					UploadManager.active = true;
					getRightText().setText(R.string.hd_token_testing_ellipsis);
					Litchi.getEventBus().post(new VisionPlusActivity.TokenTestRequest(new VisionPlusActivity.TokenTestCallback() {
						@Override
						public void onResult(int code) {
							UploadManager.active = false;

							// Codes not listed below leave msgId at 0. Then nothing on screen is
							// updated, and the button keeps its testing text.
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
												getRightText().setText(R.string.test);
												// A valid token while auto sync is off offers to
												// turn auto sync on. Confirming checks both
												// switches. Any other outcome shows the mapped
												// message instead.
												if (code == 0 && !VisionPlusActivity.settings.hdAutoSync) {
													DialogUtils.showAlertDialogFromRes(
														getActivity(),
														R.string.hd_sync_auto_v3,
														R.string.hd_sync_auto_desc_v3,
														R.string.btn_dlg_ok,
														R.string.btn_dlg_cancel,
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																getAutoSyncSwitch().setChecked(true);
																getLeftSwitch().setChecked(true);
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

												// Only code 0 reports a validated token to the
												// activity, whether or not the auto sync dialog was
												// shown.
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
}

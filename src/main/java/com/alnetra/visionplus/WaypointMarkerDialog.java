/*
 * Edits the settings of one waypoint, or, in batch mode (mode 1, entered through
 * setMarkerIndex(-1, ...)), collects values to apply to many waypoints. The caller sets
 * waypointState and the marker index before showing the dialog. onCreateView binds the views, and
 * the first onStart after it runs populateViews and only then bindListeners, so the setters run
 * while populating do not reach any user listener. Each setter such as setAltitude, setSpeed,
 * setHeading or setDamping clamps its input, writes it into the shared waypointState, updates its
 * seek bar and label, and outside batch mode tells the hosting VisionPlusActivity. The *Changed
 * flags record which settings the user touched, and confirmed, deleted and inserted tell the
 * DismissListener how the dialog closed.
 */
package com.alnetra.visionplus;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.alnetra.visionplus.util.ConnectivityHelper;
import com.alnetra.visionplus.util.RepeatTouchListener;
import com.alnetra.visionplus.view.BetterSwitchView;
import com.mibelio.litchifordji.R;

import dji.common.mission.waypoint.WaypointAction;
import dji.common.mission.waypoint.WaypointActionType;
import dji.common.mission.waypoint.WaypointTurnMode;
import dji.common.model.LocationCoordinate2D;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for the delete, insert and close icons and the outer layout; its
 * onTouch does not consume events.
 */
public class WaypointMarkerDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
	private LinearLayout dlgLayout;
	private TextView titleText;
	private ImageView closeImg;

	private Button prevButton, nextButton;

	private SeekBar speedSeek;
	private SeekBar altitudeSeek;
	private SeekBar stayTimeSeek;
	private SeekBar headingSeek;
	private BetterSwitchView turnTypeSwitch;

	private RelativeLayout turnTypeLayout;
	private TextView speedText, altitudeRelText;
	private Spinner altitudeRelSpinner;
	private TextView altitudeText, stayTimeText, headingText, turnTypeText;
	private LinearLayout actionsLayout, actionsSubLayout;
	private LinearLayout headingLayout, speedLayout;
	private RelativeLayout latitudeLayout, longitudeLayout;
	private EditText latitudeEdit, longitudeEdit;
	private LinearLayout stayTimeLayout;
	private ImageView panoImg, headingCircle, headingCircleOverlay;
	private ImageView actionsAddImg;
	private ScrollView scrollView;
	private RelativeLayout focusNumLayout;
	private Spinner focusNumSpinner, photoIntervalSpinner;
	private TextView focusNumText;
	private LinearLayout minDrawDistLayout;
	private TextView minDrawDistText;
	private SeekBar minDrawDistSeek, photoIntervalSeek;
	private Button okButton;
	private ImageView minDistMinus, minDistPlus;
	private ImageView altMinus, altPlus;
	private ImageView speedMinus, speedPlus, stayMinus, stayPlus;
	private ImageView deleteImg, insertImg;

	private EditText gimbalCtrlEdit;
	private TextView dampingText;
	private LinearLayout dampingLayout;
	private SeekBar dampingSeek;
	private ImageView dampingMinus, dampingPlus;
	/**
	 * Percentage shown when percentDamping is on; onCreate replaces the 75 with the default curve
	 * size from settings when settings exist.
	 */
	public float dampingValue = 75;
	/**
	 * Upper clamp used by setDamping. It stays 1000 until updateDampingLimit sets it to 100 in
	 * percent mode or to the activity's maximum corner radius for an inner marker.
	 */
	private int dampingMax = 1000;
	private ImageView photoIntervalMinus, photoIntervalPlus;

	private Spinner gimbalCtrlSpinner;
	private RelativeLayout gimbalCtrlLayout;
	private TextView gimbalCtrlText;
	private TextView gimbalCtrlUnitText;

	/**
	 * Position shown in the title and compared with markerCount; -1 selects batch mode. The
	 * handler only acts when it is at least 1, and onHeadingChanged receives it minus one.
	 */
	public int markerIndex;
	/**
	 * Shared with the caller and edited in place by every setter; it must be set before onStart,
	 * because populateViews reads it without a null check.
	 */
	public WaypointState waypointState;
	/**
	 * Pixel size of the heading circle, read in bindListeners; half of it is the centre used by
	 * the touch-angle math.
	 */
	private int headingCircleSize;

	private EditText actionsRepeatEdit;
	private TextView actionsText, actionsRepeatText, photoIntervalText;

	// To detect user-triggered settings changes
	public boolean actionsChanged, altitudeChanged, speedChanged, photoIntervalChanged, dampingChanged, headingChanged, turnDirChanged,
			focusNumChanged, gimbalCtrlChanged;

	// To detect user-initiated changes
	public boolean userChanged = false;

	private DismissListener dismissListener;

	// UI mode
	public int mode = 0;
	/**
	 * Total number of markers; markerIndex equal to it means the last marker, which has no turn
	 * direction, no insert icon and a disabled next button.
	 */
	private int markerCount = 0;
	/**
	 * Selected position of the altitude-reference spinner. The OK button requires a network
	 * connection only when it is 2 in batch mode, and resetChanges puts it back to 0.
	 */
	public int altitudeRef = 0;
	/**
	 * Set just before dismiss, so the DismissListener, which dismiss calls first, can already read
	 * them.
	 */
	public boolean confirmed = false, deleted = false, inserted = false;
	/**
	 * Source of unique tags for action rows; populateViews resets it to 0 before rebuilding the
	 * rows.
	 */
	private int actionIdCounter = 0;

	private GestureDetector.OnGestureListener gestureListener;
	private GestureDetector gestureDetector;
	/**
	 * Runs on the main looper. What 1 is the delayed marker reselect posted by onAltitudeProgress.
	 */
	private Handler handler = null;
	/**
	 * Keeps onStart from populating the views and binding the listeners a second time for the same
	 * view; onCreateView clears it.
	 */
	private boolean listenersBound = false;

	public WaypointMarkerDialog() {
		// The handler is created in the constructor so it exists before any view is bound.
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Only what 1 is handled. Other codes fall straight to the base handler.
				switch (msg.what) {
					case 1:
						// Update marker altitude & drawing
						if (getActivity() != null && markerIndex >= 1) {
							// Looks up the marker at markerIndex in the activity's waypoints and
							// reselects it. A missing marker is skipped.
							LitchiMarker marker = (LitchiMarker) ((VisionPlusActivity) getActivity())
									.waypoints.getKeyByIndex(markerIndex);
							if (marker != null) {
								((VisionPlusActivity) getActivity()).onMarkerSelected(marker);
							}
						}
						break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Looks up every view in the inflated layout. It must run before populateViews or
	 * bindListeners, which use these fields without null checks.
	 */
	private void bindViews(View v) {
		dlgLayout = v.findViewById(R.id.dlg_marker_ly);

		prevButton = v.findViewById(R.id.marker_prev_btn);
		nextButton = v.findViewById(R.id.marker_next_btn);

		titleText = v.findViewById(R.id.dlg_marker_titlebar_title_tv);
		speedSeek = v.findViewById(R.id.marker_speed_sb);
		turnTypeSwitch = v.findViewById(R.id.marker_turntype_switch);
		turnTypeLayout = v.findViewById(R.id.marker_turntype_ly);
		altitudeSeek = v.findViewById(R.id.marker_altitude_sb);

		stayTimeSeek = v.findViewById(R.id.marker_staytime_sb);
		headingSeek = v.findViewById(R.id.marker_heading_sb);

		speedText = v.findViewById(R.id.marker_speed_tv);
		altitudeRelText = v.findViewById(R.id.marker_altitude_relativeto_tv);
		altitudeRelSpinner = v.findViewById(R.id.marker_altitude_relativeto_sp);
		altitudeText = v.findViewById(R.id.marker_altitude_tv);
		stayTimeText = v.findViewById(R.id.marker_staytime_tv);
		headingText = v.findViewById(R.id.marker_heading_tv);

		closeImg = v.findViewById(R.id.dlg_marker_titlebar_close_img);

		turnTypeText = v.findViewById(R.id.marker_turntype_tv);
		actionsLayout = v.findViewById(R.id.marker_actions_ly);

		actionsSubLayout = v.findViewById(R.id.marker_actions_sub_ly);
		actionsAddImg = v.findViewById(R.id.marker_actions_add);
		scrollView = v.findViewById(R.id.marker_scrollview);
		actionsText = v.findViewById(R.id.marker_actions_tv);
		actionsRepeatText = v.findViewById(R.id.marker_actions_repeat_tv);

		actionsRepeatEdit = v.findViewById(R.id.marker_actions_repeat_et);
		headingLayout = v.findViewById(R.id.marker_heading_ly);
		speedLayout = v.findViewById(R.id.marker_speed_ly);

		latitudeLayout = v.findViewById(R.id.marker_latitude_ly);
		latitudeEdit = v.findViewById(R.id.marker_latitude_et);
		longitudeLayout = v.findViewById(R.id.marker_longitude_ly);
		longitudeEdit = v.findViewById(R.id.marker_longitude_et);

		stayTimeLayout = v.findViewById(R.id.marker_staytime_ly);
		panoImg = v.findViewById(R.id.marker_actions_premade_pano);

		headingCircle = v.findViewById(R.id.marker_heading_circle);
		headingCircleOverlay = v.findViewById(R.id.marker_heading_circle_overlay);

		minDrawDistLayout = v.findViewById(R.id.marker_mindrawdist_ly);
		minDrawDistText = v.findViewById(R.id.marker_mindrawdist_tv);
		minDrawDistSeek = v.findViewById(R.id.marker_mindrawdist_sb);

		okButton = v.findViewById(R.id.marker_batch_ok);
		minDistMinus = v.findViewById(R.id.marker_mindist_minus);
		minDistPlus = v.findViewById(R.id.marker_mindist_plus);
		altMinus = v.findViewById(R.id.marker_alt_minus);
		altPlus = v.findViewById(R.id.marker_alt_plus);
		speedMinus = v.findViewById(R.id.marker_spd_minus);
		speedPlus = v.findViewById(R.id.marker_spd_plus);
		stayMinus = v.findViewById(R.id.marker_stay_minus);
		stayPlus = v.findViewById(R.id.marker_stay_plus);

		deleteImg = v.findViewById(R.id.dlg_marker_delete_img);
		insertImg = v.findViewById(R.id.dlg_marker_insert_img);

		dampingText = v.findViewById(R.id.marker_damping_tv);
		dampingLayout = v.findViewById(R.id.marker_damping_ly);
		dampingSeek = v.findViewById(R.id.marker_damping_sb);
		dampingMinus = v.findViewById(R.id.marker_damping_minus);
		dampingPlus = v.findViewById(R.id.marker_damping_plus);

		gimbalCtrlLayout = v.findViewById(R.id.marker_gimbalctrl_ly);
		gimbalCtrlSpinner = v.findViewById(R.id.marker_gimbalctrl_sp);
		gimbalCtrlEdit = v.findViewById(R.id.marker_gimbalctrl_et);
		gimbalCtrlUnitText = v.findViewById(R.id.marker_gimbalctrl_unit_tv);
		gimbalCtrlText = v.findViewById(R.id.marker_gimbalctrl_tv);

		focusNumLayout = v.findViewById(R.id.marker_focusnum_ly);
		focusNumText = v.findViewById(R.id.marker_focusnum_tv);
		focusNumSpinner = v.findViewById(R.id.marker_focusnum_sp);

		photoIntervalSeek = v.findViewById(R.id.marker_photointerval_sb);
		photoIntervalSpinner = v.findViewById(R.id.marker_photointerval_sp);
		photoIntervalText = v.findViewById(R.id.marker_photointerval_tv);
		photoIntervalMinus = v.findViewById(R.id.marker_photointerval_minus);
		photoIntervalPlus = v.findViewById(R.id.marker_photointerval_plus);
	}

	/**
	 * Only stores the reference; nothing is redrawn until populateViews runs.
	 */
	public void setWaypointState(WaypointState state) {
		waypointState = state;
	}

	/**
	 * Sets the marker index and marker count; an index of -1 switches to batch mode.
	 */
	public void setMarkerIndex(int index, int count) {
		markerIndex = index;
		markerCount = count;

		// resetChanges dereferences waypointState, so setWaypointState must be called before a
		// batch index is set.
		if (index == -1) {
			mode = 1;
			resetChanges();
		}
	}

	/**
	 * Wires every control. Most handlers first check that mode is 1 or that isEditBlocked(false)
	 * is false, so batch mode is never blocked from editing.
	 */
	private void bindListeners() {
		// A click on the outer layout reaches onClick's default branch, so the click is consumed
		// without any effect.
		dlgLayout.setOnClickListener(this);
		closeImg.setOnClickListener(this);

		deleteImg.setOnClickListener(this);
		insertImg.setOnClickListener(this);

		// Gesture & touch logic for adjusting heading
		gestureListener = new GestureDetector.OnGestureListener() {
			@Override
			public boolean onDown(MotionEvent motionEvent) {
				return true;
			}

			@Override
			public void onShowPress(MotionEvent motionEvent) {

			}

			@Override
			public boolean onSingleTapUp(MotionEvent motionEvent) {
				return false;
			}

			@Override
			public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
				return true;
			}

			@Override
			public void onLongPress(MotionEvent motionEvent) {

			}

			@Override
			public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
				return false;
			}
		};
		// The detector's listener claims down and scroll events, and the heading overlay returns
		// its verdict as its own result.
		gestureDetector = new GestureDetector(getActivity(), gestureListener);
		// Read from a dimension resource in pixels, matching the touch coordinates that the
		// overlay receives.
		headingCircleSize = (int) getResources().getDimension(R.dimen.marker_heading_circle_size);

		// Dragging on the overlay turns the finger position into a heading and applies it as if
		// the seek bar had been moved.
		headingCircleOverlay.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// When editing is blocked, the touch is only passed to the gesture detector and
				// nothing changes.
				if (mode == 1 || !((VisionPlusActivity) getActivity()).isEditBlocked(false)) {
					// Disallow scrollview from intercepting our touch events
					switch (motionEvent.getAction()) {
						// Hands touch control back to the scroll view when the finger lifts or the
						// gesture is cancelled; ACTION_DOWN below takes it, so a vertical drag on
						// the circle does not scroll the dialog.
						case MotionEvent.ACTION_CANCEL:
						case MotionEvent.ACTION_UP:
							scrollView.requestDisallowInterceptTouchEvent(false);
							break;

						case MotionEvent.ACTION_DOWN:
							scrollView.requestDisallowInterceptTouchEvent(true);
							break;
					}

					// Triangle from the centre, the finger and the top-centre point. The law of
					// cosines gives the angle at the centre between straight up and the finger.
					if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_UP) {
						// Calculate angle based on finger location and center point
						double A = Math.sqrt(Math.pow((headingCircleSize / 2) - motionEvent.getX(), 2) + Math.pow((headingCircleSize / 2) - motionEvent.getY(), 2));
						// Distance from the centre to the top-centre point, which is just the
						// radius.
						double B = Math.sqrt(Math.pow(0 - 0, 2) + Math.pow((headingCircleSize / 2) - 0, 2));
						double C = Math.sqrt(Math.pow(motionEvent.getX() - (headingCircleSize / 2), 2) + Math.pow(motionEvent.getY() - 0, 2));

						// Example with size 200 and a finger at (200,100): A is 100, B is 100, C
						// is about 141.4, the cosine is 0, and the angle is 90. A finger exactly
						// at the centre makes A zero; the cosine is then NaN, and the int cast
						// yields 0.
						double angle = Math.acos((A * A + B * B - C * C) / (2 * A * B));
						angle *= (180 / Math.PI);

						// acos only covers 0 to 180, so a finger left of centre is mirrored:
						// (0,100) also gives 90 and becomes 270.
						if (motionEvent.getX() < headingCircleSize / 2)
							angle = 360 - angle;

						// The seek bar takes the raw 0 to 360 value, and setHeading stores the
						// -180 to 180 form.
						headingSeek.setProgress((int) angle);
						userChanged = true;
						// A heading set by hand marks the waypoint as curved. setHeading(...,
						// true) then drops any preset in waypointState.poi.
						waypointState.curved = true;
						// The int cast drops the fraction, so 89.9 degrees is stored as 89.
						setHeading((int) angle, true);
					}
				} else {
					// Both branches hand the event to the gesture detector, so its answer decides
					// whether the overlay keeps the gesture.
					return gestureDetector.onTouchEvent(motionEvent);
				}

				return gestureDetector.onTouchEvent(motionEvent);
			}
		});

		// Allow user to set presets preferences (overwrite waypoint actions)
		panoImg.setOnClickListener(new View.OnClickListener() {

			// Saving the preset flag means the next tap on the pano icon goes straight to
			// confirmClearActions without the info dialog.
			private void onPanoConfirmed(DialogInterface dlg, int which) {
				VisionPlusActivity.settings.setPanoPreset(true);
				confirmClearActions();
			}

			@Override
			public void onClick(View v) {
				if (mode == 1 || !((VisionPlusActivity) getActivity()).isEditBlocked(false)) {
					// Once the preset has been accepted, the info dialog is skipped.
					if (VisionPlusActivity.settings.panoPreset) {
						confirmClearActions();
					} else {
						// Show an info dialog with a cancel button
						AppCompatDialog dlg = VisionTools.showAlertDialogFromRes(getActivity(), R.string.panorama_info, R.string.preset_pano_info_msg,
								R.string.btn_dlg_ok, R.string.btn_dlg_cancel, (di, i) -> onPanoConfirmed(di, i),
								(di, i) -> {
								}, false);
						// The helper may return null; when it does not, the message view is made
						// link-clickable so links in the text work.
						if (dlg != null) {
							((TextView) dlg.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
						}
					}
				}
			}
		});

		actionsAddImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mode == 1 || !((VisionPlusActivity) getActivity()).isEditBlocked(false)) {
					// A waypoint holds at most 15 actions; a new one is a STAY with parameter 0,
					// added to the model and then given its row.
					if (waypointState.waypoint.waypointActions.size() < 15) {
						waypointState.waypoint.addAction(new WaypointAction(WaypointActionType.STAY, 0));
						addActionView(0, 0);
					} else {
						((VisionPlusActivity) getActivity()).showMessageRes(R.string.wp_action_limitreached, 0, -1);
						// When the limit is reached, the message is shown and neither the flag nor
						// the count label changes.
						return;
					}

					// Marks the actions label and refreshes the count it shows.
					actionsChanged = true;
					updateActionsUi();

					// Scroll to the bottom on the next UI loop
					scrollView.post(new Runnable() {
						@Override
						public void run() {
							// Runs on a later loop pass, after the new row has been laid out, so
							// the scroll reaches the real bottom.
							scrollView.fullScroll(ScrollView.FOCUS_DOWN);
						}
					});
				}
			}
		});

		// Seek progress 0 to 1001 stands for the interval in tenths, offset by one;
		// setPhotoInterval does the conversion.
		photoIntervalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
				// Value = (Progress - 1) / 10
				if (fromUser) {
					// Only moves made by the user count as changes; progress set in code is
					// ignored here.
					photoIntervalChanged = true;
					setPhotoInterval(i, photoIntervalSpinner.getSelectedItemPosition());
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Applies the final position once more when the drag ends.
				photoIntervalChanged = true;
				setPhotoInterval(seekBar.getProgress(), photoIntervalSpinner.getSelectedItemPosition());
			}
		});

		// Position 0 is a time interval and 1 a distance interval. A change of type keeps the
		// current progress and only changes which field it is written to.
		photoIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				photoIntervalChanged = true;
				setPhotoInterval(photoIntervalSeek.getProgress(), i);
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// A tap moves one step; holding the icon repeats the step through RepeatTouchListener.
		photoIntervalMinus.setOnClickListener(this::onPhotoIntervalMinus);
		// The repeat callbacks hop to the UI thread and do nothing once the fragment is detached.
		photoIntervalMinus.setOnTouchListener(new RepeatTouchListener(this::repeatDecreasePhotoInterval));
		photoIntervalPlus.setOnClickListener(this::onPhotoIntervalPlus);
		photoIntervalPlus.setOnTouchListener(new RepeatTouchListener(this::repeatIncreasePhotoInterval));

		// Altitude
		altitudeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
				// Progress is the altitude plus 200, and onAltitudeProgress removes the offset.
				if (fromUser) {
					onAltitudeProgress(i);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The final position is applied once more when the drag ends and counts as a user
				// change.
				userChanged = true;
				onAltitudeProgress(seekBar.getProgress());
			}
		});

		altMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userChanged = true;
				// One progress step is one altitude unit; setAltitude clamps the result, so
				// pressing minus at -200 has no further effect.
				onAltitudeProgress(altitudeSeek.getProgress() - 1);
			}
		});

		// Each repeat runs on the UI thread and only while isAdded() is true, so getActivity() is
		// not null when the step is applied.
		altMinus.setOnTouchListener(new RepeatTouchListener(
				new RepeatTouchListener.OnRepeatListener() {
					@Override
					public void onRepeat() {
						if (isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									userChanged = true;
									onAltitudeProgress(altitudeSeek.getProgress() - 1);
								}
							});
						}
					}
				}
		));

		altPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userChanged = true;
				onAltitudeProgress(altitudeSeek.getProgress() + 1);
			}
		});

		altPlus.setOnTouchListener(new RepeatTouchListener(
				new RepeatTouchListener.OnRepeatListener() {
					@Override
					public void onRepeat() {
						if (isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									userChanged = true;
									onAltitudeProgress(altitudeSeek.getProgress() + 1);
								}
							});
						}
					}
				}
		));

		// Speed

		speedSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
				if (fromUser) {
					speedChanged = true;
					// Progress is speed times ten, so a progress of 85 means 8.5.
					setSpeed(i / 10.0f);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The final drag position is applied once more.
				speedChanged = true;
				setSpeed(seekBar.getProgress() / 10.0f);
			}
		});

		speedMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speedChanged = true;
				// Steps of 0.1 from the current progress; setSpeed clamps to 0..15 and rounds back
				// to a whole tenth.
				setSpeed(speedSeek.getProgress() / 10.0f - 0.1f);
			}
		});

		// Same hold-to-repeat pattern as the altitude icons, one 0.1 step per repeat.
		speedMinus.setOnTouchListener(new RepeatTouchListener(
				new RepeatTouchListener.OnRepeatListener() {
					@Override
					public void onRepeat() {
						if (isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									speedChanged = true;
									setSpeed(speedSeek.getProgress() / 10.0f - 0.1f);
								}
							});
						}
					}
				}
		));

		speedPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				speedChanged = true;
				setSpeed(speedSeek.getProgress() / 10.0f + 0.1f);
			}
		});

		speedPlus.setOnTouchListener(new RepeatTouchListener(
				new RepeatTouchListener.OnRepeatListener() {
					@Override
					public void onRepeat() {
						if (isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									speedChanged = true;
									setSpeed(speedSeek.getProgress() / 10.0f + 0.1f);
								}
							});
						}
					}
				}
		));

		// Damping / Arc

		dampingSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Damping changes pass allowed true, so setDamping counts them as user changes.
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
				if (fromUser) {
					// setDamping decides whether the value is a radius for an inner marker or a
					// percentage.
					setDamping(i, true);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The final drag position is applied once more.
				setDamping(seekBar.getProgress(), true);
			}
		});

		dampingMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps of 1; setDamping clamps against dampingMax and the lower bound.
				setDamping(dampingSeek.getProgress() - 1, true);
			}
		});

		dampingMinus.setOnTouchListener(new RepeatTouchListener(
				new RepeatTouchListener.OnRepeatListener() {
					@Override
					public void onRepeat() {
						if (isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setDamping(dampingSeek.getProgress() - 1, true);
								}
							});
						}
					}
				}
		));

		dampingPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setDamping(dampingSeek.getProgress() + 1, true);
			}
		});

		dampingPlus.setOnTouchListener(new RepeatTouchListener(
				new RepeatTouchListener.OnRepeatListener() {
					@Override
					public void onRepeat() {
						if (isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setDamping(dampingSeek.getProgress() + 1, true);
								}
							});
						}
					}
				}
		));

		// Heading

		headingSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
				if (fromUser) {
					// Only moves made by the user reach setHeading here; progress set in code does
					// not.
					setHeading(i, true);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Final drag position, marked as a user change.
				userChanged = true;
				setHeading(seekBar.getProgress(), true);
			}
		});

		// Min draw radius

		minDrawDistSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
				if (fromUser) {
					// The value goes through setMinDrawDist, which also remaps 1 and 2 and stores
					// the setting.
					setMinDrawDist(i);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Applies the final drag position once more.
				setMinDrawDist(seekBar.getProgress());
			}
		});

		minDistMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps from the stored setting rather than the seek bar, so the remapping in
				// setMinDrawDist is taken into account.
				setMinDrawDist((int) VisionPlusActivity.settings.gsMinDist - 1);
			}
		});

		minDistMinus.setOnTouchListener(new RepeatTouchListener(
				new RepeatTouchListener.OnRepeatListener() {
					@Override
					public void onRepeat() {
						if (isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setMinDrawDist((int) (VisionPlusActivity.settings.gsMinDist - 1));
								}
							});
						}
					}
				}
		));

		minDistPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// From 0, one step up gives 1, which setMinDrawDist turns into 3.
				setMinDrawDist((int) VisionPlusActivity.settings.gsMinDist + 1);

			}
		});

		minDistPlus.setOnTouchListener(new RepeatTouchListener(
				new RepeatTouchListener.OnRepeatListener() {
					@Override
					public void onRepeat() {
						if (isAdded()) {
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setMinDrawDist((int) (VisionPlusActivity.settings.gsMinDist + 1));

								}
							});
						}
					}
				}
		));

		// True means counter-clockwise, as in setTurnDir.
		turnTypeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				// Outside batch mode, a blocked edit puts the switch back silently, so this
				// listener is not run again.
				if (mode == 1 || !((VisionPlusActivity) getActivity()).isEditBlocked(false)) {
					userChanged = true;
					turnDirChanged = true;
					// turnDirChanged is set before setTurnDir so the label it writes is
					// highlighted.
					setTurnDir(b);
				} else {
					// Revert discards state change
					turnTypeSwitch.setCheckedSilently(!b);
				}
			}
		});

		// Gimbal Control

		gimbalCtrlSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The tag holds the last applied position, set in populateViews before listeners
				// are bound, so a selection callback for the position already shown is not counted
				// as a change.
				if ((Integer) gimbalCtrlSpinner.getTag() != i) {
					// Ignore selections that match the stored tag
					gimbalCtrlSpinner.setTag(i);

					// Flag first, so setGimbalCtrlMode highlights the label it rewrites.
					gimbalCtrlChanged = true;
					// Also stores the new mode in waypointState.
					setGimbalCtrlMode(i);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		// Position 0 is None; positions 1..n match the entries of the activity's settings map in
		// iteration order, the same order populateViews used to build the labels.
		focusNumSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Ignore selections that match the stored tag
				if ((Integer) focusNumSpinner.getTag() != i) {
					// Stores the new position so that a repeated callback for it is ignored.
					focusNumSpinner.setTag(i);

					// The label is rewritten first so highlightIfChanged can prefix it.
					focusNumChanged = true;
					focusNumText.setText(R.string.marker_focusnum_tv_value);
					highlightIfChanged(focusNumText, focusNumChanged);

					// Counts map entries from 1 to find the one at the selected position.
					int index = 0;

					// No settings selected
					if (i == 0) {
						// With no point selected, the heading is free again and the waypoint
						// counts as curved.
						waypointState.poi = null;
						waypointState.curved = true;
					} else {
						// The map is read afresh on each selection, so positions match the map as
						// it is now.
						LinkedHashMap<?, ?> map = ((VisionPlusActivity) getActivity()).getWaypointSettingsMap();

						for (Map.Entry<?, ?> entry : map.entrySet()) {
							index++;

							if (i == index) {
								// A selected point turns curved off; the heading is then computed
								// by the activity from the waypoint and that point.
								waypointState.curved = false;
								waypointState.poi = (VisionPlusActivity.WaypointSettings) entry.getValue();
								waypointState.waypoint.heading = ((VisionPlusActivity) getActivity()).computeHeading(waypointState, waypointState.poi);

								// Shown with allowed false, so the computed heading neither sets
								// headingChanged nor clears the poi just chosen.
								setHeading((int) normalizeHeading(waypointState.waypoint.heading), false);

								// Re-applies the current gimbal mode so that mode 1 asks the
								// activity for gimbal state based on the new poi.
								setGimbalCtrlMode(waypointState.gimbalMode);

								break;
							}
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});

		gimbalCtrlEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// Only the Done action is handled; other editor actions return false.
				if (i == EditorInfo.IME_ACTION_DONE) {
					// Text that does not parse leaves 0, which lies inside the accepted range and
					// is stored.
					int degree = 0;
					try {
						degree = Integer.parseInt(textView.getText().toString());
					} catch (NumberFormatException e) {

					}

					// Pitch is accepted from -90 to 30 degrees inclusive.
					if (degree >= -90 && degree <= 30) {
						waypointState.gimbalPitch = degree;
						gimbalCtrlChanged = true;

						gimbalCtrlText.setText(R.string.marker_gimbalctrl_tv_value);
						highlightIfChanged(gimbalCtrlText, gimbalCtrlChanged);

						// Hides the keyboard for the view that has focus, or for a null token if
						// there is none.
						InputMethodManager imm = getActivity() != null ? (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) : null;
						if (imm != null) {
							imm.hideSoftInputFromWindow((getActivity().getCurrentFocus() != null ? getActivity().getCurrentFocus().getWindowToken() : null), InputMethodManager.HIDE_NOT_ALWAYS);
						}

						return true;
					} else {
						((VisionPlusActivity) getActivity()).showToast(getString(R.string.setting_invalid_gimbalpitch_value_fmt, 30), 0, -1);
						// Out of range: the field is reset to the stored pitch and false is
						// returned, so the editor action is not consumed.
						gimbalCtrlEdit.setText(String.valueOf(waypointState.gimbalPitch));
					}
				}

				// Reached for other actions and for rejected values.
				return false;
			}
		});

		// Applies the pitch on each keystroke. setText calls from setGimbalCtrlMode also arrive
		// here once listeners are bound, and a valid number shown that way also sets
		// gimbalCtrlChanged.
		gimbalCtrlEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable != null) {
					int degree = 0;
					try {
						// An empty or partial entry such as "-" does not parse and is ignored,
						// so the stored pitch is kept.
						degree = Integer.parseInt(editable.toString());
					} catch (NumberFormatException e) {
						return;

					}

					// Values outside -90..30 are skipped without a message while typing; Done
					// reports them.
					if (degree >= -90 && degree <= 30) {
						waypointState.gimbalPitch = degree;
						gimbalCtrlChanged = true;

						gimbalCtrlText.setText(R.string.marker_gimbalctrl_tv_value);
						highlightIfChanged(gimbalCtrlText, gimbalCtrlChanged);
					}
				}
			}
		});


		// Navigation buttons

		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// From the first marker, previous selects index 0 through selectMarker instead of
				// moving the selection by -1.
				if (markerIndex == 1) {
					((VisionPlusActivity) getActivity()).selectMarker(0);
				} else {
					((VisionPlusActivity) getActivity()).moveSelection(-1);
				}
			}
		});

		// Disabled on the last marker by populateViews.
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((VisionPlusActivity) getActivity()).moveSelection(1);
			}
		});

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only batch mode with altitude reference 2 needs the network check; every other
				// case confirms directly.
				if (mode == 1 && altitudeRef == 2) {
					// Altitude relative to ground needs an internet connection
					Activity activity = getActivity();

					// A detached fragment closes nothing and sets no flag.
					if (activity == null) {
						return;
					}

					// Without a network, an error dialog is shown and the dialog stays open,
					// unconfirmed.
					if (!ConnectivityHelper.INSTANCE.isNetworkAvailable(getActivity())) {
						VisionTools.showAlertDialogFromRes(getActivity(), R.string.error_dialog_title, R.string.waypoint_batch_ground_req_internet_error,
								R.string.btn_dlg_ok, 0, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}, null, true);

						return;
					}

					// Set before dismiss so the DismissListener sees a confirmed close.
					confirmed = true;

					dismiss();
				} else {
					confirmed = true;

					dismiss();
				}
			}
		});

		// Allow user to specify number of repeats for actions

		actionsRepeatEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// Repeat count is accepted from 1 to 15; text that cannot be parsed leaves 0 and
				// is rejected.
				if (i == EditorInfo.IME_ACTION_DONE) {
					int repeatTimes = 0;
					try {
						repeatTimes = Integer.parseInt(textView.getText().toString());
					} catch (NumberFormatException e) {

					}

					if (repeatTimes >= 1 && repeatTimes <= 15) {
						waypointState.waypoint.actionRepeatTimes = repeatTimes;

						InputMethodManager imm = getActivity() != null ? (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) : null;
						if (imm != null) {
							imm.hideSoftInputFromWindow((getActivity().getCurrentFocus() != null ? getActivity().getCurrentFocus().getWindowToken() : null), InputMethodManager.HIDE_NOT_ALWAYS);
						}

						return true;
					} else {
						((VisionPlusActivity) getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						// Restores the stored count; returning false leaves the editor action
						// unconsumed.
						actionsRepeatEdit.setText(String.valueOf(waypointState.waypoint.actionRepeatTimes));
					}
				}

				return false;
			}
		});

		// Stores valid counts while typing and skips everything else without a message.
		actionsRepeatEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable != null) {
					int repeatTimes = 0;
					try {
						repeatTimes = Integer.parseInt(editable.toString());
					} catch (NumberFormatException e) {

					}

					// Same 1..15 range as the Done handler.
					if (repeatTimes >= 1 && repeatTimes <= 15) {
						waypointState.waypoint.actionRepeatTimes = repeatTimes;
					}
				}
			}
		});

		// Change altitude reference

		altitudeRelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// Stored for every position, including 0, which the OK button and resetChanges
				// read.
				altitudeRef = i;

				// Choosing position 0 does not clear altitudeChanged; only other positions set it.
				if (i != 0) {
					altitudeChanged = true;

					if (waypointState != null && waypointState.waypoint != null) {
						// Re-applies the current altitude so its label is rewritten and
						// highlighted.
						setAltitude(waypointState.waypoint.altitude);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		// Waypoint coordinates

		latitudeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// A comma is turned into a dot before parsing, so decimal-comma input is accepted.
				if (i == EditorInfo.IME_ACTION_DONE) {
					// Text that cannot be parsed leaves 0, and isValidLatitude decides whether
					// that passes.
					double newLatitude = 0;

					try {
						newLatitude = Double.parseDouble(textView.getText().toString().replace(",", "."));
					} catch (NumberFormatException e) {
					}

					if (VisionTools.isValidLatitude(newLatitude)) {
						// A new coordinate object keeps the current longitude and replaces only
						// the latitude.
						waypointState.waypoint.coordinate = new LocationCoordinate2D(newLatitude, waypointState.waypoint.coordinate.getLongitude());
					} else {
						((VisionPlusActivity) getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						// Rewrites both fields from the stored coordinate so the rejected text
						// disappears.
						updateCoordinateText();
						return false;
					}

					InputMethodManager imm = getActivity() != null ? (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) : null;
					if (imm != null) {
						imm.hideSoftInputFromWindow((getActivity().getCurrentFocus() != null ? getActivity().getCurrentFocus().getWindowToken() : null), InputMethodManager.HIDE_NOT_ALWAYS);
					}

					// The activity is only told about the move while the fragment is attached.
					if (isAdded()) {
						((VisionPlusActivity) getActivity()).updateMarker(markerIndex, waypointState);
					}

					return true;
				}

				return false;
			}
		});

		// Moves the marker live on every keystroke that parses to a valid latitude. The setText in
		// updateCoordinateText also passes through here and sends the unchanged coordinate.
		latitudeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable != null) {
					double newLatitude = 0;

					try {
						newLatitude = Double.parseDouble(editable.toString().replace(",", "."));
					} catch (NumberFormatException e) {
					}

					// Invalid partial input is skipped without a message; Done reports it.
					if (VisionTools.isValidLatitude(newLatitude)) {
						waypointState.waypoint.coordinate = new LocationCoordinate2D(newLatitude, waypointState.waypoint.coordinate.getLongitude());

						if (isAdded()) {
							((VisionPlusActivity) getActivity()).updateMarker(markerIndex, waypointState);
						}
					}
				}
			}
		});

		// Mirrors the latitude handler, replacing only the longitude.
		longitudeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				if (i == EditorInfo.IME_ACTION_DONE) {
					double newLongitude = 0;

					try {
						newLongitude = Double.parseDouble(textView.getText().toString().replace(",", "."));
					} catch (NumberFormatException e) {
					}

					if (VisionTools.isValidLongitude(newLongitude)) {
						// Keeps the current latitude.
						waypointState.waypoint.coordinate = new LocationCoordinate2D(waypointState.waypoint.coordinate.getLatitude(), newLongitude);
					} else {
						((VisionPlusActivity) getActivity()).showMessageRes(R.string.setting_invalid_value, 0, -1);
						updateCoordinateText();
						return false;
					}

					InputMethodManager imm = getActivity() != null ? (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) : null;
					if (imm != null) {
						imm.hideSoftInputFromWindow((getActivity().getCurrentFocus() != null ? getActivity().getCurrentFocus().getWindowToken() : null), InputMethodManager.HIDE_NOT_ALWAYS);
					}

					if (isAdded()) {
						((VisionPlusActivity) getActivity()).updateMarker(markerIndex, waypointState);
					}

					return true;
				}

				return false;
			}
		});

		// Live update for longitude, with the same rules as the latitude watcher.
		longitudeEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable != null) {
					double newLongitude = 0;

					try {
						newLongitude = Double.parseDouble(editable.toString().replace(",", "."));
					} catch (NumberFormatException e) {
					}

					if (VisionTools.isValidLongitude(newLongitude)) {
						waypointState.waypoint.coordinate = new LocationCoordinate2D(waypointState.waypoint.coordinate.getLatitude(), newLongitude);

						if (isAdded()) {
							((VisionPlusActivity) getActivity()).updateMarker(markerIndex, waypointState);
						}
					}
				}
			}
		});
	}

	/**
	 * Click handler for a single step down; the repeat path calls decreasePhotoInterval instead.
	 */
	private void onPhotoIntervalMinus(View v) {
		photoIntervalChanged = true;
		setPhotoInterval(photoIntervalSeek.getProgress() - 1, photoIntervalSpinner.getSelectedItemPosition());
	}

	/**
	 * Same step as the click handler, without the View argument, so it can be a Runnable.
	 */
	private void decreasePhotoInterval() {
		photoIntervalChanged = true;
		setPhotoInterval(photoIntervalSeek.getProgress() - 1, photoIntervalSpinner.getSelectedItemPosition());
	}

	private void repeatDecreasePhotoInterval() {
		if (isAdded()) {
			// Posted to the UI thread, and only while attached, because repeats arrive from
			// RepeatTouchListener.
			getActivity().runOnUiThread(this::decreasePhotoInterval);
		}
	}

	private void onPhotoIntervalPlus(View v) {
		photoIntervalChanged = true;
		setPhotoInterval(photoIntervalSeek.getProgress() + 1, photoIntervalSpinner.getSelectedItemPosition());
	}

	private void increasePhotoInterval() {
		photoIntervalChanged = true;
		setPhotoInterval(photoIntervalSeek.getProgress() + 1, photoIntervalSpinner.getSelectedItemPosition());
	}

	private void repeatIncreasePhotoInterval() {
		if (isAdded()) {
			getActivity().runOnUiThread(this::increasePhotoInterval);
		}
	}

	// Actions

	private void setActionUnitText(int type, TextView unitTv) {
		// 0 means no unit; types without a case (1, 2, 3, 6) get an empty label.
		int resId = 0;

		// Action type values: 0 stay, 4/5 angles, 7 zoom
		switch (type) {
			case 0:
				resId = R.string.seconds_short;
				break;

			case 4:
			case 5:
				resId = R.string.degrees_short;
				break;

			case 7:
				resId = R.string.zoomx_short;
				break;
		}

		if (resId != 0) {
			unitTv.setText(resId);
		} else {
			unitTv.setText("");
		}
	}

	/**
	 * Spinner position 6 maps to action type 7; every other position passes through unchanged,
	 * e.g. 4 stays 4.
	 */
	public int spinnerToActionType(int spPos) {
		if (spPos == 6) {
			return 7;
		}

		return spPos;
	}

	/**
	 * Inverse of spinnerToActionType for type 7; other types are used as positions directly.
	 */
	public int actionTypeToSpinner(int actionType) {
		if (actionType == 7) {
			return 6;
		}

		return actionType;
	}

	/**
	 * Appends rotate-and-photo pairs at -180, -128, -76, -24, 28, 80 and 132 degrees, seven pairs
	 * and fourteen actions. Each add checks the limit of 15, so a waypoint that already has one
	 * action ends exactly at 15.
	 */
	private void addDefaultActions() {
		for (int i = -180; i < 180; i += 52) {
			// Add rotation action
			if (waypointState.waypoint.waypointActions.size() < 15) {
				// Each rotation gets its row right away, so rows and model actions stay in the
				// same order.
				waypointState.waypoint.addAction(new WaypointAction(WaypointActionType.ROTATE_AIRCRAFT, i));
				addActionView(4, i);
			}
			// Add photo action
			if (waypointState.waypoint.waypointActions.size() < 15) {
				waypointState.waypoint.addAction(new WaypointAction(WaypointActionType.START_TAKE_PHOTO, 1));
				addActionView(1, 1);
			}
		}

		// The flag and label are updated once after all pairs are added.
		actionsChanged = true;
		updateActionsUi();

		// Scroll to the bottom on the next UI loop
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Called when the pano preset is applied.
	 */
	private void confirmClearActions() {
		// With more than one action, the user must confirm before everything is cleared; with one
		// or none, the presets are appended and any single existing action is kept.
		if (waypointState.waypoint.waypointActions.size() > 1) {
			// Display overwrite warning
			AppCompatDialog dlg = VisionTools.showAlertDialogFromRes(getActivity(), R.string.panorama_overwrite, R.string.preset_overwrite_msg,
					R.string.btn_dlg_ok, R.string.btn_dlg_cancel, (di, which) -> onClearConfirmed(di, which), (di, which) -> {
					}, false);
			if (dlg != null) {
				((TextView) dlg.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
			}
		} else {
			// No dialog and no clearing in this branch.
			addDefaultActions();
		}
	}

	/**
	 * Adds one row for an action that must already be in waypointState at the same position.
	 * Handlers find the row's model index from its place among the children.
	 */
	private void addActionView(final int actionType, final int param) {
		// With a parent given, inflate attaches the row and returns the parent itself, so the new
		// row is its last child.
		View actionView = LinearLayout.inflate(getActivity(), R.layout.marker_action, actionsSubLayout);
		final LinearLayout actionSubLayout = (LinearLayout) actionView;
		final RelativeLayout actionLayout = (RelativeLayout) actionSubLayout.getChildAt(actionSubLayout.getChildCount() - 1);

		// Init spinner & value edittext
		final Spinner actionSpinner = actionLayout.findViewById(R.id.marker_action_sp);
		// Each row gets its own adapter over the action names.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.wp_actions, R.layout.custom_spinner_item);
		adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		actionSpinner.setAdapter(adapter);
		
		// animate false moves the spinner to the action's type without an animation.
		actionSpinner.setSelection(actionTypeToSpinner(actionType), false);
		
		// Rows are found by this tag, not by a captured index, because deleting a row shifts the
		// positions of the rows after it.
		final int tagId = ++actionIdCounter;
		actionLayout.setTag(tagId);

		// Support removal by click
		ImageView deleteImg = actionLayout.findViewById(R.id.marker_action_delete);

		// Removes both the model action and the row.
		deleteImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Batch mode is never blocked; otherwise isEditBlocked(false) decides.
				if (mode == 1 || !((VisionPlusActivity) getActivity()).isEditBlocked(false)) {
					final RelativeLayout arLayout = actionSubLayout.findViewWithTag(tagId);
					// Example: the first action row is child 2 and maps to action 0.
					final int removeAtIndex = actionSubLayout.indexOfChild(arLayout) - 2; // 2 views always in each sublayout

					// The model is changed before the view, because the index is computed from the
					// row's current position.
					waypointState.waypoint.removeActionAtIndex(removeAtIndex);
					actionSubLayout.removeView(arLayout);

					actionsChanged = true;
					updateActionsUi();
					((VisionPlusActivity) getActivity()).refreshWaypointsUi();
				}
			}
		});

		// Unit label and value field
		final TextView unitTv = actionLayout.findViewById(R.id.marker_action_unit_tv);
		// Unit text follows the type the row was created with.
		setActionUnitText(actionType, unitTv);

		final EditText valueEdit = actionLayout.findViewById(R.id.marker_action_et);

		// Types 1, 2 and 3 take no value, so the field is hidden but keeps its space, and cannot
		// take focus.
		if (actionType != 1 && actionType != 2 && actionType != 3) {
			int localParam = param;

			// Negative rotations are shown in 0..359, so -128 appears as 232.
			if (actionType == 4 && localParam < 0) {
				localParam = 360 + localParam;
			}

			// Stay is stored in thousandths and zoom in tenths: 1500 shows as "1.5" and 25 as
			// "2.5".
			if (actionType == 0) {
				valueEdit.setText(String.format(Locale.US, "%.1f", localParam / 1000.0f));
			} else if (actionType == 7) {
				valueEdit.setText(String.format(Locale.US, "%.1f", localParam / 10.0f));
			} else {
				valueEdit.setText(String.valueOf(localParam));
			}

			// A field hidden earlier becomes visible and focusable again.
			valueEdit.setVisibility(View.VISIBLE);
			valueEdit.setFocusableInTouchMode(true);
		} else {
			valueEdit.setVisibility(View.INVISIBLE);
			valueEdit.setFocusable(false);
		}

		// Applies the typed value when Done is pressed.
		valueEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				if (i == EditorInfo.IME_ACTION_DONE) {
					// The row's position is looked up again because other rows may have been
					// deleted since it was made.
					final RelativeLayout arLayout = actionSubLayout.findViewWithTag(tagId);
					final int index = actionSubLayout.indexOfChild(arLayout);
					final int removeAtIndex = index - 2; // 2 views always in each sublayout
					
					// The current action supplies the type used for scaling and for the
					// replacement.
					final WaypointAction action = waypointState.waypoint.getActionAtIndex(removeAtIndex);

					// When editing is blocked, the field is rewritten from the stored action,
					// using the same scaling as when it is displayed.
					if (mode != 1 && ((VisionPlusActivity) getActivity()).isEditBlocked(false)) {
						valueEdit.setText(action.actionType.value() == 0 ? String.format(Locale.US, "%.1f", action.actionParam / 1000.0f)
								: (action.actionType.value() == 7 ? String.format(Locale.US, "%.1f", action.actionParam / 10.0f)
								: String.format(Locale.US, "%d", action.actionParam)));
					} else {
						float param = 0;

						try {
							// Comma is accepted as a decimal separator.
							param = Float.parseFloat(textView.getText().toString().replace(",", "."));
						} catch (NumberFormatException e) {

						}

						// The inverse of the display scaling: "1.5" seconds → 1500, "2.5" zoom →
						// 25. Any other type is truncated to an integer, and a rotation above 180
						// is wrapped back into -180..180. Text that cannot be parsed gives 0.
						int actionParam = (int) param;
						// Rotation text above 180 is wrapped, so "232" becomes -128.
						if (action.actionType.value() == 4 && actionParam > 180) actionParam -= 360;

						// For stay and zoom, the truncated value is replaced by the scaled one.
						if (action.actionType.value() == 0) {
							actionParam = (int) (param * 1000.0f);
						} else if (action.actionType.value() == 7) {
							actionParam = (int) (param * 10.0f);
						}

						// Replaces the action at its index, keeping its type.
						waypointState.waypoint.adjustActionAtIndex(removeAtIndex, new WaypointAction(action.actionType, actionParam));

						actionsChanged = true;
						updateActionsUi();
						((VisionPlusActivity) getActivity()).refreshWaypointsUi();
					}

					InputMethodManager imm = getActivity() != null ? (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE) : null;
					if (imm != null) {
						imm.hideSoftInputFromWindow((getActivity().getCurrentFocus() != null ? getActivity().getCurrentFocus().getWindowToken() : null), InputMethodManager.HIDE_NOT_ALWAYS);
					}

					return true;
				}

				return false;
			}
		});

		// Applies each edit while typing. Empty or unparseable text writes a parameter of 0, and
		// setText calls from the type spinner also arrive here.
		valueEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (editable != null) {
					// Typing while blocked is ignored here; the Done handler restores the text.
					if (mode == 1 || !((VisionPlusActivity) getActivity()).isEditBlocked(false)) {
						final RelativeLayout arLayout = actionSubLayout.findViewWithTag(tagId);
						final int index = actionSubLayout.indexOfChild(arLayout);
						final int removeAtIndex = index - 2; // 2 views always in each sublayout

						// Uses the action's current type, which may have been changed through the
						// spinner.
						final WaypointAction action = waypointState.waypoint.getActionAtIndex(removeAtIndex);

						float param = 0;

						try {
							param = Float.parseFloat(editable.toString().replace(",", "."));
						} catch (NumberFormatException e) {

						}

						// Same conversion as the Done handler above.
						int actionParam = (int) param;
						if (action.actionType.value() == 4 && actionParam > 180) actionParam -= 360;

						if (action.actionType.value() == 0) {
							actionParam = (int) (param * 1000.0f);
						} else if (action.actionType.value() == 7) {
							actionParam = (int) (param * 10.0f);
						}

						waypointState.waypoint.adjustActionAtIndex(removeAtIndex, new WaypointAction(action.actionType, actionParam));

						actionsChanged = true;
						updateActionsUi();
						((VisionPlusActivity) getActivity()).refreshWaypointsUi();
					}
				}
			}
		});

		// Support change action type
		actionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			// Changing the type replaces the action and redraws the unit and value field.
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
				// The position is looked up again because earlier rows may have been removed.
				final RelativeLayout arLayout = actionSubLayout.findViewWithTag(tagId);
				final int index = actionSubLayout.indexOfChild(arLayout);
				final int indexInWpActions = index - 2; // 2 views always in each sublayout

				// Outside batch mode, a blocked edit puts the spinner back to the stored type
				// without an animation.
				if (mode != 1 && ((VisionPlusActivity) getActivity()).isEditBlocked(false)) {
					WaypointAction action = waypointState.waypoint.getActionAtIndex(indexInWpActions);
					actionSpinner.setSelection(actionTypeToSpinner(action.actionType.value()), false);
				} else {
					// Converts the spinner position back to an action type.
					final int newActionType = spinnerToActionType(i);
					// The new action keeps the type chosen and the param this row was created
					// with, not the action's current value.
					waypointState.waypoint.adjustActionAtIndex(indexInWpActions, new WaypointAction(WaypointActionType.find(newActionType), param));

					// Update action unit display type
					setActionUnitText(newActionType, unitTv);

					// Flags and labels are refreshed before the value field is redrawn.
					actionsChanged = true;
					updateActionsUi();
					((VisionPlusActivity) getActivity()).refreshWaypointsUi();

					// Value-less types hide the field, as when the row was created.
					if (newActionType == 1 || newActionType == 2 || newActionType == 3) {
						valueEdit.setVisibility(View.INVISIBLE);
						valueEdit.setFocusable(false);
					} else {
						int actionParam = param;

						// Same display rules as at creation: negative rotations are shown in
						// 0..359, stay and zoom are scaled.
						if (newActionType == 4 && actionParam < 0) {
							actionParam = 360 + actionParam;
						}

						if (newActionType == 0) {
							valueEdit.setText(String.format(Locale.US, "%.1f", actionParam / 1000.0f));
						} else if (newActionType == 7) {
							valueEdit.setText(String.format(Locale.US, "%.1f", actionParam / 10.0f));
						} else {
							valueEdit.setText(String.valueOf(actionParam));
						}

						valueEdit.setVisibility(View.VISIBLE);
						valueEdit.setFocusableInTouchMode(true);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {

			}
		});
	}

	/**
	 * Path mode 1 hides the pano preset and shows the disabled message in red instead of the
	 * count.
	 */
	private void updateActionsUi() {
		if (VisionPlusActivity.settings.gsPathMode == 1) {
			panoImg.setVisibility(View.INVISIBLE);
			actionsText.setText(Html.fromHtml(getString(R.string.marker_actions_disabled, "<font color=#ff0000>" + getString(R.string.marker_actions_disabled_msg) + "</font>")));
		} else {
			panoImg.setVisibility(View.VISIBLE);
			// Otherwise the label shows how many actions the waypoint has.
			actionsText.setText(getString(R.string.marker_actions_fmt, waypointState.waypoint.waypointActions.size()));
		}

		// Highlighted only in percent-damping mode, like every label.
		highlightIfChanged(actionsText, actionsChanged);
	}

	// misc
	private float toAltitudeProgress(float alt) {
		// Offset so the lowest altitude, -200, is progress 0 and 500 is 700, the seek bar's
		// maximum.
		return alt + 200.0f;
	}

	/**
	 * Stores the value in the global settings, not in waypointState, so it applies to every
	 * waypoint.
	 */
	private void setMinDrawDist(int dist) {
		// Clamped to 0..500, the seek bar's range.
		dist = Math.min(500, Math.max(0, dist));

		// 1 and 2 are never stored: stepping down from 3 gives 2, which becomes 0, and stepping up
		// from 0 gives 1, which becomes 3.
		if (dist == 2)
			dist = 0;
		else if (dist == 1)
			dist = 3;

		VisionPlusActivity.settings.setGsMinDist(dist);

		// The seek bar is set from the stored setting so it shows the remapped value.
		minDrawDistSeek.setProgress((int) VisionPlusActivity.settings.gsMinDist);

		// This local count comes from the activity and hides the markerCount field.
		int markerCount = ((VisionPlusActivity) getActivity()).getWaypointCount();

		// 0 is shown as optimized; other values as a distance.
		minDrawDistText.setText(getString(R.string.mindist_fmt,
				dist == 0 ? getString(R.string.optimized) : VisionTools.formatDistance(dist), markerCount));
	}

	/**
	 * Runs after the overwrite dialog is confirmed.
	 */
	private void onClearConfirmed(DialogInterface dlg, int which) {
		// Clears the model before the views so both are empty before the presets are added.
		waypointState.waypoint.removeAllAction();
		// Clear all actions from UI list
		actionsSubLayout.removeViews(2, actionsSubLayout.getChildCount() - 2);
		// Both are empty here, so the presets fill 14 of the 15 slots.
		addDefaultActions();
	}

	/**
	 * allowed true marks a user change; false just displays the value, as in populateViews and
	 * when a poi is selected.
	 */
	private void setHeading(int heading, boolean allowed) {
		// Seek values run 0..360 and are stored as -180..180: 270 becomes -90 and 360 becomes 0.
		int norm = Math.min(180, Math.max(-180, heading > 180 ? heading - 360 : heading));
		if (allowed) {
			headingChanged = true;
		}

		// The poi is dropped only when the user sets a heading that differs from the stored one.
		if (allowed && waypointState.waypoint.heading != norm) {
			waypointState.poi = null;
		}

		waypointState.waypoint.heading = norm;
		// The circle turns by the raw value, so 270 and -90 give the same rotation.
		headingCircle.setRotation(heading);

		// 0, 90, 180, 270 and 360 are shown by compass name; any other value as a number of
		// degrees.
		if (heading != 0) {
			if (heading == 90)
				headingText.setText(getString(R.string.heading_fmt_special, getString(R.string.east)));
			else if (heading == 180)
				headingText.setText(getString(R.string.heading_fmt_special, getString(R.string.south)));
			else if (heading == 270)
				headingText.setText(getString(R.string.heading_fmt_special, getString(R.string.west)));
			else if (heading == 360)
				headingText.setText(getString(R.string.heading_fmt_special, getString(R.string.north)));
			else
				headingText.setText(getString(R.string.heading_fmt, Integer.toString(heading)));
		} else
			headingText.setText(getString(R.string.heading_fmt_special, getString(R.string.north)));

		highlightIfChanged(headingText, headingChanged);

		// Only single-marker mode notifies the activity, with the index lowered by one.
		if (isAdded() && mode != 1) {
			((VisionPlusActivity) getActivity()).onHeadingChanged(markerIndex - 1, waypointState.waypoint.heading);
		}
	}

	public static float normalizeHeading(int oldHeading) {
		// Maps -180..-1 onto 180..359, e.g. -90 to 270, for the 0..360 seek bar.
		return oldHeading < 0 ? oldHeading + 360 : oldHeading;
	}

	public void updateCoordinateText() {
		// Skipped in batch mode, where the coordinate fields are hidden.
		if (isAdded() && mode != 1) {
			// Update location
			latitudeEdit.setText(String.format(Locale.US, "%.7f", waypointState.waypoint.coordinate.getLatitude()));
			longitudeEdit.setText(String.format(Locale.US, "%.7f", waypointState.waypoint.coordinate.getLongitude()));
		}
	}

	public void resetChanges() {
		// Batch mode starts from no poi and no actions in waypointState, with every change flag
		// cleared.
		waypointState.poi = null;

		waypointState.waypoint.removeAllAction();

		actionsChanged = false;
		altitudeRef = 0;
		altitudeChanged = false;
		speedChanged = false;
		photoIntervalChanged = false;
		dampingChanged = false;
		headingChanged = false;
		turnDirChanged = false;
		focusNumChanged = false;
		gimbalCtrlChanged = false;
	}

	@Override
	public void dismiss() {
		// The listener runs first, while the flags are set and the fragment is still attached.
		if (dismissListener != null) {
			dismissListener.onDismiss(this);
		}

		// Allowing state loss means the dismiss does not throw when it happens after the state has
		// been saved.
		super.dismissAllowingStateLoss();

		// Pops the back stack too; an IllegalStateException from it is ignored.
		try {
			if(getFragmentManager() != null) {
				getFragmentManager().popBackStack();
			}
		}
		catch (java.lang.IllegalStateException e) {}
	}

	public void updateDampingLimit() {
		if (isAdded()) {
			// Percent mode always uses a 0..100 scale.
			if (VisionPlusActivity.percentDamping) {
				dampingMax = 100;
				dampingSeek.setMax(100);
			} else if (isInnerMarker()) {
				// Inner markers get their limit from the activity; the current radius is then
				// re-applied so it is clamped to the new limit.
				dampingMax = ((VisionPlusActivity) getActivity()).getMaxCornerRadius(markerIndex);
				dampingSeek.setMax(dampingMax);
				setDamping(waypointState.waypoint.cornerRadiusInMeters, false);
			}
		}
	}

	public void setDismissListener(DismissListener listener) {
		dismissListener = listener;
	}

	public boolean isInnerMarker() {
		// Excludes the first and last markers and batch mode: with 5 markers only indexes 2, 3 and
		// 4 are inner.
		return markerIndex > 1 && markerIndex < markerCount && mode != 1;
	}

	@Override
	public void onClick(View v) {
		// The icons use isEditBlocked(true), while the other controls in this class pass false.
		switch (v.getId()) {
			case R.id.dlg_marker_delete_img:
				// After deleting, the activity's lists, panel, route lines and map are refreshed
				// and selection is turned off before the dialog closes.
				if (!((VisionPlusActivity) getActivity()).isEditBlocked(true)) {
					((VisionPlusActivity) getActivity()).deleteMarker(markerIndex);
					((VisionPlusActivity) getActivity()).refreshWaypointsUi();
					((VisionPlusActivity) getActivity()).refreshMarkerPanel();
					((VisionPlusActivity) getActivity()).refreshRouteLines();
					((VisionPlusActivity) getActivity()).refreshMapView();
					((VisionPlusActivity) getActivity()).setSelectionEnabled(false);
					deleted = true;
					dismiss();
				}
				break;

			case R.id.dlg_marker_insert_img:
				// Inserts using this marker's index and current state, then closes with inserted
				// set.
				if (!((VisionPlusActivity) getActivity()).isEditBlocked(true)) {
					((VisionPlusActivity) getActivity()).insertMarker(markerIndex, waypointState);
					inserted = true;
					dismiss();
				}
				break;

			case R.id.dlg_marker_titlebar_close_img:
				dismiss();
				break;

			// Clicks on the outer layout arrive here and do nothing.
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Settings may not exist yet; dampingValue then keeps 75.
		if(VisionPlusActivity.settings != null) {
			dampingValue = VisionPlusActivity.settings.gsDefaultCurveSize;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without attaching; the dialog adds it.
		View view = inflater.inflate(R.layout.waypoint_dlg, container, false);
		bindViews(view);
		// A new view has no listeners yet, so the next onStart must populate it and bind them.
		listenersBound = false;

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Populating before binding keeps the setters used to fill the views from counting as user
		// changes.
		if (!listenersBound) {
			populateViews();
			bindListeners();
			listenersBound = true;
		}
	}

	// Populate views with initial marker data
	public void populateViews() {
		// Rows are rebuilt below, so tags start again from 1.
		actionIdCounter = 0;

		// Batch mode shows the OK button and hides navigation, delete, insert and coordinates; the
		// minimum-distance, focus and altitude-reference controls depend on percentDamping.
		if (mode == 1) {
			// Batch mode
			minDrawDistLayout.setVisibility(VisionPlusActivity.percentDamping ? View.GONE : View.VISIBLE);

			titleText.setText(getString(R.string.waypoint_infowindow_title_batch_fmt));
			okButton.setVisibility(View.VISIBLE);

			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
			deleteImg.setVisibility(View.GONE);
			insertImg.setVisibility(View.GONE);

			latitudeLayout.setVisibility(View.GONE);
			longitudeLayout.setVisibility(View.GONE);
			focusNumLayout.setVisibility(VisionPlusActivity.percentDamping ? View.VISIBLE : View.GONE);
			altitudeRelText.setVisibility(VisionPlusActivity.percentDamping ? View.VISIBLE : View.GONE);
			altitudeRelSpinner.setVisibility(VisionPlusActivity.percentDamping ? View.VISIBLE : View.GONE);
		} else {
			minDrawDistLayout.setVisibility(View.GONE);

			titleText.setText(String.format(getString(R.string.waypoint_infowindow_title_fmt), markerIndex));
			okButton.setVisibility(View.GONE);

			altitudeRelText.setVisibility(View.GONE);
			altitudeRelSpinner.setVisibility(View.GONE);

			prevButton.setVisibility(View.VISIBLE);
			nextButton.setVisibility(View.VISIBLE);
			deleteImg.setVisibility(View.VISIBLE);
			insertImg.setVisibility(View.VISIBLE);

			// Coordinates are shown in single-marker mode only when showGps is set.
			latitudeLayout.setVisibility(VisionPlusActivity.settings.showGps ? View.VISIBLE : View.GONE);
			longitudeLayout.setVisibility(VisionPlusActivity.settings.showGps ? View.VISIBLE : View.GONE);

			focusNumLayout.setVisibility(View.VISIBLE);
		}

		// Hide turn direction setting when turns are managed
		if (VisionPlusActivity.settings.gsDefRotDir == 0) {
			// With turn direction 0 in the defaults, the turn row is hidden; setTurnDir shows
			// managed in its label.
			turnTypeLayout.setVisibility(View.GONE);
		}

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
				VisionPlusActivity.settings.unit == 2 ? R.array.photointervalmode_imperial_abbrev : R.array.photointervalmode_metric_abbrev,
				R.layout.custom_spinner_item);
		adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		photoIntervalSpinner.setAdapter(adapter);

		// A non-zero distance interval selects distance (1); otherwise time (0).
		int photoIntervalType = waypointState.waypoint.shootPhotoDistanceInterval != 0 ? 1 : 0;

		float photointerval = photoIntervalType == 0 ? waypointState.waypoint.shootPhotoTimeInterval : waypointState.waypoint.shootPhotoDistanceInterval;

		// Progress 0 - 1001 maps to -0.1 - 100
		float scaledInterval = photointerval * 10.0f + 1.0f;
		// A waypoint without its own interval gets progress 0, which setPhotoInterval shows as the
		// mission setting. Example: a custom time interval of 2.0 gives progress 21.
		scaledInterval = waypointState.customPhotoInterval ? scaledInterval : 0;

		photoIntervalSpinner.setSelection(photoIntervalType, false);
		// The spinner is set first so the type passed here matches it.
		setPhotoInterval((int) scaledInterval, photoIntervalType);

		// 700 steps cover -200..500 in steps of one.
		altitudeSeek.setMax(Math.abs(-200) + 500);
		setAltitude(waypointState.waypoint.altitude);

		updateCoordinateText();

		// 150 steps of 0.1 cover speeds up to 15.0.
		speedSeek.setMax(150);
		setSpeed(waypointState.speed);

		ArrayAdapter<CharSequence> adapter5 = ArrayAdapter.createFromResource(getActivity(), R.array.waypoint_altitude_relativeto, R.layout.custom_spinner_item);
		adapter5.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		altitudeRelSpinner.setAdapter(adapter5);
		// animate false moves the spinner without an animation.
		altitudeRelSpinner.setSelection(altitudeRef, false);

		// Runs before setDamping so the clamp uses this marker's limit.
		updateDampingLimit();

		// Percent mode shows the shared percentage; otherwise this marker's corner radius.
		setDamping(VisionPlusActivity.percentDamping ? dampingValue : waypointState.waypoint.cornerRadiusInMeters, false);

		stayTimeSeek.setMax(60);

		// allowed false shows the stored heading without setting headingChanged or dropping the
		// poi.
		setHeading((int) normalizeHeading(waypointState.waypoint.heading), false);
		headingSeek.setMax(360);
		// The seek bar is set separately because setHeading only updates the circle and the label.
		headingSeek.setProgress((int) normalizeHeading(waypointState.waypoint.heading));

		minDrawDistSeek.setMax(500);
		setMinDrawDist((int) VisionPlusActivity.settings.gsMinDist);

		// setTurnDir rewrites the turn mode and label; the switch is then set silently so its
		// listener does not fire.
		setTurnDir(waypointState.waypoint.turnMode == WaypointTurnMode.COUNTER_CLOCKWISE);
		turnTypeSwitch.setCheckedSilently(waypointState.waypoint.turnMode == WaypointTurnMode.COUNTER_CLOCKWISE);

		// Next is disabled on the last marker; previous stays enabled because the first marker
		// uses selectMarker(0).
		nextButton.setEnabled(markerIndex != markerCount);
		prevButton.setEnabled(true);

		// No insert after the last marker.
		if (markerIndex == markerCount) {
			insertImg.setVisibility(View.GONE);
		}

		updateActionsUi();

		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(getActivity(), R.array.gs_gimbalctrl_array, R.layout.custom_spinner_item);
		adapter2.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		gimbalCtrlSpinner.setAdapter(adapter2);
		// The tag is set before the selection so the spinner listener can compare against it.
		gimbalCtrlSpinner.setTag(waypointState.gimbalMode);
		gimbalCtrlSpinner.setSelection(waypointState.gimbalMode, false);
		setGimbalCtrlMode(waypointState.gimbalMode);

		// Entries, in iteration order, become the focus spinner's positions 1..n.
		LinkedHashMap<?, ?> waypointSettings = ((VisionPlusActivity) getActivity()).getWaypointSettingsMap();

		// 0 means None; settingIndex numbers the entries from 1.
		int selectedSettingIndex = 0;
		int settingIndex = 1;

		if (waypointSettings != null && waypointSettings.size() != 0) {
			List<String> settings = new ArrayList<>();
			settings.add(getString(R.string.none));

			for (final Map.Entry<?, ?> entry : waypointSettings.entrySet()) {
				VisionPlusActivity.WaypointSettings action = (VisionPlusActivity.WaypointSettings) entry.getValue();

				// The current poi is found by equals, and its position is preselected.
				if (waypointState.poi != null && waypointState.poi.equals(action)) {
					selectedSettingIndex = settingIndex;
				}

				// Entries are labelled only by their number.
				settings.add(String.valueOf(settingIndex));
				settingIndex++;
			}

			ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(getActivity(), R.layout.custom_spinner_item, settings);
			adapter3.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
			focusNumSpinner.setAdapter(adapter3);
			focusNumSpinner.setTag(selectedSettingIndex);
			focusNumSpinner.setSelection(selectedSettingIndex, false);

			focusNumText.setText(R.string.marker_focusnum_tv_value);
			highlightIfChanged(focusNumText, focusNumChanged);
		} else {
			// With no settings, the whole focus row is hidden and the spinner keeps no adapter.
			focusNumLayout.setVisibility(View.GONE);
		}

		actionsLayout.setVisibility(View.VISIBLE);
		stayTimeLayout.setVisibility(View.GONE);
		// The heading row is shown only in heading mode 3.
		headingLayout.setVisibility(VisionPlusActivity.settings.gsHeadingMode == 3 ? View.VISIBLE : View.GONE);
		dampingLayout.setVisibility(View.VISIBLE);
		gimbalCtrlLayout.setVisibility(View.VISIBLE);

		// Clear all action views except the first two children
		int childCount = actionsSubLayout.getChildCount() - 2;

		// The first two children are fixed; every later child is an action row from an earlier
		// population.
		actionsSubLayout.removeViews(2, childCount);
		// Requests a new layout after the rows are removed.
		actionsSubLayout.forceLayout();

		// One row per stored action, in model order, so row positions minus two match the action
		// indexes.
		if (waypointState.waypoint.waypointActions.size() > 0) {
			for (WaypointAction action : waypointState.waypoint.waypointActions) {
				addActionView(action.actionType.value(), action.actionParam);
			}
		}

		// Runs last, after every control has its value.
		updateEnabledState();
	}

	public void updateEnabledState() {
		// Batch mode never disables controls.
		if (mode == 1) return;

		// Asked once so all controls get the same answer.
		boolean editBlocked = ((VisionPlusActivity) getActivity()).isEditBlocked(false);

		altitudeSeek.setEnabled(!editBlocked);
		altPlus.setEnabled(!editBlocked);
		altMinus.setEnabled(!editBlocked);
		speedSeek.setEnabled(!editBlocked);
		speedPlus.setEnabled(!editBlocked);
		speedMinus.setEnabled(!editBlocked);

		gimbalCtrlSpinner.setEnabled(!editBlocked);
		latitudeEdit.setEnabled(!editBlocked);
		longitudeEdit.setEnabled(!editBlocked);
		focusNumSpinner.setEnabled(!editBlocked);

		photoIntervalSeek.setEnabled(!editBlocked);
		photoIntervalSpinner.setEnabled(!editBlocked);
		photoIntervalMinus.setEnabled(!editBlocked);
		photoIntervalPlus.setEnabled(!editBlocked);

		// When blocked, the damping seek bar and pitch field are disabled directly.
		if (editBlocked) {
			dampingSeek.setEnabled(false);
			dampingPlus.setEnabled(false);
			dampingMinus.setEnabled(false);
			gimbalCtrlEdit.setEnabled(false);
		} else {
			// Reflect correct damping & gimbal value
			setDamping(waypointState.waypoint.cornerRadiusInMeters, false);

			dampingPlus.setEnabled(true);
			dampingMinus.setEnabled(true);
			// When unblocked, setDamping and setGimbalCtrlMode decide whether the damping seek bar
			// and the pitch field are enabled.
			setGimbalCtrlMode(waypointState.gimbalMode);
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		// Returning false leaves the touch to other handlers.
		return false;
	}

	private void setSpeed(float speed) {
		// 0 is shown as use cruising; 15 is the upper limit.
		speed = Math.max(0, Math.min(15, speed));

		speedText.setText(speed == 0 ? getString(R.string.speed_usecruising) : getString(R.string.speed_fmt, VisionTools.formatSpeed(speed)));
		highlightIfChanged(speedText, speedChanged);

		// Rounds to the nearest tenth: 2.35 becomes progress 24, and 4.9 from a minus step becomes
		// 49.
		speedSeek.setProgress((int) Math.floor(speed * 10.0f + 0.5f));
		// The clamped value is stored, so the state never holds a speed outside 0..15.
		waypointState.speed = speed;

		// Refreshes the activity's waypoint list while attached.
		if (isAdded()) {
			((VisionPlusActivity) getActivity()).refreshWaypointsUi();
		}
	}

	private void setGimbalCtrlMode(int gimbalMode) {
		// The mode is stored before the field is redrawn.
		waypointState.gimbalMode = gimbalMode;

		gimbalCtrlText.setText(R.string.marker_gimbalctrl_tv_value);
		highlightIfChanged(gimbalCtrlText, gimbalCtrlChanged);

		// Mode 0 hides the pitch, mode 1 shows a read-only value from the activity, mode 2 lets
		// the user type it.
		switch (gimbalMode) {
			case 0:
				gimbalCtrlEdit.setEnabled(false);
				gimbalCtrlEdit.setText(R.string.notapplicable);
				gimbalCtrlEdit.setVisibility(View.INVISIBLE);
				gimbalCtrlUnitText.setVisibility(View.INVISIBLE);
				gimbalCtrlEdit.setTextColor(Color.GRAY);
				break;

			case 1:
				gimbalCtrlEdit.setEnabled(false);

				// In batch mode there is no single marker to compute a pitch for, so mode 1 shows
				// not applicable.
				if (mode != 1) {
					((VisionPlusActivity) getActivity()).refreshGimbalState(waypointState);

					gimbalCtrlEdit.setText(String.valueOf(waypointState.gimbalPitch));
					gimbalCtrlEdit.setVisibility(View.VISIBLE);
					gimbalCtrlUnitText.setVisibility(View.VISIBLE);
					gimbalCtrlEdit.setTextColor(Color.WHITE);
				} else {
					gimbalCtrlEdit.setText(R.string.notapplicable);
					gimbalCtrlEdit.setVisibility(View.INVISIBLE);
					gimbalCtrlUnitText.setVisibility(View.INVISIBLE);
					gimbalCtrlEdit.setTextColor(Color.GRAY);
				}
				break;

			// Only mode 2 enables the field for typing.
			case 2:
				gimbalCtrlEdit.setEnabled(true);
				gimbalCtrlEdit.setText(String.valueOf(waypointState.gimbalPitch));

				gimbalCtrlEdit.setVisibility(View.VISIBLE);
				gimbalCtrlUnitText.setVisibility(View.VISIBLE);
				gimbalCtrlEdit.setTextColor(Color.WHITE);
				break;
		}
	}

	private void setAltitude(float altitude) {
		// Clamped to -200..500 before storing, matching the seek bar's range.
		altitude = Math.min(Math.max(altitude, -200.0f), 500.0f);

		waypointState.waypoint.altitude = altitude;

		// Progress is the altitude plus 200, truncated, so 12.7 becomes 212.
		altitudeSeek.setProgress((int) toAltitudeProgress((float) altitude));

		// The label uses the stored value, after clamping.
		altitudeText.setText(getString(R.string.altitude_fmt, VisionTools.formatDistance(waypointState.waypoint.altitude)));
		highlightIfChanged(altitudeText, altitudeChanged);
	}

	private void onAltitudeProgress(int progress) {
		// Any move marks altitude as changed, including repeats of the plus and minus icons.
		altitudeChanged = true;
		setAltitude(progress - 200);

		// Batch mode only stores the value
		if (mode == 1) return;

		// A manual altitude switches the waypoint to altitude above takeoff.
		waypointState.altitudeMode = VisionPlusActivity.AltitudeMode.AboveTakeOff;

		if (getActivity() != null) {
			// Debounce marker redraw
			if (handler != null) {
				// Removing the pending message first means rapid changes reselect the marker only
				// once, 250 ms after the last change.
				handler.removeMessages(1);
				handler.sendEmptyMessageDelayed(1, 250);
			}

			// The corner-radius limit comes from the activity for this marker and is re-applied
			// before the marker is refreshed.
			updateDampingLimit();
			((VisionPlusActivity) getActivity()).refreshMarkerAltitude(markerIndex);
			((VisionPlusActivity) getActivity()).applyMarkerState(markerIndex, waypointState);
			((VisionPlusActivity) getActivity()).refreshWaypointsUi();
		}
	}

	private void setPhotoInterval(int i, int type) {
		// Progress 0 means: use the mission setting
		i = Math.max(0, Math.min(1001, i));
		// Progress is set to the clamped value so the bar matches what is stored.
		photoIntervalSeek.setProgress(i);

		// 0 gives -0.1 (mission setting), 1 gives 0 (disabled), 21 gives 2.0, and 1001 gives
		// 100.0.
		float interval = (i - 1) / 10.0f;

		// Only the chosen type keeps the interval and the other is set to 0; a negative value is
		// stored as 0.
		waypointState.waypoint.shootPhotoTimeInterval = type == 0 ? Math.max(0, interval) : 0;
		waypointState.waypoint.shootPhotoDistanceInterval = type == 1 ? Math.max(0, interval) : 0;

		// customPhotoInterval records whether this waypoint sets its own interval. populateViews
		// reads it back to restore progress 0.
		waypointState.customPhotoInterval = interval >= 0;
		// The label has three cases: the mission setting for negative values, disabled for 0, and
		// otherwise seconds or a distance.
		photoIntervalText.setText(
				getString(R.string.mission_photo_capture_interval_fmt,
						interval < 0 ?
								getString(R.string.mission_photo_capture_interval_use_mission_setting_fmt, WaypointMissionInfoDialog.formatInterval(getString(R.string.mission_photo_capture_interval_disabled)))
								: (interval == 0 ? getString(R.string.mission_photo_capture_interval_disabled)
								: (type == 0 ? String.format(Locale.US, "%.1fs", interval) : VisionTools.formatDistance(interval)))));
		// Highlighted only after a user change.
		highlightIfChanged(photoIntervalText, photoIntervalChanged);
	}

	private void setTurnDir(boolean turnMode) {
		// true is counter-clockwise.
		waypointState.waypoint.turnMode = turnMode ? WaypointTurnMode.COUNTER_CLOCKWISE : WaypointTurnMode.CLOCKWISE;

		// Managed rotation is shown instead of a direction when the default is 0.
		if (VisionPlusActivity.settings.gsDefRotDir == 0) {
			turnTypeText.setText(getString(R.string.gs_wp_turndir_fmt, getString(R.string.gs_defrota_managed)));
		} else {
			// The last marker in single mode shows not applicable, though the turn mode is still
			// stored.
			if (mode != 1 && markerIndex == markerCount) {
				turnTypeText.setText(getString(R.string.gs_wp_turndir_fmt, getString(R.string.notapplicable)));
			} else {
				turnTypeText.setText(getString(R.string.gs_wp_turndir_fmt, getString(turnMode ? R.string.anticlockwise : R.string.clockwise)));
			}
		}

		highlightIfChanged(turnTypeText, turnDirChanged);
	}

	private void setDamping(float damping, boolean allowed) {
		// Lower bound 0 in percent mode, 0.2 otherwise; upper bound dampingMax. Example with a
		// limit of 30: 0 becomes 0.2, and 45 becomes 30.
		damping = Math.min(dampingMax, (float) (Math.max(damping, (VisionPlusActivity.percentDamping) ? 0.0 : 0.2)));

		// Inner markers store the radius on the waypoint; the progress is truncated, so 0.2 shows
		// as 0.
		if (isInnerMarker()) {
			if (allowed) {
				userChanged = true;
			}

			waypointState.waypoint.cornerRadiusInMeters = damping;

			dampingSeek.setProgress((int) damping);
		} else {
			// End markers only keep a percentage in percent mode; in radius mode nothing is
			// stored.
			if (VisionPlusActivity.percentDamping) {
				if (allowed) {
					dampingChanged = true;
				}

				// Truncated to a whole percent.
				dampingValue = (int) damping;

				dampingSeek.setProgress((int) dampingValue);
			}
		}

		// The seek bar can be moved only in percent mode or for an inner marker.
		dampingSeek.setEnabled(VisionPlusActivity.percentDamping || isInnerMarker());

		// The label shows a percentage, not applicable for end markers, or the stored radius.
		dampingText.setText(getString(R.string.dampingdist_fmt, (VisionPlusActivity.percentDamping) ?
				(String.format("%d%%", (int) dampingValue)) : (!isInnerMarker() ? getString(R.string.notapplicable) : VisionTools.formatDistance(waypointState.waypoint.cornerRadiusInMeters))));

		highlightIfChanged(dampingText, dampingChanged);

		// The activity redraws the corner only for inner markers.
		if (isInnerMarker() && isAdded()) {
			((VisionPlusActivity) getActivity()).refreshDamping(markerIndex);
		}
	}

	public void highlightIfChanged(TextView text, boolean condition) {
		// Only percent-damping mode marks changes. Callers set the label text just before calling,
		// so one star is added per refresh.
		if (VisionPlusActivity.percentDamping) {
			if (condition) {
				// Highlight text
				text.setText(String.format("\u2B50 %s", text.getText()));
			}
		}
	}

	public interface DismissListener {
		/**
		 * Called from dismiss before the fragment is removed, with confirmed, deleted and inserted
		 * already set.
		 */
		void onDismiss(DialogFragment dlg);
	}
}

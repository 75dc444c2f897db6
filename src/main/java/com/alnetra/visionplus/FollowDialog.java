/*
 * Lets the user edit follow-mode parameters (altitude, distance, subject height, focus offset,
 * heading, heading mode and several toggles) and shows the state of the link to the followed
 * device. onCreateView inflates the layout and caches views. onStart checks whether the follow
 * mission is running, calls loadSettings to copy VisionPlusActivity.settings into the controls,
 * and only then attaches the listeners. Most controls feed a private setter that clamps the value,
 * writes it into the shared settings, updates the widget and label, and calls notifyChanged, which
 * reports to the host activity unless suppressUpdates is set. The host pushes connection state and
 * latency back in through refreshConnection and updateLatency.
 */
package com.alnetra.visionplus;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.alnetra.visionplus.manager.AltitudeManager;
import com.alnetra.visionplus.manager.ServerConnection;
import com.alnetra.visionplus.util.RepeatTouchListener;
import com.alnetra.visionplus.view.BetterSwitchView;
import com.mibelio.litchifordji.R;

/**
 * Dialog for the follow-mode settings. Each control writes straight into
 * VisionPlusActivity.settings (follow*) and then reports through onFollowSettingsChanged, so the host
 * activity has to be a VisionPlusActivity.
 */
public class FollowDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
    private LinearLayout followLayout;
    private RelativeLayout headingModeLayout;
    private RelativeLayout rcSticksLayout;
    private Switch autoGimbalSwitch;
    private Switch rcSticksSwitch;
    private Switch hMovementsSwitch;
    private BetterSwitchView terrainSwitch;
    private SeekBar distanceSeekBar;
    private SeekBar altitudeSeekBar;
    private SeekBar subjectHeightSeekBar;
    private SeekBar focusOffsetSeekBar;
    private LinearLayout focusOffsetLayout;
    private TextView distanceText;
    private TextView altitudeText;
    private TextView latencyText;
    private TextView autoGimbalText;
    private LinearLayout headingLayout;
    private TextView subjectHeightText;
    private TextView focusOffsetText;
    private Button playPauseButton;
    private ImageView closeImage;
    private ImageView altitudeMinus;
    private ImageView altitudePlus;
    private ImageView distanceMinus;
    private ImageView distancePlus;
    private ImageView subjectHeightMinus;
    private ImageView subjectHeightPlus;
    private ImageView focusOffsetMinus;
    private ImageView focusOffsetPlus;
    
    private ImageView connectImage;
    private TextView connectText;
    private TextView setFromAircraftText;
    private ScrollView scrollView;
    private ImageView headingCircle;
    private ImageView headingCircleOverlay;
    private TextView headingText;
    public Switch headingModeSwitch;
    private TextView headingModeText;
    
    /**
     * Pixel size of the heading dial, read from a dimension resource in bindListeners. The touch
     * maths halves it with integer division to get the dial centre, so 200 px gives a centre of
     * (100, 100).
     */
    private int headingCircleSize;
    /**
     * Receives every touch on the heading overlay. Its return value decides whether the overlay
     * goes on receiving the rest of the gesture.
     */
    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener;
    /**
     * Optional. dismiss calls it before the dialog is removed.
     */
    private DismissListener dismissListener;
    private AltitudeManager manager;


    /**
     * Starting or stopping is left to the host. In this class the Start/Stop label is set only in
     * loadSettings, so the text changes only when loadSettings runs again.
     */
    private void onPlayPauseClicked(View v) {
        ((VisionPlusActivity) getActivity()).toggleFollow();
    }
    
    /**
     * Maps the host's followConnectionState onto the title bar. 0 hides the status and latency, 1
     * spins the connect icon and shows a connecting text, 2 stops the spin and shows paired, 3
     * shows the pairing PIN. Any other value leaves the views unchanged.
     */
    private void updateConnectionStatus() {
        // Runs through runOnUiThread, so the fragment may already be detached when it executes,
        // and getString needs an attached fragment.
        if (!isAdded())
            return;
        
        switch (((VisionPlusActivity)getActivity()).followConnectionState) {
            case 0:
                connectImage.clearAnimation();
                connectText.setVisibility(View.GONE);
                latencyText.setVisibility(View.GONE);
                break;
                
            case 1:
                connectImage.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
                connectText.setText(R.string.connecting_ellipsis);
                connectText.setVisibility(View.VISIBLE);
                break;
                
            case 2:
                connectImage.clearAnimation();
                connectText.setText(R.string.paired);
                connectText.setVisibility(View.VISIBLE);
                break;

            case 3:
                // The relay's PIN, which the person enters on the other device to pair it.
                ServerConnection link = ((VisionPlusActivity) getActivity()).serverConnection;
                // With no server connection object the PIN shown is 0.
                connectText.setText(getString(R.string.auth_pin_fmt, link == null ? 0 : link.getPin()));
                connectText.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Caches each view the dialog uses. It must run before loadSettings and bindListeners, which
     * use these fields without null checks; onCreateView calls it before onStart.
     */
    private void bindViews(View view) {
        followLayout = (LinearLayout) view.findViewById(R.id.dlg_follow_ly);
        headingModeLayout = (RelativeLayout) view.findViewById(R.id.follow_headingmodev2_ly);
        headingModeText = (TextView) view.findViewById(R.id.follow_headingmodev2_tv);
        autoGimbalText = (TextView) view.findViewById(R.id.follow_autogimbal_tv);
        headingModeSwitch = (Switch) view.findViewById(R.id.follow_headingmodev2_sw);
        playPauseButton = (Button) view.findViewById(R.id.follow_playpause_btn);

        connectImage = (ImageView) view.findViewById(R.id.dlg_follow_titlebar_connect_img);
        connectText = (TextView) view.findViewById(R.id.dlg_follow_titlebar_connect_tv);
        latencyText = (TextView) view.findViewById(R.id.dlg_follow_titlebar_latency_tv);

        distanceSeekBar = (SeekBar) view.findViewById(R.id.follow_dist_sb);
        altitudeSeekBar = (SeekBar) view.findViewById(R.id.follow_altitude_sb);
        subjectHeightSeekBar = (SeekBar) view.findViewById(R.id.follow_subjheight_sb);
        autoGimbalSwitch = (Switch) view.findViewById(R.id.follow_autogimbal_sw);
        
        distanceText = (TextView) view.findViewById(R.id.follow_dist_tv);
        altitudeText = (TextView) view.findViewById(R.id.follow_altitude_tv);
        subjectHeightText = (TextView) view.findViewById(R.id.follow_subjheight_tv);

        headingLayout = (LinearLayout) view.findViewById(R.id.follow_heading_ly);
        headingCircle = (ImageView) view.findViewById(R.id.follow_heading_circle);
        headingCircleOverlay = (ImageView) view.findViewById(R.id.follow_heading_circle_overlay);
        headingText = (TextView) view.findViewById(R.id.follow_heading_tv);

        setFromAircraftText = (TextView) view.findViewById(R.id.follow_setfromaircraft_tv);

        scrollView = (ScrollView) view.findViewById(R.id.follow_scrollview);
        closeImage = (ImageView) view.findViewById(R.id.dlg_follow_titlebar_close_img);
        altitudeMinus = (ImageView) view.findViewById(R.id.follow_alt_minus);
        altitudePlus = (ImageView) view.findViewById(R.id.follow_alt_plus);
        
        distanceMinus = (ImageView) view.findViewById(R.id.follow_dist_minus);
        distancePlus = (ImageView) view.findViewById(R.id.follow_dist_plus);
        
        subjectHeightMinus = (ImageView) view.findViewById(R.id.follow_subj_minus);
        subjectHeightPlus = (ImageView) view.findViewById(R.id.follow_subj_plus);

        focusOffsetMinus = (ImageView) view.findViewById(R.id.follow_focusoffset_minus);
        focusOffsetPlus = (ImageView) view.findViewById(R.id.follow_focusoffset_plus);

        focusOffsetSeekBar = (SeekBar) view.findViewById(R.id.follow_focusoffset_sb);
        focusOffsetText = (TextView) view.findViewById(R.id.follow_focusoffset_tv);

        focusOffsetLayout = (LinearLayout) view.findViewById(R.id.follow_focusoffset_ly);
        terrainSwitch = (BetterSwitchView) view.findViewById(R.id.follow_terrain_sw);

        rcSticksLayout = (RelativeLayout) view.findViewById(R.id.follow_rcsticks_ly);
        rcSticksSwitch = (Switch) view.findViewById(R.id.follow_rcsticks_sw);
        hMovementsSwitch = (Switch) view.findViewById(R.id.follow_hmovements_sw);
    }

    /**
     * True only while loadSettings pushes stored values into the controls. The setters it calls,
     * and any listeners fired by setChecked, then do not report each value back to the host one by
     * one.
     */
    private boolean suppressUpdates = false;

    /**
     * Turns the signed heading stored by setHeading back into the 0..360 range the dial uses. For
     * example, -90 becomes 270, while 45 and 180 stay as they are.
     */
    private static float normalizeAngle(int angle) {
        return angle < 0 ? angle + 360 : angle;
    }

    /**
     * Works as a toggle on the host's connection state. From 0 it connects, and from 1, 2 or 3 it
     * disconnects; other values do nothing.
     */
    private void onConnectClicked(View v) {
        switch (((VisionPlusActivity)getActivity()).followConnectionState) {
            case 0:
                // Connecting needs a user location. Without one, only a GPS-not-ready message
                // appears and no connect request is made.
                if (((VisionPlusActivity)getActivity()).getUserLocation(-1) == null) {
                    ((VisionPlusActivity)getActivity()).showMessage(R.string.gps_not_ready, 0, 1);
                } else {
                    ((VisionPlusActivity)getActivity()).connectFollowDevice();
                    // Besides calling the host directly, the request is also posted on the
                    // app-wide event bus: 1 for connect, 0 for disconnect at the other branch.
                    Litchi.getEventBus().post(new VisionPlusActivity.ConnectRequest(1));
                }
                
                break;
                
            case 1:
            case 2:
            case 3:
                ((VisionPlusActivity)getActivity()).disconnectFollowDevice();
                Litchi.getEventBus().post(new VisionPlusActivity.ConnectRequest(0));
                break;
        }
    }

    private void onSetFromAircraftClicked(View v) {
        ((VisionPlusActivity)getActivity()).setFollowFromAircraft();
    }

    /**
     * The terrain setting cannot change while the follow mission runs. In that case the switch is
     * reset with setCheckedSilently to the stored value and an error is shown. This path does not
     * call notifyChanged.
     */
    private void onTerrainChanged(CompoundButton buttonView, boolean isChecked) {
        if (isAdded() && getActivity() != null && ((VisionPlusActivity)getActivity()).followMission.isRunning()) {
            terrainSwitch.setCheckedSilently(VisionPlusActivity.settings.followTerrain);
            ((VisionPlusActivity)getActivity()).showError(R.string.error_cannot_change_setting_in_progress);
        } else {
            VisionPlusActivity.settings.setFollowTerrain(isChecked);
        }
    }
    
    public void setManager(AltitudeManager m) {
        manager = m;
    }

    public void setDismissListener(DismissListener d) {
        dismissListener = d;
    }
    
    /**
     * Can be called from any thread, because the status update goes through runOnUiThread. Nothing
     * happens when the fragment has no activity.
     */
    public void refreshConnection() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(this::updateConnectionStatus);
        }
    }
    
    /**
     * A value of -1, or an idle connection (state 0), hides the latency text. Otherwise the value
     * is shown in a colour: 0 or above 700 is red, 301..700 is yellow, and anything else is white.
     * For example, 250 shows white, 450 yellow and 800 red.
     */
    public void updateLatency(int latency) {
        if (latency != -1 && ((VisionPlusActivity)getActivity()).followConnectionState != 0) {
            if (latencyText.getVisibility() != View.VISIBLE)
                latencyText.setVisibility(View.VISIBLE);
            
            latencyText.setText(getString(R.string.latency_format, latency));
            // A latency of exactly 0 is shown in red, the same as a very slow link.
            if (latency == 0 || latency > 700) {
                latencyText.setTextColor(Color.RED);
            } else if (latency > 300) {
                latencyText.setTextColor(Color.YELLOW);
            } else {
                latencyText.setTextColor(Color.WHITE);
            }
        } else {
            if (latencyText.getVisibility() != View.GONE)
                latencyText.setVisibility(View.GONE);
        }
    }

    /**
     * Copies the stored settings into the controls with suppressUpdates set. Each setter clamps
     * its value and writes it back, so an out-of-range stored value is corrected here. Each bar's
     * maximum is set before its setter runs, because SeekBar clamps setProgress to the current
     * max.
     */
    public void loadSettings(boolean running) {
        suppressUpdates = true;
        autoGimbalSwitch.setChecked(VisionPlusActivity.settings.followAutoGimbal);
        setAutoGimbal(VisionPlusActivity.settings.followAutoGimbal);
        terrainSwitch.setCheckedSilently(VisionPlusActivity.settings.followTerrain);
        rcSticksSwitch.setChecked(VisionPlusActivity.settings.followRcSticks);
        setRcSticks(VisionPlusActivity.settings.followRcSticks);
        hMovementsSwitch.setChecked(VisionPlusActivity.settings.followEnableHorizontal);
        setHMovements(VisionPlusActivity.settings.followEnableHorizontal);
        // Only heading mode 1 is shown as course mode. setHeadingMode(false) then stores 0, so any
        // other stored value becomes 0.
        headingModeSwitch.setChecked(VisionPlusActivity.settings.followHeadingMode == 1);
        setHeadingMode(VisionPlusActivity.settings.followHeadingMode == 1);
        altitudeSeekBar.setMax(100);
        setAltitude(VisionPlusActivity.settings.followAlt);
        distanceSeekBar.setMax(100);
        setDistance(VisionPlusActivity.settings.followDist);
        subjectHeightSeekBar.setMax(40);
        // The stored subject height is in metres but the bar counts half metres: 1.5 m becomes 3.
        // A value between steps is truncated, so 1.7 m gives 3 and 1.5 m is written back.
        setSubjectHeight((int)(VisionPlusActivity.settings.followSubjHeight * 2));
        focusOffsetSeekBar.setMax(359);
        // The focus offset is truncated to whole degrees before it is clamped and stored.
        setFocusOffset((int)VisionPlusActivity.settings.followFocusOffset);

        refreshConnection();

        // The label depends only on the running flag passed in by onStart.
        playPauseButton.setText(getString(running ? R.string.stop : R.string.btn_dlg_start));
        suppressUpdates = false;
    }
    
    /**
     * Clamps to 2..100 m, so 1 becomes 2 and 150 becomes 100. The bar shows the stored value
     * truncated to whole metres, and the label shows the clamped value through the rounding
     * formatter.
     */
    private void setAltitude(float meters) {
        meters = Math.min(100, Math.max(2, meters));
        VisionPlusActivity.settings.setFollowAlt(meters);
        altitudeSeekBar.setProgress((int)VisionPlusActivity.settings.followAlt);
        altitudeText.setText(getString(R.string.altitude_fmt, VisionTools.formatDistanceRounded(meters)));
        notifyChanged();
    }
    
    /**
     * Clamps to 0..100 m, matching the bar's max of 100 set in loadSettings. A minus step at 0
     * stays at 0.
     */
    private void setDistance(float meters) {
        meters = Math.min(100, Math.max(0, meters));
        VisionPlusActivity.settings.setFollowDist(meters);
        distanceSeekBar.setProgress((int)VisionPlusActivity.settings.followDist);
        distanceText.setText(getString(R.string.distance_fmt, VisionTools.formatDistanceRounded(meters)));
        notifyChanged();
    }

    /**
     * Clamps to 0..359 degrees with no wrap-around: a minus step at 0 stays at 0, and a plus step
     * at 359 stays at 359.
     */
    private void setFocusOffset(int degrees) {
        degrees = Math.min(359, Math.max(0, degrees));
        VisionPlusActivity.settings.setFollowFocusOffset(degrees);
        focusOffsetSeekBar.setProgress(degrees);
        focusOffsetText.setText(getString(R.string.focusoffset_fmt, String.valueOf(degrees)));
        notifyChanged();
    }
    
    /**
     * The subject height bar accepts input only while auto gimbal is on. The label shows auto or
     * manual.
     */
    private void setAutoGimbal(boolean value) {
        VisionPlusActivity.settings.setFollowAutoGimbal(value);
        subjectHeightSeekBar.setEnabled(value);
        autoGimbalText.setText(getString(R.string.follow_autogimbal_fmt, getString(value ? R.string.auto : R.string.manual)));
        notifyChanged();
    }
    
    /**
     * The argument is in half-metre steps, clamped to 0..40, which is 0..20 m. For example, 7
     * gives 3.5 m. Each button press therefore moves the height by 0.5 m.
     */
    private void setSubjectHeight(int halfMeters) {
        halfMeters = Math.min(40, Math.max(0, halfMeters));
        float actual = halfMeters * 0.5f;
        VisionPlusActivity.settings.setFollowSubjHeight(actual);
        subjectHeightSeekBar.setProgress(halfMeters);
        subjectHeightText.setText(getString(R.string.subjheight_fmt, VisionTools.formatDistance(actual)));
        notifyChanged();
    }
    
    /**
     * Attaches all control handlers. It runs in onStart after loadSettings, so on the first start
     * the setChecked and setProgress calls in loadSettings happen before any listener exists. When
     * onStart runs again, fresh listeners replace the earlier ones.
     */
    private void bindListeners() {
        // The root layout and the close icon both route clicks to onClick, which acts only on the
        // close icon.
        followLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);
        connectImage.setOnClickListener(this::onConnectClicked);
        setFromAircraftText.setOnClickListener(this::onSetFromAircraftClicked);

        // onDown returns true so the detector reports ACTION_DOWN as handled. A touch listener
        // that returns false for DOWN gets no MOVE or UP events, and the dial needs those.
        gestureListener = new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public void onShowPress(MotionEvent e) {

            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                return false;
            }
        };

        gestureDetector = new GestureDetector(getActivity(), gestureListener);
        
        // This sets the dial size before any touch can arrive. It is still 0 during the first
        // loadSettings, which setHeading handles itself.
        headingCircleSize = (int)getResources().getDimension(R.dimen.marker_heading_circle_size);
        headingCircleOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // While a finger is on the dial, the surrounding ScrollView is told not to
                        // take the drag over as a scroll. UP or CANCEL lets it scroll again.
                        scrollView.requestDisallowInterceptTouchEvent(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        scrollView.requestDisallowInterceptTouchEvent(false);
                        break;
                }

                // The heading changes only on MOVE and UP. A bare tap therefore sets it on
                // release, not on touch-down.
                if ((event.getAction() == MotionEvent.ACTION_MOVE) || (event.getAction() == MotionEvent.ACTION_UP)) {
                    // angle between the top of the circle and the touch point, seen from the centre (law of cosines)
                    double a = (Math.sqrt(Math.pow(headingCircleSize / 2 - event.getX(), 2) +
                            Math.pow(headingCircleSize / 2 - event.getY(), 2)));
                    // a is the distance from the centre to the touch, b is the radius (from the
                    // centre to the top-middle point), and c is the distance from the top-middle
                    // point to the touch. acos of the cosine-rule ratio gives an unsigned angle of
                    // 0..180 from straight up.
                    double b = (Math.sqrt(Math.pow(0, 2) +
                            Math.pow(headingCircleSize / 2, 2)));
                    double c = (Math.sqrt(Math.pow(event.getX() - headingCircleSize / 2, 2) +
                            Math.pow(event.getY() - 0f, 2)));
                    // Example with size 200: a touch at (200, 100) gives a = 100, b = 100 and c ≈
                    // 141.4. The ratio is (10000 + 10000 − 20000) / 20000 = 0, so the angle is
                    // 90°. A touch at the top-middle point (100, 0) gives c = 0, a ratio of 1 and
                    // an angle of 0°.
                    double degrees = Math.acos((Math.pow(a, 2) + Math.pow(b, 2) - Math.pow(c, 2)) / (2 * a * b)) * (180 / Math.PI);

                    // acos cannot tell left from right, so touches left of centre are mirrored.
                    // (0, 100) also gives 90° and becomes 270°, which makes the result clockwise
                    // from the top.
                    if (event.getX() < headingCircleSize / 2) {
                        degrees = 360 - degrees;
                    }
                    // Course mode adds 180 because setHeading measures the ring position from
                    // below the centre. The marker then lands under the finger: a touch at the top
                    // gives 180, and at the right (90) gives 270.
                    if (VisionPlusActivity.settings.followHeadingMode == 1) {
                        setHeading(((int)(degrees + 180)) % 360);
                    } else {
                        setHeading((int)degrees);
                    }
                }

                // The detector's result, true from onDown, keeps the gesture coming to this
                // listener.
                return gestureDetector.onTouchEvent(event);
            }
        });
        
        // Flipping the mode re-places the marker for the stored heading and reports the change
        // through setHeading.
        headingModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setHeadingMode(isChecked);
            }
        });
        
        autoGimbalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAutoGimbal(isChecked);
            }
        });
        
        terrainSwitch.setOnCheckedChangeListener(this::onTerrainChanged);

        rcSticksSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setRcSticks(isChecked);
            }
        });
        
        hMovementsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setHMovements(isChecked);
            }
        });

        altitudeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, only the label follows the bar. The setting waits until release
                // so the low-altitude check can run first. Progress 0 or 1 is shown as 2.
                if (fromUser) {
                    float curAlt = Math.max(2, progress);
                    altitudeText.setText(getString(R.string.altitude_fmt, VisionTools.formatDistanceRounded(curAlt)));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                final float newVal = Math.max(2, seekBar.getProgress());
                
                // A confirmation is asked for only when following is active and the altitude is
                // being lowered to below 10 m. For example, going from 15 to 8 brings up the
                // prompt, while releasing at 12, or raising the altitude, applies directly.
                if (((VisionPlusActivity) getActivity()).followActive && VisionPlusActivity.settings.followAlt > newVal && newVal < 10.0f) {
                    VisionTools.showAlertDialogFromRes(getActivity(),
                            R.string.follow_warning,
                            R.string.follow_warning_lowalt,
                            R.string.btn_dlg_ok,
                            R.string.btn_dlg_cancel,
                            (DialogInterface dialog, int which) -> {
                                // OK applies the bar's current position. setAltitude clamps 0 or 1
                                // up to 2.
                                setAltitude(seekBar.getProgress());
                                dialog.dismiss();
                            },
                            (DialogInterface dialog, int which) -> {
                                // Cancel puts both the bar and the label back to the stored
                                // altitude, since the drag changed only the text.
                                seekBar.setProgress((int) VisionPlusActivity.settings.followAlt);
                                altitudeText.setText(getString(R.string.altitude_fmt, VisionTools.formatDistanceRounded(VisionPlusActivity.settings.followAlt)));
                                dialog.dismiss();
                            },
                            false);
                } else {
                    setAltitude(seekBar.getProgress());
                }
            }
        });

        // Each tap steps 1 m from the bar's integer position. These buttons apply through
        // setAltitude directly, without the low-altitude prompt used by the bar.
        altitudeMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At a stored altitude of 2, the bar shows 2; minus gives 1, which setAltitude
                // clamps back to 2.
                setAltitude(altitudeSeekBar.getProgress() - 1);
            }
        });

        // Repeat callbacks are sent through runOnUiThread so the view updates run on the main
        // thread. The isAdded check skips them once the fragment is detached.
        altitudeMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            setAltitude(altitudeSeekBar.getProgress() - 1);
                        }
                    });
            }
        }));

        altitudePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAltitude(altitudeSeekBar.getProgress() + 1);
            }
        });

        altitudePlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            setAltitude(altitudeSeekBar.getProgress() + 1);
                        }
                    });
            }
        }));

        // Unlike altitude, distance is stored while dragging (fromUser only), and again on
        // release.
        distanceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    setDistance(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setDistance(seekBar.getProgress());
            }
        });

        distanceMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDistance(distanceSeekBar.getProgress() - 1);
            }
        });

        distanceMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            setDistance(distanceSeekBar.getProgress() - 1);
                        }
                    });
            }
        }));

        distancePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setDistance(distanceSeekBar.getProgress() + 1);
            }
        });

        distancePlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            setDistance(distanceSeekBar.getProgress() + 1);
                        }
                    });
            }
        }));
        
        // The focus offset is stored while dragging and again on release, like distance.
        focusOffsetSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    setFocusOffset(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setFocusOffset(seekBar.getProgress());
            }
        });

        focusOffsetMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFocusOffset(focusOffsetSeekBar.getProgress() - 1);
            }
        });

        focusOffsetMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            setFocusOffset(focusOffsetSeekBar.getProgress() - 1);
                        }
                    });
            }
        }));

        focusOffsetPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFocusOffset(focusOffsetSeekBar.getProgress() + 1);
            }
        });

        focusOffsetPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            setFocusOffset(focusOffsetSeekBar.getProgress() + 1);
                        }
                    });
            }
        }));

        // The subject height bar works in half-metre steps, the same units as setSubjectHeight.
        subjectHeightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    setSubjectHeight(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setSubjectHeight(seekBar.getProgress());
            }
        });

        subjectHeightMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSubjectHeight(subjectHeightSeekBar.getProgress() - 1);
            }
        });

        subjectHeightMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            setSubjectHeight(subjectHeightSeekBar.getProgress() - 1);
                        }
                    });
            }
        }));

        subjectHeightPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSubjectHeight(subjectHeightSeekBar.getProgress() + 1);
            }
        });

        subjectHeightPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (isAdded())
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            setSubjectHeight(subjectHeightSeekBar.getProgress() + 1);
                        }
                    });
            }
        }));
        
        playPauseButton.setOnClickListener(this::onPlayPauseClicked);
    }
    
    /**
     * Takes a clockwise angle of 0..360. Values above 180 are stored as negatives, so 270 is
     * stored as -90 and 181 as -179, while 180 and 360 are kept as they are. normalizeAngle
     * reverses this.
     */
    private void setHeading(int val) {
        int stored = val;
        if (val > 180 && val != 360)
            stored = val - 360;
        
        VisionPlusActivity.settings.setFollowHeading(stored);
        if (VisionPlusActivity.settings.followHeadingMode == 1) {
            // In onStart, loadSettings reaches here through setHeadingMode before bindListeners
            // has read the size, so the size is loaded here on the first call.
            if (headingCircleSize == 0) {
                headingCircleSize = (int)getResources().getDimension(R.dimen.marker_heading_circle_size);
            }
            
            // in course mode the marker moves along a ring around the circle
            float rad = (headingCircleSize + VisionTools.dpToPx(getActivity(),16))/2.0f;
            float y = (float) Math.cos(Math.toRadians(val)) * rad;
            float x = -(rad * (float) Math.sin(Math.toRadians(val)));

            headingCircle.setTranslationX(x);
            headingCircle.setTranslationY(y);
        } else {
            headingCircle.setTranslationX(0);
            headingCircle.setTranslationY(0);
        }
        // The marker is rotated by the heading in both modes. Only the offset depends on the mode.
        headingCircle.setRotation(val);
        
        // Headings within 1° of a quarter turn get a named label: north, east, south and west in
        // north mode, or leash, left, lead and right in course mode. For example, 89 gets the east
        // label, while 88 shows as plain 88.
        switch (val) {
            default:
                headingText.setText(getString(R.string.heading_fmt, String.valueOf(val)));
                break;

            case 0:
            case 1:
            case 359:
            case 360:
                headingText.setText(getString(R.string.heading_fmt_special, getString(VisionPlusActivity.settings.followHeadingMode == 1 ? R.string.leash : R.string.north)));
                break;

            case 89:
            case 90:
            case 91:
                headingText.setText(getString(R.string.heading_fmt_special, getString(VisionPlusActivity.settings.followHeadingMode == 1 ? R.string.left : R.string.east)));
                break;

            case 179:
            case 180:
            case 181:
                headingText.setText(getString(R.string.heading_fmt_special, getString(VisionPlusActivity.settings.followHeadingMode == 1 ? R.string.lead : R.string.south)));
                break;

            case 269:
            case 270:
            case 271:
                headingText.setText(getString(R.string.heading_fmt_special, getString(VisionPlusActivity.settings.followHeadingMode == 1 ? R.string.right : R.string.west)));
                break;
        }

        notifyChanged();
    }
    
    /**
     * Keeps the stored heading and redraws it for the new mode through normalizeAngle and
     * setHeading. setHeading also calls notifyChanged, so this method has no separate report. The
     * overlay background is swapped last.
     */
    private void setHeadingMode(boolean courseMode) {
        VisionPlusActivity.settings.setFollowHeadingMode(courseMode ? 1 : 0);
        headingModeText.setText(getString(R.string.follow_headingmodev2_fmt, getString(courseMode ? R.string.headingmodev2_course : R.string.headingmodev2_north)));
        setHeading((int)normalizeAngle((int)VisionPlusActivity.settings.followHeading));
        headingCircleOverlay.setBackgroundResource(courseMode ? R.drawable.heading_course_bg : R.drawable.heading_bg);
    }
    
    /**
     * Horizontal movement and RC stick toggles only store the flag and report it.
     */
    private void setHMovements(boolean enabled) {
        VisionPlusActivity.settings.setFollowEnableHorizontal(enabled);
        notifyChanged();
    }

    private void setRcSticks(boolean enabled) {
        VisionPlusActivity.settings.setFollowRcSticks(enabled);
        notifyChanged();
    }

    /**
     * The single point that reports changes to the host. It is skipped while loadSettings runs, or
     * when the fragment is not attached to its activity.
     */
    private void notifyChanged() {
        if (!suppressUpdates && isAdded() && getActivity() != null)
            ((VisionPlusActivity)getActivity()).onFollowSettingsChanged();
    }

    /**
     * Only inflates the layout and caches views. Values and listeners wait for onStart, when the
     * host activity is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.follow_dlg, container, false);
        bindViews(view);
        return view;
    }

    /**
     * Clicks on the root layout also arrive here and are ignored, because only the close icon
     * leads to dismiss.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.dlg_follow_titlebar_close_img)
            return;
        dismiss();
    }

    /**
     * Always returns false, so touches are never consumed here.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Runs each time the dialog starts. It reloads every control from the settings, with the
     * mission state choosing the Start/Stop label.
     */
    @Override
    public void onStart() {
        super.onStart();

        boolean running = false;
        
        if (isAdded() && getActivity() != null) {
            running = ((VisionPlusActivity) getActivity()).followMission.isRunning();
        }
        
        loadSettings(running);
        bindListeners();
    }
    
    /**
     * The listener is called first, while the fragment is still attached. dismissAllowingStateLoss
     * does not throw after the host's state is saved. popBackStack can still throw
     * IllegalStateException at that point, and that exception is ignored.
     */
    @Override
    public void dismiss() {
        if (dismissListener != null)
            dismissListener.onDismissed(this);

        super.dismissAllowingStateLoss();

        try {
            if (getFragmentManager() != null) getFragmentManager().popBackStack();
        } catch (IllegalStateException ignored) {}
    }

    /**
     * Implemented by whoever calls setDismissListener. It receives this dialog when dismiss runs.
     */
    public interface DismissListener {void onDismissed(DialogFragment fragment);}
}

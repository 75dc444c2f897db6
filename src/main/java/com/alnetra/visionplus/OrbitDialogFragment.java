/*
 * Edits orbit settings held in the shared VisionPlusActivity.settings object through seek bars,
 * plus/minus buttons, spinners and a switch. Each setter clamps its input, stores it in settings
 * and then mirrors it into the matching bar and label, so the controls follow the stored values.
 * onCreateView only binds views; onStart loads every control from settings and then attaches the
 * listeners. A radius change refreshes maxAngularVelocity, first from a local estimate and on some
 * models from an SDK query on a worker thread, whose callback posts updateSpeedDisplay back to the
 * UI thread to rescale and re-clamp the speed. dismiss notifies the optional listener, removes the
 * dialog and pops the back stack.
 */
package com.alnetra.visionplus;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alnetra.visionplus.util.RepeatTouchListener;
import com.mibelio.litchifordji.R;

import dji.sdk.mission.hotpoint.HotpointMissionOperator;

import java.util.Locale;

/**
 * Dialog for orbit settings: radius, altitude, subject height, angular speed, directions, gimbal
 * mode and tuning values, each written straight into VisionPlusActivity.settings as it
 * changes.
 */
public class OrbitDialogFragment extends DialogFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Notified by dismiss before the dialog is removed, with this fragment as the argument.
     */
    public interface OrbitDismissListener {
        void onDismissed(DialogFragment frag);
    }

    // Highest orbit angular speed in deg/s for the current radius
    double maxAngularVelocity;

    private LinearLayout dialogLayout;
    private Button playStopButton;
    private SeekBar radiusBar, altitudeBar, gimbalAltBar, speedBar;
    private Spinner interestDirSpinner, navModeSpinner, surroundDirSpinner;
    private TextView radiusText, altitudeText, gimbalAltText, speedText;
    private ImageView closeImage;
    private ScrollView scrollView;
    private ImageView altMinus, altPlus, radMinus, radPlus, spdMinus, spdPlus, gimbalAltMinus, gimbalAltPlus;
    private RelativeLayout gimbalCtrlLayout;
    private Switch gimbalCtrlSwitch;
    private TextView gimbalCtrlText;
    private LinearLayout gimbalAltLayout;

    /**
     * Shown only in debug builds (see initValues); the two labels are rewritten by updateDebugText
     * after every tuning change.
     */
    private LinearLayout debugLayout;
    private TextView debugText;
    private TextView debugText2;

    /**
     * Tuning bars hold the value times 100, truncated: a stored 0.357 shows as progress 35, and
     * progress 35 is read back as 0.35.
     */
    private SeekBar velFfSeekBar;
    private SeekBar accelFfSeekBar;
    private SeekBar velKpSeekBar;
    private SeekBar velKiSeekBar;
    private SeekBar velKdSeekBar;
    private SeekBar filterInputSeekBar;
    private SeekBar filterDerivSeekBar;
    private SeekBar filterAccelSeekBar;

    /**
     * Optional; when null, dismiss skips the notification.
     */
    private OrbitDismissListener dismissListener;

    public void setDismissListener(final OrbitDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Only the close image acts; dialogLayout is also wired to this handler, but its id matches no
     * case, so clicks on it do nothing.
     */
    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.dlg_poi_titlebar_close_img:
                dismiss();
                break;
        }
    }

    /**
     * Stores the mode and enables the subject-height bar only in auto mode; the label is the
     * format string filled with the auto or manual word.
     */
    private void setGimbalControl(final boolean isAuto) {
        VisionPlusActivity.settings.setPoiGimbalCtrl(isAuto);
        gimbalAltBar.setEnabled(isAuto);
        gimbalCtrlText.setText(getString(R.string.follow_autogimbal_fmt, getString(isAuto ? R.string.auto : R.string.manual)));
    }

    /**
     * Clamps to 5..500 m, so 3 becomes 5 and 620 becomes 500, then sets the bar progress equal to
     * the stored radius in metres, since the radius bar has no offset.
     */
    private void setRadius(final float requestedRadius) {
        float radius = Math.min(500, Math.max(5, requestedRadius));
        VisionPlusActivity.settings.setPoiRadius(radius);
        // Progress is read back from settings rather than from the local clamp, so the bar shows
        // what was stored.
        radiusBar.setProgress((int) VisionPlusActivity.settings.poiRadius);
        radiusText.setText(getString(R.string.radius_fmt, VisionTools.formatDistanceRounded(radius)));

        ((VisionPlusActivity) getActivity()).onOrbitRadiusChanged(VisionPlusActivity.settings.poiRadius);

        // Local estimate, refined below by the SDK where available
        maxAngularVelocity = VisionTools.maxOrbitAngularVelocity(VisionPlusActivity.settings.poiRadius);
        Log.d("OrbitDialogFrag", String.format("_maxAngularVelocity estimate: %.2f deg/s", maxAngularVelocity));

        // Either branch ends in postSpeedUpdate: the query path reaches it through
        // OrbitVelocityCallback or through the NullPointerException handler in
        // queryMaxAngularVelocity, and the other path calls it directly with the local estimate.
        if (Litchi.isNotMiniOrAir2SModel()) {
            new Thread(() -> queryMaxAngularVelocity(radius)).start();
        } else {
            postSpeedUpdate();
        }
    }

    /**
     * Public entry that applies both values through the same clamping setters; radius goes first,
     * which also starts the max-velocity refresh.
     */
    public void setRadiusAndAltitude(final float radius, final float altitude) {
        setRadius(radius);
        setAltitude(altitude);
    }

    /**
     * Clamps to 0..maxAngularVelocity, so the speed must be reapplied whenever that maximum
     * changes, which updateSpeedDisplay does. The bar works in tenths of a degree per second: 2.37
     * deg/s is stored as is but shows as progress 23.
     */
    private void setSpeed(final double speed) {
        final double spd = Math.min(maxAngularVelocity, Math.max(speed, 0.0));
        VisionPlusActivity.settings.setPoiSpeed((float) spd);
        speedBar.setProgress((int) (VisionPlusActivity.settings.poiSpeed * 10.0F));

        String timeLabel = null;
        String lspeedMS = null;

        // Zero speed has no revolution time or linear speed; this branch also keeps 360 / spd from
        // dividing by zero.
        if (spd == 0) {
            timeLabel = getString(R.string.notapplicable);
        } else {
            // Time for one full revolution
            final int revTime = (int) (360 / spd);
            // The helper's result is read with index 1 as minutes and index 0 as seconds. Example:
            // spd 3 gives revTime (int)(360 / 3) = 120.
            final int[] minSec = VisionTools.secondsToMinutesAndSeconds(revTime);
            final int min = minSec[1];
            final int sec = minSec[0];

            // Whole minutes print as "4min/rev", under a minute as "51s/rev", and both parts
            // together as "1min:12s/rev".
            timeLabel = min <= 0 ? String.format(Locale.US, "%ds/rev", sec) : sec <= 0 ? String.format(Locale.US,
                    "%dmin/rev", min) : String.format(Locale.US, "%1$dmin:%2$ds/rev", min, sec);

            // Linear speed along the circle
            final double lspeedMPS = Math.toRadians(spd) * VisionPlusActivity.settings.poiRadius;
            // Degrees per second in radians times the radius gives metres per second: 10 deg/s at
            // 30 m is 0.1745 × 30 ≈ 5.24 m/s before formatting.
            lspeedMS = VisionTools.formatSpeedPrecise(lspeedMPS);
        }

        // lspeedMS is null only when spd is 0, so the linear speed and its leading space are
        // appended only for a moving orbit.
        speedText.setText(getString(R.string.speed_degpersec_float_fmt, spd, String.format("%s%s",
                timeLabel, (lspeedMS == null ? "" : String.format(" %s", lspeedMS)))));
    }

    /**
     * Altitude bar progress is offset by 5: progress 0 means 5 m and the maximum 495 means 500 m.
     */
    private void setAltitudeProgress(final int progress) {
        setAltitude(progress + 5);
    }

    /**
     * Clamps to 5..500 and writes the clamped value back to the bar, so a plus/minus step past
     * either end snaps to the limit; progress -1 arrives as 4 and is stored as 5 at progress 0.
     */
    private void setAltitude(final float altitude) {
        float alt = Math.min(Math.max(altitude, 5), 500);
        VisionPlusActivity.settings.setPoiAlt(alt);
        altitudeBar.setProgress((int) (alt - 5));
        altitudeText.setText(getString(R.string.altitude_fmt, VisionTools.formatDistanceRounded(alt)));
    }

    /**
     * Inverse of setSubjectHeightProgress: both use the same 200 offset, so whole-metre heights
     * round-trip exactly.
     */
    private float heightToProgress(final float height) {
        // Map height (-200 to 500) to progress (0 to 700)
        return height + Math.abs(Math.round(-200.0F));
    }

    /**
     * Bar progress minus 200 is the height: progress 250 means 50 m and progress 0 means -200 m.
     */
    private void setSubjectHeightProgress(final int progress) {
        setAltitudeProgressFromHeight(progress - Math.abs(Math.round(-200.0F)));
    }

    /**
     * Public so callers outside the dialog can set the subject height. Clamps to -200..500, stores
     * the clamped value, then truncates it into the bar: 520 becomes 500 at progress 700, and 12.7
     * is stored as 12.7 but shows progress 212.
     */
    public void setAltitudeProgressFromHeight(final float height) {
        final float hgt = Math.min(Math.max(height, Math.round(-200.0F)), Math
                .round(500.0F));

        VisionPlusActivity.settings.setPoiSubjAltitude(hgt);

        int alt = (int) heightToProgress(hgt);
        gimbalAltBar.setProgress(alt);
        gimbalAltText.setText(getString(R.string.subjheight_fmt, VisionTools.formatDistanceRounded(hgt)));
    }

    /**
     * Stores the spinner position itself; initValues feeds the stored value back to setSelection,
     * so each stored number means an entry's position in its string array, and reordering the
     * array changes what saved values select.
     */
    private void setNavMode(final int which) {
        VisionPlusActivity.settings.setPoiNavMode(which);
    }

    /**
     * Same position-based storage as setNavMode, for the interest-direction array.
     */
    private void setInterestDirection(final int which) {
        VisionPlusActivity.settings.setPoiIntDir(which);
    }

    /**
     * Position in the surround-direction array, stored as is.
     */
    private void setSurroundDirection(final int which) {
        VisionPlusActivity.settings.setPoiSurrDir(which);
    }

    /**
     * Each tuning setter moves its bar first, stores the full-precision value, then rebuilds both
     * debug labels; the seven setters below follow the same order.
     */
    private void setVelKp(final double value) {
        velKpSeekBar.setProgress((int) (value * 100));
        VisionPlusActivity.settings.setDebugVelKp(value);
        updateDebugText();
    }

    private void setVelKi(final double value) {
        velKiSeekBar.setProgress((int) (value * 100));
        VisionPlusActivity.settings.setDebugVelKi(value);
        updateDebugText();
    }

    private void setVelKd(final double value) {
        velKdSeekBar.setProgress((int) (value * 100));
        VisionPlusActivity.settings.setDebugVelKd(value);
        updateDebugText();
    }

    /**
     * Feed-forward values share the hundredths scale: 0.75 shows as progress 75.
     */
    private void setVelFf(final double value) {
        velFfSeekBar.setProgress((int) (value * 100));
        VisionPlusActivity.settings.setDebugVelFf(value);
        updateDebugText();
    }

    private void setAccelFf(final double value) {
        accelFfSeekBar.setProgress((int) (value * 100));
        VisionPlusActivity.settings.setDebugAccelFf(value);
        updateDebugText();
    }

    /**
     * Cutoff setters use the same scale as the gains; initValues applies the three cutoffs before
     * the gains, and each call rewrites both labels.
     */
    private void setFilterDeriv(final double value) {
        filterDerivSeekBar.setProgress((int) (value * 100));
        VisionPlusActivity.settings.setDebugCutoffFreqDeriv(value);
        updateDebugText();
    }

    private void setFilterAccel(final double value) {
        filterAccelSeekBar.setProgress((int) (value * 100));
        VisionPlusActivity.settings.setDebugCutoffFreqAccel(value);
        updateDebugText();
    }

    private void setFilterInput(final double value) {
        filterInputSeekBar.setProgress((int) (value * 100));
        VisionPlusActivity.settings.setDebugCutoffFreqInput(value);
        updateDebugText();
    }

    /**
     * Public because OrbitVelocityCallback calls it from whatever thread the SDK callback runs on,
     * and queryMaxAngularVelocity calls it from a worker thread; views are only touched inside
     * runOnUiThread. With no activity attached, the update is dropped.
     */
    public void postSpeedUpdate() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(this::updateSpeedDisplay);
    }

    /**
     * Rechecks the activity because it can detach between posting and running. Rescales the bar to
     * tenths of the new maximum, so 3.7 deg/s gives max 37, then reapplies the stored speed so it
     * is clamped: a stored 4.2 under a new maximum of 3.7 is stored as 3.7.
     */
    private void updateSpeedDisplay() {
        if (getActivity() != null) {
            speedBar.setMax((int) (maxAngularVelocity * 10));
            setSpeed(VisionPlusActivity.settings.poiSpeed);
        }
    }

    /**
     * Returns false, so a view using this listener keeps its normal touch handling.
     */
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return false;
    }

    /**
     * Only inflates and binds; values and listeners are applied in onStart.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.orbit_dlg, container, false);
        bindViews(v);
        return v;
    }

    @Override
    public void onStart() {
        // initValues runs on every start, so the controls reload from the settings each time
        // the dialog is shown.
        super.onStart();
        // Values load before listeners attach, so on the first start the programmatic switch and
        // spinner changes reach no handler; the seek-bar handlers ignore programmatic progress
        // through their fromUser checks.
        initValues();
        bindListeners();
    }

    /**
     * Each bar's max is set before its setter runs, because a SeekBar clamps progress to its
     * current max and would cut values above the default of 100.
     */
    public void initValues() {
        gimbalCtrlSwitch.setChecked(VisionPlusActivity.settings.poiGimbalCtrl);
        setGimbalControl(VisionPlusActivity.settings.poiGimbalCtrl);

        altitudeBar.setMax(500 - 5);
        setAltitude(VisionPlusActivity.settings.poiAlt);

        // hgtRange is 200 and maxHgt evaluates to 500, so the subject-height bar spans 700 steps,
        // matching heightToProgress.
        int hgtRange = Math.round(Math.abs(-200));
        int maxHgt = Math.max(500, Math.min(500, Math.round(500.0F)));

        gimbalAltBar.setMax(hgtRange + maxHgt);

        setAltitudeProgressFromHeight(VisionPlusActivity.settings.poiSubjAltitude);

        // Radius progress equals metres; values 0..4 are reachable on the bar, but setRadius
        // stores them as 5 and moves the bar back.
        radiusBar.setMax(500 - 0);
        // Also refreshes the maximum angular velocity for the radius
        setRadius(VisionPlusActivity.settings.poiRadius);

        // Each spinner lists a string array and starts at the stored position; passing false
        // selects without animation.
        final ArrayAdapter<CharSequence> interestdirection_arr_adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.poi_interestdirection_array, R.layout.custom_spinner_item);
        interestdirection_arr_adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        interestDirSpinner.setAdapter(interestdirection_arr_adapter);
        interestDirSpinner.setSelection(VisionPlusActivity.settings.poiIntDir, false);

        final ArrayAdapter<CharSequence> navigationMode_arr_adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.poi_navigationmode_array, R.layout.custom_spinner_item);
        navigationMode_arr_adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        navModeSpinner.setAdapter(navigationMode_arr_adapter);
        navModeSpinner.setSelection(VisionPlusActivity.settings.poiNavMode, false);

        final ArrayAdapter<CharSequence> surroundDirection_arr_adapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.poi_surrounddirection_array, R.layout.custom_spinner_item);
        surroundDirection_arr_adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        surroundDirSpinner.setAdapter(surroundDirection_arr_adapter);
        surroundDirSpinner.setSelection(VisionPlusActivity.settings.poiSurrDir, false);

        // Tuning values are loaded into the bars even when the panel is hidden, and each setter
        // call below rewrites both debug labels.
        debugLayout.setVisibility(VisionTools.isDebugBuild() ? View.VISIBLE : View.GONE);
        setFilterInput(VisionPlusActivity.settings.debugCutoffFreqInput);
        setFilterDeriv(VisionPlusActivity.settings.debugCutoffFreqDeriv);
        setFilterAccel(VisionPlusActivity.settings.debugCutoffFreqAccel);

        setVelKp(VisionPlusActivity.settings.debugVelKp);
        setVelKi(VisionPlusActivity.settings.debugVelKi);
        setVelKd(VisionPlusActivity.settings.debugVelKd);

        setVelFf(VisionPlusActivity.settings.debugVelFf);
        setAccelFf(VisionPlusActivity.settings.debugAccelFf);
    }

    /**
     * Resolves the controls from the inflated layout; initValues and bindListeners use the fields
     * they need without null checks, so those ids must exist in orbit_dlg.
     */
    private void bindViews(final View v) {
        dialogLayout = (LinearLayout) v.findViewById(R.id.dlg_poi_ly);
        playStopButton = (Button) v.findViewById(R.id.poi_playstop_btn);
        radiusBar = (SeekBar) v.findViewById(R.id.poi_radius_sb);
        altitudeBar = (SeekBar) v.findViewById(R.id.poi_altitude_sb);
        gimbalAltBar = (SeekBar) v.findViewById(R.id.poi_gimbalalt_sb);

        speedBar = (SeekBar) v.findViewById(R.id.poi_speed_sb);
        interestDirSpinner = (Spinner) v.findViewById(R.id.poi_intdir_sp);
        navModeSpinner = (Spinner) v.findViewById(R.id.poi_navmode_sp);
        surroundDirSpinner = (Spinner) v.findViewById(R.id.poi_surrdir_sp);
        radiusText = (TextView) v.findViewById(R.id.poi_radius_tv);
        altitudeText = (TextView) v.findViewById(R.id.poi_altitude_tv);
        gimbalAltText = (TextView) v.findViewById(R.id.poi_gimbalalt_tv);
        speedText = (TextView) v.findViewById(R.id.poi_speed_tv);
        closeImage = (ImageView) v.findViewById(R.id.dlg_poi_titlebar_close_img);
        scrollView = (ScrollView) v.findViewById(R.id.poi_scrollview);

        altMinus = (ImageView) v.findViewById(R.id.poi_alt_minus);
        altPlus = (ImageView) v.findViewById(R.id.poi_alt_plus);
        radMinus = (ImageView) v.findViewById(R.id.poi_rad_minus);
        radPlus = (ImageView) v.findViewById(R.id.poi_rad_plus);
        spdMinus = (ImageView) v.findViewById(R.id.poi_spd_minus);
        spdPlus = (ImageView) v.findViewById(R.id.poi_spd_plus);

        gimbalCtrlLayout = v.findViewById(R.id.poi_gimbalctrl_ly);
        gimbalCtrlSwitch = v.findViewById(R.id.poi_gimbalctrl_sw);
        gimbalCtrlText = v.findViewById(R.id.poi_gimbalctrl_tv);
        gimbalAltLayout = v.findViewById(R.id.poi_gimbalalt_ly);
        gimbalAltMinus = v.findViewById(R.id.poi_gimbalalt_minus);
        gimbalAltPlus = v.findViewById(R.id.poi_gimbalalt_plus);

        debugLayout = v.findViewById(R.id.poi_debug_ly);
        debugText = v.findViewById(R.id.poi_debug_tv);
        debugText2 = v.findViewById(R.id.poi_debug_tv2);

        velFfSeekBar = v.findViewById(R.id.poi_debug_vel_ff);
        accelFfSeekBar = v.findViewById(R.id.poi_debug_accel_ff);

        velKpSeekBar = v.findViewById(R.id.poi_debug_vel_kp_sb);
        velKiSeekBar = v.findViewById(R.id.poi_debug_vel_ki_sb);
        velKdSeekBar = v.findViewById(R.id.poi_debug_vel_kd_sb);
        filterInputSeekBar = v.findViewById(R.id.poi_debug_filter_input_sb);
        filterDerivSeekBar = v.findViewById(R.id.poi_debug_filter_deriv_sb);
        filterAccelSeekBar = v.findViewById(R.id.poi_debug_filter_accel_sb);
    }

    /**
     * Gives each numeric control the same three paths: a seek-bar drag applies the progress when
     * fromUser and again on release, a tap on minus or plus moves one progress step, and holding
     * either repeats the step through RepeatTouchListener. Each step is computed from the bar's
     * current progress, so repeats build on the last clamped value.
     */
    private void bindListeners() {
        dialogLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        altitudeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setAltitudeProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setAltitudeProgress(seekBar.getProgress());
            }
        });

        // One step is 1 m; at 5 m the request of 4 clamps back to 5.
        altMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAltitudeProgress(altitudeBar.getProgress() - 1);
            }
        });

        altMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                // A repeat can fire after the dialog is gone, and getActivity() is used right
                // after this check, so a detached fragment stops here. The step itself runs on the
                // UI thread because it touches views.
                if (!OrbitDialogFragment.this.isAdded()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setAltitudeProgress(altitudeBar.getProgress() - 1);
                    }
                });
            }
        }));

        altPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (!OrbitDialogFragment.this.isAdded()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setAltitudeProgress(altitudeBar.getProgress() + 1);
                    }
                });
            }
        }));

        altPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setAltitudeProgress(altitudeBar.getProgress() + 1);
            }
        });

        // Subject height moves in 1 m steps; progress minus 200 is the height in metres.
        gimbalAltBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setSubjectHeightProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setSubjectHeightProgress(seekBar.getProgress());
            }
        });

        // At progress 0 the minus step asks for -201 m, which clamps to -200.
        gimbalAltMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSubjectHeightProgress(gimbalAltBar.getProgress() - 1);
            }
        });

        gimbalAltMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (!OrbitDialogFragment.this.isAdded()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSubjectHeightProgress(gimbalAltBar.getProgress() - 1);
                    }
                });
            }
        }));

        gimbalAltPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (!OrbitDialogFragment.this.isAdded()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSubjectHeightProgress(gimbalAltBar.getProgress() + 1);
                    }
                });
            }
        }));

        gimbalAltPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSubjectHeightProgress(gimbalAltBar.getProgress() + 1);
            }
        });

        radiusBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser guard stops a loop: setRadius calls
                // radiusBar.setProgress, which fires this listener again with fromUser false.
                if (fromUser) {
                    setRadius(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing reapplies the radius, which repeats the activity notification and, on
                // models where the SDK is queried, starts another worker thread.
                setRadius(seekBar.getProgress());
            }
        });

        radMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The radius bar has no offset, so one step is 1 m; below 5 m the request clamps
                // back to 5.
                setRadius(radiusBar.getProgress() - 1);
            }
        });

        radMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (!OrbitDialogFragment.this.isAdded()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRadius(radiusBar.getProgress() - 1);
                    }
                });
            }
        }));

        radPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (!OrbitDialogFragment.this.isAdded()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRadius(radiusBar.getProgress() + 1);
                    }
                });
            }
        }));

        radPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRadius(radiusBar.getProgress() + 1);
            }
        });

        // Speed bar steps are tenths: progress 23 is applied as 2.3 deg/s.
        speedBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setSpeed((double) progress / 10);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setSpeed((double) seekBar.getProgress() / 10);
            }
        });

        spdMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (!OrbitDialogFragment.this.isAdded()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Steps from the truncated progress, not from the stored speed: a stored
                        // 2.37 shows 23, so minus applies 2.2; at 0 the request of -0.1 clamps to
                        // 0.
                        setSpeed((double) (speedBar.getProgress() - 1) / 10);
                    }
                });
            }
        }));

        spdMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed((double) (speedBar.getProgress() - 1) / 10);
            }
        });

        spdPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (!OrbitDialogFragment.this.isAdded()) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Above the maximum the step clamps: with max 3.7 and progress 37, the
                        // request of 3.8 is stored as 3.7.
                        setSpeed((double) (speedBar.getProgress() + 1) / 10);
                    }
                });
            }
        }));

        spdPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeed((double) (speedBar.getProgress() + 1) / 10);
            }
        });

        // Spinners store the selected position directly; clearing the selection leaves the setting
        // unchanged.
        interestDirSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                setInterestDirection(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        navModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                setNavMode(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        surroundDirSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                setSurroundDirection(position);
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Do nothing.
            }
        });

        // Start and stop are handled by the host; the cast, as in setRadius, requires the host
        // activity to be a VisionPlusActivity.
        playStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VisionPlusActivity) getActivity()).togglePoiMission();
            }
        });

        // Stores the mode and enables or disables the subject-height bar along with it.
        gimbalCtrlSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setGimbalControl(isChecked);
            }
        });

        // Tuning bars are read in hundredths: progress 150 is applied as 1.50.
        velKpSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setVelKp((double) progress / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setVelKp((double) seekBar.getProgress() / 100);
            }
        });

        velKiSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setVelKi((double) progress / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setVelKi((double) seekBar.getProgress() / 100);
            }
        });

        velKdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setVelKd((double) progress / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setVelKd((double) seekBar.getProgress() / 100);
            }
        });

        // Cutoff bars use the same hundredths scale as the gains.
        filterInputSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setFilterInput((double) progress / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setFilterInput((double) seekBar.getProgress() / 100);
            }
        });

        filterDerivSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setFilterDeriv((double) progress / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setFilterDeriv((double) seekBar.getProgress() / 100);
            }
        });

        filterAccelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setFilterAccel((double) progress / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setFilterAccel((double) seekBar.getProgress() / 100);
            }
        });

        // Feed-forward bars are read the same way: progress 75 is 0.75.
        velFfSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setVelFf((double) progress / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setVelFf((double) seekBar.getProgress() / 100);
            }
        });

        accelFfSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    setAccelFf((double) progress / 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setAccelFf((double) seekBar.getProgress() / 100);
            }
        });
    }

    /** Back closes the panel as its own close control does. */
    @Override
    public void onCancel(DialogInterface dialog) {
        // Goes through the overridden dismiss, so the back key also notifies the listener and pops
        // the back stack.
        dismiss();
    }

    /**
     * The listener runs first, while the fragment is still attached. dismissAllowingStateLoss lets
     * the dialog close even after the activity has saved its state; popBackStack can throw
     * IllegalStateException in that case, and catching it lets closing complete.
     */
    @Override
    public void dismiss() {
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }

        super.dismissAllowingStateLoss();

        try {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        } catch (IllegalStateException e) {
            // Ignored.
        }
    }

    /**
     * Asks the SDK for the maximum angular velocity at the given radius.
     */
    private void queryMaxAngularVelocity(float radius) {
        // Runs on the worker thread started by setRadius. The result arrives in
        // OrbitVelocityCallback, which stores it in maxAngularVelocity and posts the display
        // update; if the call throws NullPointerException, the display is refreshed with the local
        // estimate instead.
        try {
            HotpointMissionOperator.getMaxAngularVelocityForRadius(radius,
                    new OrbitVelocityCallback(this));
        } catch (NullPointerException exc) {
            postSpeedUpdate();
        }
    }

    /**
     * Locale.US keeps the decimal point a '.', and every value shows two decimals, so a stored
     * 0.357 reads 0.36 here while its bar shows 35.
     */
    private void updateDebugText() {
        debugText.setText(String.format(Locale.US,
                "KP: %.2f KI: %.2f KD: %.2f IF: %.2f DF: %.2f AF: %.2f",
                VisionPlusActivity.settings.debugVelKp,
                VisionPlusActivity.settings.debugVelKi,
                VisionPlusActivity.settings.debugVelKd,
                VisionPlusActivity.settings.debugCutoffFreqInput,
                VisionPlusActivity.settings.debugCutoffFreqDeriv,
                VisionPlusActivity.settings.debugCutoffFreqAccel));

        debugText2.setText(String.format(Locale.US,
                "VelFF: %.2f AccelFF: %.2f",
                VisionPlusActivity.settings.debugVelFf,
                VisionPlusActivity.settings.debugAccelFf));
    }
}

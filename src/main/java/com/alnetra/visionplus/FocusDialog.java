/*
 * A dialog fragment that edits focus-mode settings (subject height, maximum joystick speed,
 * aircraft yaw mode, subject choice and course lock) and offers start/stop and a connection
 * toggle. onCreateView inflates the layout and caches every view. onStart then copies the stored
 * values from VisionPlusActivity.settings into the controls before attaching listeners, so those
 * initial values are set while no listeners are attached. Each control writes back through a
 * method that clamps the value, updates the shared static settings and refreshes its label.
 * Connection and run state are read from the host activity, which is cast to VisionPlusActivity
 * everywhere, so the dialog must be shown from that activity.
 */
package com.alnetra.visionplus;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alnetra.visionplus.util.RepeatTouchListener;
import com.mibelio.litchifordji.R;

/**
 * Focus 模式设置对话框。
 * 布局全部由 XML 驱动，所有按钮/滑块/开关均通过 findViewById 获取。
 */
public class FocusDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {

    /**
     * Callback invoked from dismiss() while the fragment is still attached, before it is removed.
     */
    public interface DismissListener {
        void onDismissed(DialogFragment dialog);
    }

    /**
     * Null until setDismissListener is called; dismiss() skips the callback in that case.
     */
    private DismissListener dismissListener;

    // ── 视图引用 ──────────────────────────────────────────
    private LinearLayout rootLayout;
    private ImageView closeButton;
    private ImageView connectIcon;
    private TextView connectText;
    private TextView latencyText;

    private Button playStopButton;
    private SeekBar altitudeSeekBar;
    private TextView altitudeText;
    private ImageView altitudeMinusButton;
    private ImageView altitudePlusButton;

    /**
     * Container of the speed controls, shown only in auto yaw mode (see applyYawMode).
     */
    private LinearLayout maxSpeedLayout;
    private SeekBar speedSeekBar;
    private TextView speedText;
    private ImageView speedMinusButton;
    private ImageView speedPlusButton;

    private RelativeLayout aircraftYawLayout;
    private Switch aircraftYawSwitch;
    private TextView aircraftYawText;

    private Spinner subjectSpinner;
    /**
     * Container of the course lock spinner, shown or hidden together with maxSpeedLayout.
     */
    private LinearLayout courseLockLayout;
    private Spinner courseLockSpinner;

    // ══════════════════════════════════════════════════════
    // 生命周期
    // ══════════════════════════════════════════════════════

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment attaches the returned view itself.
        View view = inflater.inflate(R.layout.focus_dlg, container, false);
        // The fields must be filled here, because loadSettings and bindListeners in onStart
        // dereference them without null checks.
        bindViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Settings are loaded before listeners exist, so seeding the controls does not echo back
        // through the change handlers. Both calls repeat on every start, creating fresh listener
        // objects each time.
        loadSettings();
        bindListeners();
    }

    @Override
    public void dismiss() {
        // Notify first, while getActivity and the fragment state are still valid.
        if (dismissListener != null) dismissListener.onDismissed(this);
        // Allowing state loss avoids an IllegalStateException when the host state has already been
        // saved.
        super.dismissAllowingStateLoss();
        try {
            // Also pops the back stack entry; popBackStack throws IllegalStateException after
            // state is saved, which is ignored here.
            if (getFragmentManager() != null) getFragmentManager().popBackStack();
        } catch (IllegalStateException ignored) {}
    }

    // ══════════════════════════════════════════════════════
    // 初始化
    // ══════════════════════════════════════════════════════

    /** 绑定所有 XML 中的控件 */
    private void bindViews(View v) {
        // Each cast must match the widget type declared in focus_dlg, otherwise a
        // ClassCastException is thrown when the view is created.
        rootLayout = (LinearLayout) v.findViewById(R.id.dlg_focus_ly);
        closeButton = (ImageView) v.findViewById(R.id.dlg_focus_titlebar_close_img);
        connectIcon = (ImageView) v.findViewById(R.id.dlg_focus_titlebar_connect_img);
        connectText = (TextView) v.findViewById(R.id.dlg_focus_titlebar_connect_tv);
        latencyText = (TextView) v.findViewById(R.id.dlg_focus_titlebar_latency_tv);

        playStopButton = (Button) v.findViewById(R.id.focus_playstop_btn);
        altitudeSeekBar = (SeekBar) v.findViewById(R.id.focus_altitude_sb);
        altitudeText = (TextView) v.findViewById(R.id.focus_altitude_tv);
        altitudeMinusButton = (ImageView) v.findViewById(R.id.focus_alt_minus);
        altitudePlusButton = (ImageView) v.findViewById(R.id.focus_alt_plus);

        maxSpeedLayout = (LinearLayout) v.findViewById(R.id.focus_maxjoystickspeed_ly);
        speedSeekBar = (SeekBar) v.findViewById(R.id.focus_maxjoystickspeed_sb);
        speedText = (TextView) v.findViewById(R.id.focus_maxjoystickspeed_tv);
        speedMinusButton = (ImageView) v.findViewById(R.id.focus_maxjoystickspeed_minus);
        speedPlusButton = (ImageView) v.findViewById(R.id.focus_maxjoystickspeed_plus);

        aircraftYawLayout = (RelativeLayout) v.findViewById(R.id.focus_aircraftyaw_ly);
        aircraftYawSwitch = (Switch) v.findViewById(R.id.focus_aircraftyaw_sw);
        aircraftYawText = (TextView) v.findViewById(R.id.focus_aircraftyaw_tv);

        subjectSpinner = (Spinner) v.findViewById(R.id.focus_subject_sp);
        courseLockLayout = (LinearLayout) v.findViewById(R.id.focus_courselock_ly);
        courseLockSpinner = (Spinner) v.findViewById(R.id.focus_courselock_sp);
    }

    /** 给所有控件绑定监听器 */
    private void bindListeners() {
        // Root clicks reach onClick, which acts only on the close id, so taps on the dialog
        // background do nothing.
        rootLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        connectIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States: 0 not connected, 1 connecting, 2 paired, 3 authenticating, matching the
                // labels in updateConnectionStatus. A tap connects from 0 and disconnects from any
                // of 1–3.
                int connectState = ((VisionPlusActivity) getActivity()).focusConnectionState;
                if (connectState == 0) {
                    // Without an aircraft position a message is shown and no connection is
                    // started.
                    if (((VisionPlusActivity) getActivity()).getAircraftLocation(-1) == null) {
                        ((VisionPlusActivity) getActivity()).showMessage(R.string.gps_not_ready, 0, 1);
                        return;
                    }
                    ((VisionPlusActivity) getActivity()).startFocusConnection();
                    // The connect request is broadcast only after the activity has started the
                    // connection; disconnect follows the same order.
                    Litchi.getEventBus().post(new VisionPlusActivity.ConnectRequest(1));
                    return;
                }
                // Any other state value leaves the tap without effect.
                if (connectState == 1 || connectState == 2 || connectState == 3) {
                    ((VisionPlusActivity) getActivity()).stopFocusConnection();
                    Litchi.getEventBus().post(new VisionPlusActivity.ConnectRequest(0));
                }
            }
        });

        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores changes caused by setProgress inside setMaxJoystickSpeed itself.
                if (fromUser) setMaxJoystickSpeed(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final thumb position is applied once more.
                setMaxJoystickSpeed(seekBar.getProgress());
            }
        });

        speedMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps by one; out-of-range results are clamped, e.g. progress 0 minus 1 gives
                // -1, which setMaxJoystickSpeed stores as 0.
                setMaxJoystickSpeed(speedSeekBar.getProgress() - 1);
            }
        });
        // A single tap steps once through the click listener, while holding steps repeatedly
        // through onRepeat.
        speedMinusButton.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                // Stops once the dialog is detached, when getActivity would return null.
                if (!isAdded()) return;
                // The step is posted to the UI thread because it changes views.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMaxJoystickSpeed(speedSeekBar.getProgress() - 1);
                    }
                });
            }
        }));

        speedPlusButton.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (!isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMaxJoystickSpeed(speedSeekBar.getProgress() + 1);
                    }
                });
            }
        }));
        speedPlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMaxJoystickSpeed(speedSeekBar.getProgress() + 1);
            }
        });

        // Progress is offset from altitude: 0 means -200 and 700 means +500.
        altitudeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) applyAltitudeProgress(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyAltitudeProgress(seekBar.getProgress());
            }
        });

        altitudeMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One progress step equals one unit of altitude.
                applyAltitudeProgress(altitudeSeekBar.getProgress() - 1);
            }
        });
        altitudeMinusButton.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (!isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyAltitudeProgress(altitudeSeekBar.getProgress() - 1);
                    }
                });
            }
        }));

        altitudePlusButton.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (!isAdded()) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        applyAltitudeProgress(altitudeSeekBar.getProgress() + 1);
                    }
                });
            }
        }));
        altitudePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyAltitudeProgress(altitudeSeekBar.getProgress() + 1);
            }
        });

        aircraftYawSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Blocks switching from manual to auto while focus is running if the activity
                // reports that auto yaw cannot be enabled. Resetting the switch fires this
                // listener again with false.
                if (VisionPlusActivity.focusStatus == VisionPlusActivity.FOCUS_STATUS.RUNNING
                        && !VisionPlusActivity.settings.focusAcYaw && isChecked
                        && !((VisionPlusActivity) getActivity()).canEnableFocusAircraftYaw()) {
                    aircraftYawSwitch.setChecked(false);
                    return;
                }
                // The setting is stored before focus is restarted or stopped below.
                applyYawMode(isChecked);
                // While running, turning auto on restarts focus and turning it off stops focus and
                // updates the yaw; when not running only the setting changes.
                if (VisionPlusActivity.focusStatus == VisionPlusActivity.FOCUS_STATUS.RUNNING) {
                    if (isChecked) {
                        ((VisionPlusActivity) getActivity()).startFocus(false);
                    } else {
                        ((VisionPlusActivity) getActivity()).stopFocus();
                        ((VisionPlusActivity) getActivity()).updateFocusYaw(false);
                    }
                }
            }
        });

        courseLockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((VisionPlusActivity) getActivity()).setFocusCourseLock(position);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored first; index 1 also asks the activity to pick a subject, but
                // only while the dialog is attached.
                VisionPlusActivity.settings.setFocusSubject(position);
                if (isAdded() && position == 1) {
                    ((VisionPlusActivity) getActivity()).selectFocusSubject();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        playStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkFocusReady gates both the start and the stop path.
                if (!((VisionPlusActivity) getActivity()).checkFocusReady()) return;
                if (VisionPlusActivity.focusStatus == VisionPlusActivity.FOCUS_STATUS.RUNNING) {
                    ((VisionPlusActivity) getActivity()).stopFocus();
                    // Only the stop path sets the status and refreshes the button label here.
                    VisionPlusActivity.focusStatus = VisionPlusActivity.FOCUS_STATUS.READY;
                    updateStartButton();
                } else {
                    ((VisionPlusActivity) getActivity()).startFocus(true);
                }
            }
        });
    }

    // ══════════════════════════════════════════════════════
    // 状态更新
    // ══════════════════════════════════════════════════════

    public void refreshSubjectSelection() {
        // Re-syncs the spinner with the stored subject index, for example after the activity
        // changes it.
        subjectSpinner.setSelection(VisionPlusActivity.settings.focusSubject, false);
    }

    public void updateConnectionStatus() {
        // Checked twice: here before posting, and inside the Runnable because the dialog may
        // detach before it runs.
        if (!isAdded()) return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) return;
                // Values outside 0–3 change nothing. The latency label is hidden only in state 0,
                // and state 3 keeps whatever animation the icon already has.
                switch (((VisionPlusActivity) getActivity()).focusConnectionState) {
                    case 0: // 未连接
                        connectIcon.clearAnimation();
                        connectText.setVisibility(View.GONE);
                        latencyText.setVisibility(View.GONE);
                        break;
                    case 1: // 连接中
                        connectIcon.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.rotate));
                        connectText.setText(R.string.connecting_ellipsis);
                        connectText.setVisibility(View.VISIBLE);
                        break;
                    case 2: // 已配对
                        connectIcon.clearAnimation();
                        connectText.setText(R.string.paired);
                        connectText.setVisibility(View.VISIBLE);
                        break;
                    case 3: // 认证中
                        connectText.setText(R.string.auth_ellipsis);
                        connectText.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
    }

    public void updateLatency(int latencyMs) {
        // A latency of -1 or a disconnected state hides the label; the visibility checks avoid
        // redundant calls.
        if (latencyMs == -1 || ((VisionPlusActivity) getActivity()).focusConnectionState == 0) {
            if (latencyText.getVisibility() != View.GONE) latencyText.setVisibility(View.GONE);
            return;
        }
        if (latencyText.getVisibility() != View.VISIBLE) latencyText.setVisibility(View.VISIBLE);
        latencyText.setText(getString(R.string.latency_format, latencyMs));
        // 0 or above 700 is red, 301–700 is yellow and 1–300 is white; for example 450 gives
        // yellow.
        if (latencyMs == 0 || latencyMs > 700) {
            latencyText.setTextColor(0xffff0000);
        } else if (latencyMs > 300) {
            latencyText.setTextColor(0xffffff00);
        } else {
            latencyText.setTextColor(0xffffffff);
        }
    }

    public void updateStartButton() {
        playStopButton.setText(VisionPlusActivity.focusStatus == VisionPlusActivity.FOCUS_STATUS.RUNNING
                ? R.string.stop : R.string.btn_dlg_start);
    }

    public void loadSettings() {
        // With maxH 500 and minH -200, Math.max(maxH, Math.min(maxH, maxH)) is just 500, so
        // progressCount is 500 + 200 = 700.
        int maxH = Math.round(500.0f);
        int minH = Math.round(-200.0f);
        int progressCount = Math.max(maxH, Math.min(maxH, maxH)) + Math.abs(minH);
        altitudeSeekBar.setMax(progressCount);
        // setAltitude clamps the stored value and also positions the bar and its label.
        setAltitude(VisionPlusActivity.settings.focusPoiAlt);

        speedSeekBar.setMax(100);
        // The cast drops any fractional part of the stored speed.
        setMaxJoystickSpeed((int) VisionPlusActivity.settings.focusJoySpeed);

        ArrayAdapter<CharSequence> subjectAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.focus_subject_array, R.layout.custom_spinner_item);
        subjectAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        subjectSpinner.setAdapter(subjectAdapter);
        subjectSpinner.setSelection(VisionPlusActivity.settings.focusSubject, false);

        // applyYawMode is called directly because the switch listener is not attached yet, so
        // setChecked alone would not update the label or the visibility.
        aircraftYawSwitch.setChecked(VisionPlusActivity.settings.focusAcYaw);
        applyYawMode(VisionPlusActivity.settings.focusAcYaw);

        ArrayAdapter<CharSequence> lockAdapter = ArrayAdapter.createFromResource(
                getActivity(), R.array.focus_cl_array, R.layout.custom_spinner_item);
        lockAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        courseLockSpinner.setAdapter(lockAdapter);
        // focusCl2 is used as the spinner index.
        courseLockSpinner.setSelection(VisionPlusActivity.settings.focusCl2, false);

        updateStartButton();
    }

    // ══════════════════════════════════════════════════════
    // 数值设置
    // ══════════════════════════════════════════════════════

    private float altitudeToProgress(float alt) {
        // Shifts altitude to a non-negative progress: -200 gives 0, 0 gives 200 and 500 gives 700.
        int minAlt = Math.round(-200.0f);
        return alt + Math.abs(minAlt);
    }

    public void setAltitude(float alt) {
        // Clamps to [-200, 500], e.g. 650 is stored as 500. The value is stored before the view
        // update, so it persists even without views.
        alt = Math.min(Math.max(alt, Math.round(-200.0f)), Math.round(500.0f));
        VisionPlusActivity.settings.setFocusPoiAlt(alt);
        // setAltitude is public and may run before onCreateView; in that case only the setting is
        // stored.
        if (altitudeSeekBar != null) {
            altitudeSeekBar.setProgress((int) altitudeToProgress(alt));
            altitudeText.setText(getString(R.string.subjheight_fmt, VisionTools.formatDistanceRounded(alt)));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dlg_focus_titlebar_close_img) {
            dismiss();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    public void setMaxJoystickSpeed(int speed) {
        // Clamps to 0–100 to match setMax(100), so -1 becomes 0 and 101 becomes 100. Unlike
        // setAltitude, there is no null check, so the views must already be bound.
        int clamped = Math.min(Math.max(0, speed), 100);
        VisionPlusActivity.settings.setFocusJoySpeed(clamped);
        speedSeekBar.setProgress(clamped);
        speedText.setText(getString(R.string.maxjoyspeed_fmt, clamped));
    }

    private void applyYawMode(boolean isAuto) {
        // The mode is stored before the label and layout change.
        VisionPlusActivity.settings.setFocusAcYaw(isAuto);
        aircraftYawText.setText(getString(R.string.focus_aircraftyaw_fmt,
                getString(isAuto ? R.string.auto : R.string.manual)));

        if (isAuto) {
            courseLockLayout.setVisibility(View.VISIBLE);
            maxSpeedLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space, so the rest of the layout does not
            // shift.
            courseLockLayout.setVisibility(View.INVISIBLE);
            maxSpeedLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void applyAltitudeProgress(int progress) {
        // Inverse of altitudeToProgress: progress 250 gives altitude 50.
        int minAlt = Math.round(-200.0f);
        setAltitude(progress - Math.abs(minAlt));
    }

    /**
     * Replaces any earlier listener; passing null disables the callback.
     */
    public void setDismissListener(DismissListener listener) {
        dismissListener = listener;
    }
}

/*
 * Shows the track settings panel and keeps its controls in step with VisionPlusActivity.settings.
 * onCreateView inflates the layout and binds the views. onStart loads the current settings into
 * the controls through initControls, and only then attaches the listeners, so on the first start
 * the loading does not fire them. User input goes through setMaxJoystickSpeed, setOrbitSpeed,
 * updateAircraftYawMode and the activity's course-lock and track calls. The close image, the
 * play/stop button and the back action all go through dismiss, which notifies the optional
 * DismissListener before removing the dialog.
 */
package com.alnetra.visionplus;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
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
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alnetra.visionplus.util.RepeatTouchListener;
import com.mibelio.litchifordji.R;

/**
 * Dialog for the track settings. Every change goes to VisionPlusActivity.settings first, and then the
 * matching view is updated.
 */
public class TrackDialogFragment extends DialogFragment implements View.OnClickListener, View.OnTouchListener
{

    /**
     * All view fields are filled by bindViews and stay null until onCreateView has run.
     */
    private LinearLayout trackLayout;
    private Button playStopButton;
    private LinearLayout maxJoystickSpeedLayout;
    private SeekBar maxJoystickSpeedSeekBar;
    private TextView maxJoystickSpeedText;
    private ImageView maxJoystickSpeedMinus;
    private ImageView maxJoystickSpeedPlus;
    private LinearLayout orbitSpeedLayout;
    private SeekBar orbitSpeedSeekBar;
    private TextView orbitSpeedText;
    private ImageView orbitSpeedMinus;
    private ImageView orbitSpeedPlus;
    private Switch aircraftYawSwitch;
    private TextView aircraftYawText;
    private LinearLayout courseLockLayout;
    private Spinner courseLockSpinner;
    private ImageView closeImage;



    /**
     * dismiss calls this before the dialog is removed.
     */
    public interface DismissListener {
        void onDismissed(DialogFragment dialog);
    }

    private DismissListener dismissListener;


    ///////////////////////////////////////////////////////////////////////
    private void bindViews(View view) {
        // The ids resolve against the track_dlg layout. This must run before initControls and
        // setListeners, because both of them dereference these fields.
        trackLayout = view.findViewById(R.id.dlg_track_ly);
        playStopButton = view.findViewById(R.id.track_playstop_btn);
        maxJoystickSpeedLayout = view.findViewById(R.id.track_maxjoystickspeed_ly);
        maxJoystickSpeedSeekBar = view.findViewById(R.id.track_maxjoystickspeed_sb);
        maxJoystickSpeedText = view.findViewById(R.id.track_maxjoystickspeed_tv);
        maxJoystickSpeedMinus = view.findViewById(R.id.track_maxjoystickspeed_minus);
        maxJoystickSpeedPlus = view.findViewById(R.id.track_maxjoystickspeed_plus);
        orbitSpeedLayout = view.findViewById(R.id.track_orbitspeed_ly);
        orbitSpeedSeekBar = view.findViewById(R.id.track_orbitspeed_sb);
        orbitSpeedText = view.findViewById(R.id.track_orbitspeed_tv);
        orbitSpeedMinus = view.findViewById(R.id.track_orbitspeed_minus);
        orbitSpeedPlus = view.findViewById(R.id.track_orbitspeed_plus);
        aircraftYawSwitch = view.findViewById(R.id.track_aircraftyaw_sw);
        aircraftYawText = view.findViewById(R.id.track_aircraftyaw_tv);
        courseLockLayout = view.findViewById(R.id.track_courselock_ly);
        courseLockSpinner = view.findViewById(R.id.track_courselock_sp);
        closeImage = view.findViewById(R.id.dlg_track_titlebar_close_img);
    }

    ///////////////////////////////////////////////////////////////////////
    private void updateAircraftYawMode(boolean autoYaw) {

        // The setting is saved before the label and visibility change.
        VisionPlusActivity.settings.setTrackAcYaw(autoYaw);

        // The format string gets the localized word for auto or manual.
        aircraftYawText.setText(
                getString(R.string.focus_aircraftyaw_fmt,
                        getString(autoYaw ? R.string.auto : R.string.manual)));

        if (autoYaw) {
            courseLockLayout.setVisibility(View.VISIBLE);
            maxJoystickSpeedLayout.setVisibility(View.VISIBLE);
            orbitSpeedLayout.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE hides the three rows but keeps their space, so the rest of the panel does
            // not shift.
            courseLockLayout.setVisibility(View.INVISIBLE);
            maxJoystickSpeedLayout.setVisibility(View.INVISIBLE);
            orbitSpeedLayout.setVisibility(View.INVISIBLE);
        }

    }

    ///////////////////////////////////////////////////////////////////////
    private void setListeners() {
        // Clicks on the panel body reach onClick, which has no case for it, so they do nothing.
        trackLayout.setOnClickListener(this);
        closeImage.setOnClickListener(this);

        // Progress is used directly as the speed, from 0 to 100. Only drags by the user pass the
        // fromUser check, because setMaxJoystickSpeed calls setProgress itself, and that call
        // reports fromUser false, which avoids a loop.
        maxJoystickSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    setMaxJoystickSpeed(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setMaxJoystickSpeed(seekBar.getProgress());
            }

        });
        // Each tap steps by 1 and setMaxJoystickSpeed clamps the result; e.g. at 0, minus gives
        // -1, which is stored as 0.
        maxJoystickSpeedMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMaxJoystickSpeed(maxJoystickSpeedSeekBar.getProgress() - 1);
            }
        });
        // The repeat callback posts its work to the UI thread. It does nothing once the fragment
        // is detached, since getActivity is null then.
        maxJoystickSpeedMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (TrackDialogFragment.this.isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setMaxJoystickSpeed(maxJoystickSpeedSeekBar.getProgress() - 1);
                        }
                    });
                }
            }
        }));
        maxJoystickSpeedPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (TrackDialogFragment.this.isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setMaxJoystickSpeed(maxJoystickSpeedSeekBar.getProgress() + 1);
                        }
                    });
                }
            }
        }));
        maxJoystickSpeedPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMaxJoystickSpeed(maxJoystickSpeedSeekBar.getProgress() + 1);
            }
        });

        // Progress maps to speed as progress/10 - 15; e.g. 0 gives -15.0, 150 gives 0.0 and 300
        // gives 15.0.
        orbitSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser)
                    setOrbitSpeed((float)progress / 10.0f - 15.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                setOrbitSpeed((float) seekBar.getProgress() / 10.0f - 15.0f);
            }

        });
        orbitSpeedMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subtracting 15.1 instead of 15 lowers the speed by 0.1; e.g. progress 150 gives
                // -0.1.
                setOrbitSpeed((float) orbitSpeedSeekBar.getProgress() / 10.0f - 15.1f);
            }
        });
        orbitSpeedMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (TrackDialogFragment.this.isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setOrbitSpeed((float) orbitSpeedSeekBar.getProgress() / 10.0f - 15.1f);
                        }
                    });
                }
            }
        }));
        // Subtracting 14.9 instead of 15 raises the speed by 0.1; e.g. progress 150 gives 0.1.
        orbitSpeedPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (TrackDialogFragment.this.isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setOrbitSpeed((float) orbitSpeedSeekBar.getProgress() / 10.0f - 14.9f);
                        }
                    });
                }
            }
        }));
        orbitSpeedPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOrbitSpeed((float) orbitSpeedSeekBar.getProgress() / 10.0f - 14.9f);
            }
        });

        aircraftYawSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If auto yaw is off and the switch is turned on while canEnableTrackAircraftYaw()
                // is false, the switch is set back to off. That setChecked(false) re-enters this
                // listener with isChecked false, which takes the else branch.
                if (!VisionPlusActivity.settings.trackAcYaw && isChecked && !((VisionPlusActivity) getActivity()).canEnableTrackAircraftYaw()) {
                    aircraftYawSwitch.setChecked(false);
                    return;
                }
                else {
                    // updateAircraftYawMode stores the new mode before startTrack reads
                    // settings.trackAcYaw below. The activity is then given the stored course-lock
                    // index again.
                    updateAircraftYawMode(isChecked);
                    ((VisionPlusActivity)getActivity()).setTrackCourseLock(VisionPlusActivity.settings.trackJoyRef);

                    // startTrack is called only while the track status is RUNNING.
                    if (VisionPlusActivity.trackStatus == VisionPlusActivity.TRACK_STATUS.RUNNING) {
                        ((VisionPlusActivity) getActivity()).startTrack(VisionPlusActivity.settings.trackAcYaw, null, true);
                    }
                }
            }
        });
        // The spinner position is used as the course-lock index. initControls uses the same index,
        // settings.trackJoyRef, as the selected position, so the item order in focus_cl_array must
        // match those index values.
        courseLockSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ((VisionPlusActivity)getActivity()).setTrackCourseLock(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
        // In this panel the play/stop button only closes the dialog.
        playStopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /** Back closes the panel as its own close control does. */
    @Override
    public void onCancel(DialogInterface dialog)
    {
        // Routing through dismiss makes the back action notify the listener too.
        dismiss();
    }

    /**
     * The listener is notified first. dismissAllowingStateLoss then avoids an exception when the
     * state is already saved, and the back-stack pop removes this entry. An IllegalStateException
     * from popBackStack is ignored.
     */
    @Override
    public void dismiss()
    {
        if (dismissListener != null)
            dismissListener.onDismissed(TrackDialogFragment.this);
        super.dismissAllowingStateLoss();
        try {
            if (getFragmentManager() != null)
                getFragmentManager().popBackStack();
        }
        catch (IllegalStateException ex) {}
    }

    ///////////////////////////////////////////////////////////////////////
    public void setMaxJoystickSpeed(int value) {

        // The value is clamped to 0..100; e.g. 105 becomes 100 and -1 becomes 0.
        value = Math.min(Math.max(0, value), 100);

        VisionPlusActivity.settings.setTrackJoySpeed(value);

        // This fires onProgressChanged with fromUser false, so setMaxJoystickSpeed is not called
        // again.
        maxJoystickSpeedSeekBar.setProgress(value);
        maxJoystickSpeedText.setText(getString(R.string.maxjoyspeed_fmt,
                value));

    }

    public void setDismissListener(DismissListener listener)
    {
        this.dismissListener = listener;
    }

    ///////////////////////////////////////////////////////////////////////
    public void setOrbitSpeed(float value) {
        // The value is clamped to -15.0..15.0 before it is stored, so the seek bar progress
        // computed below stays within 0..300.
        value = Math.min(Math.max(-15.0f, value), 15.0f);

        VisionPlusActivity.settings.setTrackOrbitSpeed(value);

        // Seek bar range 0..300 maps to -15.0..15.0
        orbitSpeedSeekBar.setProgress(((int) ((value + 15.0f) * 10.0f)));
        // The label shows the clamped value, not the value that was requested.
        orbitSpeedText.setText(getString(R.string.track_orbitspeed_fmt, value));

    }

    ///////////////////////////////////////////////////////////////////////
    public void initControls() {
        // setMax must come before setProgress: a SeekBar's default maximum is 100, so an orbit
        // progress above 100 would be cut off if setMax(300) came later.
        maxJoystickSpeedSeekBar.setMax(100);
        setMaxJoystickSpeed((int) VisionPlusActivity.settings.trackJoySpeed);
        orbitSpeedSeekBar.setMax(300);
        setOrbitSpeed(VisionPlusActivity.settings.trackOrbitSpeed);

        // On the first start no listener is attached yet, so this setChecked does not reach
        // onCheckedChanged. updateAircraftYawMode is therefore called directly to set the label
        // and row visibility.
        aircraftYawSwitch.setChecked(VisionPlusActivity.settings.trackAcYaw);
        updateAircraftYawMode(VisionPlusActivity.settings.trackAcYaw);

        // Add spinner adapter
        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(getActivity(),
                        R.array.focus_cl_array,
                        R.layout.custom_spinner_item);
        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        courseLockSpinner.setAdapter(adapter);
        // Passing false selects the stored index without animation.
        courseLockSpinner.setSelection(VisionPlusActivity.settings.trackJoyRef, false);
    }

    ///////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {

        // Only the close image is handled here; any other view id falls through.
        switch (v.getId()) {

            case R.id.dlg_track_titlebar_close_img:
                dismiss();
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // With attachToRoot false, the DialogFragment attaches the returned view itself.
        View v = inflater.inflate(R.layout.track_dlg, container, false);

        bindViews(v);

        return v;
    }

    ///////////////////////////////////////////////////////////////////////
    @Override
    public void onStart() {
        super.onStart();

        // initControls runs before setListeners, so loading the settings on the first start does
        // not trigger the change listeners.
        initControls();
        setListeners();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}

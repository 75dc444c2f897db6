/*
 * Binds the VR overlay's controls to the shared settings object in VisionPlusActivity.
 * onFinishInflate looks up every control and then calls bindClickListeners; that order is required
 * because the handlers dereference the looked-up fields. The depth and gimbal buttons change a
 * value and then call refreshValues to redraw the texts, switches and spinner from the settings.
 * Depth, UI and head-tracking changes also post an event on the shared bus. refreshValues is the
 * path from settings to controls, and it keeps its own spinner selection from being reported as a
 * user choice.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.Settings;
import com.alnetra.visionplus.VisionPlusActivity;
import com.mibelio.litchifordji.R;

/**
 * VR overlay controls. Each one writes straight into VisionPlusActivity.settings and posts an
 * event to announce the change.
 */
public class CardboardOverlaySettingsView extends LinearLayout {
    private ImageView settingsButton;
    private LinearLayout controlsPanel;
    private ImageView depthMinusButton;
    private ImageView depthPlusButton;
    private TextView depthText;
    private Switch enableUiSwitch;
    private Switch headTrackingSwitch;
    private TextView exitTitle;
    private Spinner headTrackingSpinner;
    private ImageView gimbalMinusButton;
    private TextView gimbalSpeedText;
    private ImageView gimbalPlusButton;

    public CardboardOverlaySettingsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    private void bindClickListeners() {
        settingsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                // Toggles between VISIBLE and INVISIBLE rather than GONE, so the panel keeps its
                // space in the layout while hidden.
                controlsPanel.setVisibility((controlsPanel.getVisibility() == VISIBLE) ? INVISIBLE : VISIBLE);
                controlsPanel.requestLayout();
            }
        });
        depthMinusButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                Settings localSettings = VisionPlusActivity.settings;
                // Each press moves the depth offset by 0.005, so 0.016 becomes 0.011. No bound is
                // applied here, and the refreshed text shows three decimals.
                localSettings.setVrDepthOffset(localSettings.vrDepthOffset - 0.005F);
                refreshValues();
                // Posted after the value is stored and the controls are refreshed, so subscribers
                // read the new offset from the settings.
                Litchi.getEventBus().post(new VisionPlusActivity.RefreshCardboardEvent());
            }
        });
        depthPlusButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                Settings localSettings = VisionPlusActivity.settings;
                localSettings.setVrDepthOffset(localSettings.vrDepthOffset + 0.005F);
                refreshValues();
                Litchi.getEventBus().post(new VisionPlusActivity.RefreshCardboardEvent());
            }
        });
        headTrackingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Stores the new state before posting HeadTrackingEvent. Because refreshValues
                // calls setChecked, this handler also runs when a refresh changes the switch
                // state.
                VisionPlusActivity.settings.setVrHeadTracking(isChecked);
                Litchi.getEventBus().post(new VisionPlusActivity.HeadTrackingEvent());
            }
        });
        gimbalMinusButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                Settings localSettings = VisionPlusActivity.settings;
                // Speed steps by 1 and is clamped to 1..4: at 1 the result 0 is raised back to 1,
                // and at 4 the plus button's 5 is capped at 4. These two handlers only update the
                // settings and the text.
                localSettings.setVrGimbalSpeed(Math.max(1.0F, localSettings.vrGimbalSpeed - 1.0F));
                refreshValues();
            }
        });
        gimbalPlusButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view) {
                Settings localSettings = VisionPlusActivity.settings;
                localSettings.setVrGimbalSpeed(Math.min(4.0F, localSettings.vrGimbalSpeed + 1.0F));
                refreshValues();
            }
        });
        enableUiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                VisionPlusActivity.settings.setVrEnableUi(isChecked);
                Litchi.getEventBus().post(new VisionPlusActivity.RefreshCardboardEvent());
            }
        });
        exitTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Litchi.getEventBus().post(new VisionPlusActivity.ExitVrEvent());
            }
        });
        // Spinner entries come from the vr_acheadtracking_modes array, and the selected position
        // is posted unchanged in AcheadTrackingModeEvent.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                R.array.vr_acheadtracking_modes, R.layout.custom_spinner_item);
        adapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);

        headTrackingSpinner.setAdapter(adapter);
        headTrackingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Litchi.getEventBus().post(new VisionPlusActivity.AcheadTrackingModeEvent(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void hideControls() {
        // Uses INVISIBLE, like the settings button toggle, so the panel keeps its layout space.
        controlsPanel.setVisibility(INVISIBLE);
        controlsPanel.requestLayout();
    }

    /**
     * Copies the current values from VisionPlusActivity.settings into the controls.
     */
    public void refreshValues() {
        // Depth is shown with three decimals, and gimbal speed is truncated to an int, so 2.0
        // reads 2.
        depthText.setText(String.format("%.3f", VisionPlusActivity.settings.vrDepthOffset));
        gimbalSpeedText.setText(String.format("%d", (int)VisionPlusActivity.settings.vrGimbalSpeed));
        // setChecked fires the switch listeners when the state actually changes, so a refresh can
        // itself post HeadTrackingEvent or RefreshCardboardEvent.
        headTrackingSwitch.setChecked(VisionPlusActivity.settings.vrHeadTracking);
        enableUiSwitch.setChecked(VisionPlusActivity.settings.vrEnableUi);

        // The listener is detached before the programmatic selection and re-attached 500 ms later,
        // so selecting vrStepCount here is not posted as an AcheadTrackingModeEvent. The false
        // argument turns off the selection animation.
        headTrackingSpinner.setOnItemSelectedListener(null);
        headTrackingSpinner.setSelection(VisionPlusActivity.settings.vrStepCount, false);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posts the same event as the listener attached in bindClickListeners, which it
                // replaces.
                headTrackingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Litchi.getEventBus().post(new VisionPlusActivity.AcheadTrackingModeEvent(position));
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }, 500);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode())
            return;

        settingsButton = (ImageView) findViewById(R.id.cardboard_settings_btn);
        controlsPanel = (LinearLayout) findViewById(R.id.cardboard_settings_controls);
        depthMinusButton = (ImageView) findViewById(R.id.depthminus);
        depthPlusButton = (ImageView) findViewById(R.id.depthplus);
        depthText = (TextView) findViewById(R.id.depthtext);
        headTrackingSwitch = (Switch) findViewById(R.id.vr_headtracking_sw);
        gimbalMinusButton = (ImageView) findViewById(R.id.gimbalminus);
        gimbalPlusButton = (ImageView) findViewById(R.id.gimbalplus);
        gimbalSpeedText = (TextView) findViewById(R.id.gimbalspeedtext);
        enableUiSwitch = (Switch) findViewById(R.id.vr_enableui_sw);
        exitTitle = (TextView) findViewById(R.id.exitvr_title);
        headTrackingSpinner = (Spinner) findViewById(R.id.vr_ac_headtracking_sp);
        // Must come after every lookup above, since each handler it attaches reads these fields.
        bindClickListeners();
    }
}

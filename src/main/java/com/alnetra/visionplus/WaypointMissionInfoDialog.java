/*
 * Shows a dialog that either edits the waypoint mission settings (mode 0) or shows a pre-start
 * report for a waypoint list (any other mode). The caller sets the mode, waypoints, flight name
 * and battery/satellite figures before the dialog starts. onStart then fills every control from
 * the shared static settings object, and only after that attaches the listeners. Each setting
 * control writes its value back into settings at once and may ask the host VisionPlusActivity to
 * refresh headings, finish action or mission statistics. The report path builds a horizontal
 * single-selection waypoint list, checks legs, location lock, GPS and waypoint count, and disables
 * the start button on the first failed check.
 */
package com.alnetra.visionplus;

import static com.alnetra.visionplus.VisionPlusActivity.settings;

import android.app.DialogFragment;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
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

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.selection.StableIdKeyProvider;
import androidx.recyclerview.selection.StorageStrategy;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alnetra.visionplus.util.RepeatTouchListener;
import com.mibelio.litchifordji.R;
import com.mibelio.litchipilot.util.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import flightlist.WaypointAdapter;
import flightlist.WaypointDetailsLookup;

/**
 * Acts as its own click listener for the report background and the close image. Every other
 * control gets a separate listener in bindListeners.
 */
public class WaypointMissionInfoDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
    private LinearLayout reportLayout;
    private LinearLayout reportContentsLayout;
    private LinearLayout missionSettingsLayout;
    private ImageView closeImage;
    private TextView titleText;
    private ConstraintLayout flightNameLayout;
    private TextView flightNameText;
    private ImageView flightNameEditIcon;
    private Button okButton, cancelButton, nextButton, missionCancelButton;
    private RecyclerView recyclerView;
    private TextView messageText;
    private SeekBar hSpeedSeekBar, rcSpeedSeekBar, photoIntervalSeekBar, curveSizeSeekBar;
    private ImageView hSpeedMinus, rcSpeedMinus, photoIntervalMinus, curveSizeMinus;
    private ImageView hSpeedPlus,  rcSpeedPlus, photoIntervalPlus, curveSizePlus;
    private TextView hSpeedText, rcSpeedText, autoGimbalText, photoIntervalText, curveSizeText;
    private Switch autoGimbalSwitch;
    private Spinner movingModeSpinner;
    private Spinner finishActionSpinner;
    private Spinner pathModeSpinner;
    private Spinner photoIntervalSpinner;
    private Spinner gimbalPitchSpinner;
    private Spinner rotaSpinner;
    /**
     * 0 shows the mission-settings panel with the flight-name row; any other value shows the
     * report panel and runs updateReport.
     */
    private int mode;
    private RecyclerView.LayoutManager layoutManager;
    private WaypointAdapter adapter;
    private SelectionTracker selectionTracker;
    /**
     * Raw map whose values are cast to WaypointState wherever it is read; its insertion order
     * defines the order of the legs in the report and which waypoint counts as first.
     */
    private LinkedHashMap waypoints;
    /**
     * Kept non-null by setFlightName, so the isEmpty and length calls in populateViews and
     * showRenameDialog can run on it directly.
     */
    private String flightName = "";
    /**
     * Used only by the report: a value below 50 adds a warning line but does not block the start.
     */
    private int batteryPercent;
    /**
     * Used only by the report: fewer than 6 satellites is a blocking error.
     */
    private int satelliteCount;
    /**
     * Callback that dismiss invokes before the fragment is actually removed.
     */
    public interface DismissListener {
        void onDismiss(DialogFragment dialog);
    }

    private DismissListener dismissListener;

    // Method to set the dismiss listener
    public void setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
    }

    public int getMode(){
        return mode;
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false so the touch is not consumed and normal view handling continues.
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Clicks on the report background layout also arrive here and are swallowed; only the
        // close image dismisses the dialog.
        if (id != R.id.dlg_gsreport_titlebar_close_img) {
            return;
        } else {
            this.dismiss();
            return;
        }
    }

    public void setMode(int intMode) {
        this.mode = intMode;
    }

    public void setWaypoints(LinkedHashMap waypoints) {
        this.waypoints = waypoints;
    }

    public void setFlightName(String name) {
        // A null name becomes an empty string, which populateViews treats as having no name and
        // hides the name row.
        this.flightName = name != null ? name : "";
    }

    public void setBatteryAndSatellites(int battery, int satellites) {
        this.batteryPercent = battery;
        this.satelliteCount = satellites;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // This only inflates and looks up views. Adapters, values and listeners are applied later
        // in onStart, once the activity is available.
        View view = layoutInflater.inflate(R.layout.waypointmissioninfo_dlg, viewGroup, false);
        bindViews(view);
        // The tracker is created only inside updateReport, which runs from onStart, so this
        // restore takes effect only when this instance has already built one.
        if (savedInstanceState != null && this.selectionTracker != null) {
            this.selectionTracker.onRestoreInstanceState(savedInstanceState);
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Persists the waypoint selection only if the report path has created a tracker; the
        // settings mode never has one.
        if (this.selectionTracker != null) {
            this.selectionTracker.onSaveInstanceState(savedInstanceState);
        }
    }

    private void bindViews(View view) {
        reportLayout = view.findViewById(R.id.dlg_gs_report_ly);
        reportContentsLayout = view.findViewById(R.id.gs_report_contents_ly);
        missionSettingsLayout = view.findViewById(R.id.gs_missionsettings_contents_ly);
        okButton = view.findViewById(R.id.gsreport_ok_btn);
        cancelButton = view.findViewById(R.id.gsreport_cancel_btn);
        closeImage = (ImageView) view.findViewById(R.id.dlg_gsreport_titlebar_close_img);
        this.titleText = (TextView) view.findViewById(R.id.dlg_gsreport_titlebar_title_tv);
        flightNameLayout = (ConstraintLayout) view.findViewById(R.id.dlg_flightsettings_flight_name_ly);
        this.flightNameText = (TextView) view.findViewById(R.id.dlg_flightsettings_flight_name_actual_tv);
        this.flightNameEditIcon = (ImageView) view.findViewById(R.id.dlg_flightsettings_title_edit_icon);
        this.nextButton = (Button) view.findViewById(R.id.gs_missionsettings_next_btn);
        this.missionCancelButton = (Button) view.findViewById(R.id.gs_missionsettings_cancel_btn);
        this.movingModeSpinner = (Spinner) view.findViewById(R.id.gs_missionsettings_movingmode_sp);
        this.finishActionSpinner = (Spinner) view.findViewById(R.id.gs_missionsettings_finishaction_sp);
        this.pathModeSpinner = (Spinner) view.findViewById(R.id.gs_missionsettings_pathmode_sp);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.gsreport_recyclerview);
        this.messageText = (TextView) view.findViewById(R.id.gsreport_message);
        this.hSpeedText = (TextView) view.findViewById(R.id.gs_hspeed_tv);
        this.rcSpeedText = (TextView) view.findViewById(R.id.gs_rcspeed_tv);
        this.hSpeedSeekBar = (SeekBar) view.findViewById(R.id.gs_hspeed_sb);
        this.rcSpeedSeekBar = (SeekBar) view.findViewById(R.id.gs_rcspeed_sb);
        this.photoIntervalSeekBar = (SeekBar) view.findViewById(R.id.gs_photointerval_sb);
        this.photoIntervalSpinner = (Spinner) view.findViewById(R.id.gs_photointerval_sp);
        this.photoIntervalText = (TextView) view.findViewById(R.id.gs_photointerval_tv);
        this.photoIntervalMinus=(ImageView)view.findViewById(R.id.gs_photointerval_minus);
        this.photoIntervalPlus=(ImageView)view.findViewById(R.id.gs_photointerval_plus);
        this.autoGimbalSwitch = (Switch) view.findViewById(R.id.gs_autogimbal_sw);
        this.autoGimbalText = (TextView) view.findViewById(R.id.gs_autogimbal_tv);
        this.curveSizeSeekBar = (SeekBar) view.findViewById(R.id.gs_defaultcurvesize_sb);
        this.curveSizeText = (TextView) view.findViewById(R.id.gs_defaultcurvesize_tv);
        this.curveSizeMinus=(ImageView)view.findViewById(R.id.gs_defaultcurvesize_minus);
        this.curveSizePlus=(ImageView)view.findViewById(R.id.gs_defaultcurvesize_plus);
        this.hSpeedMinus=(ImageView)view.findViewById(R.id.gs_hspeed_minus);
        this.hSpeedPlus=(ImageView)view.findViewById(R.id.gs_hspeed_plus);
        this.rcSpeedMinus=(ImageView)view.findViewById(R.id.gs_rcspeed_minus);
        this.rcSpeedPlus=(ImageView)view.findViewById(R.id.gs_rcspeed_plus);
        this.gimbalPitchSpinner = (Spinner) view.findViewById(R.id.gs_missionsettings_defgpitch_sp);
        this.rotaSpinner = (Spinner) view.findViewById(R.id.gs_missionsettings_defrota_sp);
        // The waypoint strip scrolls horizontally; the fixed-size hint tells RecyclerView that
        // item changes do not resize the list itself.
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
    }

    /**
     * Runs on every onStart, after populateViews, so the values set there do not go through these
     * handlers. Each setOn...Listener call replaces the earlier one, so listeners do not pile up
     * across restarts.
     */
    private void bindListeners() {
        this.reportLayout.setOnClickListener(this);
        this.closeImage.setOnClickListener(this);

        this.okButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                ((VisionPlusActivity) getActivity()).missionStartIndex = 0;
                ((VisionPlusActivity) getActivity()).startMission();
                dismiss();
            }
        });

        this.cancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dismiss();
            }
        });

        this.nextButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                // Takes the first waypoint in insertion order and reopens the info view in mode 1
                // (report) for it. populateViews enables this button only for a non-empty map,
                // because next() on an empty iterator would throw NoSuchElementException.
                Map.Entry<?, WaypointState> firstEntry = (Map.Entry<?, WaypointState>)
                        waypoints.entrySet().iterator().next();
                ((VisionPlusActivity) getActivity()).showMissionInfo(1 , firstEntry.getValue());
            }
        });

        this.missionCancelButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dismiss();
            }
        });

        this.pathModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                settings.setGsPathMode(position);
                // Only path-mode position 1 allows the default curve size to be edited. Every
                // other position disables its seek bar.
                curveSizeSeekBar.setEnabled(position==1); // curve
            }
            public void onNothingSelected(AdapterView<?> parent){

            }
        });

        this.movingModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id){
                settings.setGsHeadingMode(position);
                // getActivity is null once the fragment is detached, so the heading refresh is
                // skipped then. The setting itself is still stored.
                if (isAdded())
                    ((VisionPlusActivity) getActivity()).refreshMissionHeadings(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView){

            }
        });

        this.finishActionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id){
                // The finish action is stored first so that both refresh calls read the new value.
                settings.setGsFinishAction(position);
                ((VisionPlusActivity) getActivity()).refreshFinishAction();
                ((VisionPlusActivity) getActivity()).refreshMissionStats();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView){

            }
        });

        this.rotaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id){
                settings.setGsRotDir(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView){

            }
        });

        this.gimbalPitchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id){
                settings.setGsDefGimbalCtrl(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView){

            }
        });

        this.hSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                // The seek bar's range is 0..300 and maps to -15.0..15.0 in steps of 0.1; for
                // example, progress 200 gives (200-150)/10 = 5.0. Only user changes are handled,
                // because the setProgress inside applySpeeds reports fromUser false and would
                // otherwise come back here.
                if (fromUser)
                    setSpeeds((progress - 150.0f) / 10.0f, settings.gsRcSpeed);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar){

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar){
                // Releasing the bar commits with send=true, so a running mission gets the final
                // value once instead of every intermediate drag position.
                applySpeeds((seekBar.getProgress() - 150.0f) / 10.0f, settings.gsRcSpeed, true, false);
            }
        });

        this.hSpeedMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One step is 0.1 below the current bar value. It goes through applySpeeds with
                // send=true, so a running mission gets it directly.
                applySpeeds((hSpeedSeekBar.getProgress() - 150.0f - 1.0f) / 10.0f, settings.gsRcSpeed, true, false);
            }
        });

        // Held-button repeats go through setSpeeds, which never sends to the aircraft. Each step
        // is posted with runOnUiThread and only while the fragment is attached.
        this.hSpeedMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSpeeds((hSpeedSeekBar.getProgress() - 150.0f - 1.0f) / 10.0f, settings.gsRcSpeed);
                        }
                    });
                }
            }
        }));

        this.hSpeedPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applySpeeds((hSpeedSeekBar.getProgress() - 150.0f + 1.0f) / 10.0f, settings.gsRcSpeed, true, false);
            }
        });

        // Mirror of the minus repeat: each repeat adds 0.1 and updates only the local setting and
        // display.
        this.hSpeedPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSpeeds((hSpeedSeekBar.getProgress() - 150.0f + 1.0f) / 10.0f, settings.gsRcSpeed);
                        }
                    });
                }
            }
        }));

        this.curveSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                // Curve size maps one-to-one from progress (0..100). Programmatic setProgress
                // calls are ignored here for the same reason as the speed bar.
                if (fromUser)
                    setCurveSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar){

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar){
                setCurveSize(seekBar.getProgress());
            }
        });

        this.curveSizeMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurveSize clamps its input, so pressing minus at 0 leaves the size at 0
                // instead of going negative.
                setCurveSize(curveSizeSeekBar.getProgress() - 1);
            }
        });

        this.curveSizeMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setCurveSize(curveSizeSeekBar.getProgress() - 1);
                        }
                    });
                }
            }
        }));

        this.curveSizePlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurveSize(curveSizeSeekBar.getProgress() + 1);
            }
        });

        this.curveSizePlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setCurveSize(curveSizeSeekBar.getProgress() + 1);
                        }
                    });
                }
            }
        }));

        this.photoIntervalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                // Progress is read in tenths and interpreted in whatever unit the spinner shows at
                // that moment.
                if (fromUser)
                    setPhotoInterval(progress, photoIntervalSpinner.getSelectedItemPosition());
            }

            public void onStartTrackingTouch(SeekBar seekBar){

            }

            public void onStopTrackingTouch(SeekBar seekBar){
                setPhotoInterval(seekBar.getProgress(), photoIntervalSpinner.getSelectedItemPosition());
            }
        });

        this.photoIntervalSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id){
                // Changing the unit keeps the same bar position. For example, progress 50 switches
                // from 5.0 s to a distance of 5.0 in the distance unit.
                setPhotoInterval(photoIntervalSeekBar.getProgress(), position);
            }

            public void onNothingSelected(AdapterView<?> adapterView){

            }
        });

        // Single clicks and held-button repeats both step the interval bar by one tenth; the
        // repeat variants post to the UI thread only while attached.
        this.photoIntervalMinus.setOnClickListener(this::onIntervalMinusClick);
        this.photoIntervalMinus.setOnTouchListener(new RepeatTouchListener(this::repeatDecreaseInterval));
        this.photoIntervalPlus.setOnClickListener(this::onIntervalPlusClick);
        this.photoIntervalPlus.setOnTouchListener(new RepeatTouchListener(this::repeatIncreaseInterval));

        this.rcSpeedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                // The seek bar's range is 0..130 and maps to 2.0..15.0; for example, progress 80
                // gives (80+20)/10 = 10.0. The horizontal speed argument is passed back unchanged.
                if (fromUser)
                    setSpeeds(settings.gsHorizontalSpeed, (progress + 20.0f) / 10.0f);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar){

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar){
                // Unlike the horizontal bar, releasing here does not send anything to the
                // aircraft. applySpeeds changes this speed only when no mission is running.
                setSpeeds(settings.gsHorizontalSpeed, (seekBar.getProgress() + 20.0f) / 10.0f);
            }
        });

        this.rcSpeedMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeeds(settings.gsHorizontalSpeed, (rcSpeedSeekBar.getProgress() + 20.0f - 1.0f) / 10.0f);
            }
        });

        this.rcSpeedMinus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSpeeds(settings.gsHorizontalSpeed, (rcSpeedSeekBar.getProgress() + 20.0f - 1.0f) / 10.0f);
                        }
                    });
                }
            }
        }));

        this.rcSpeedPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSpeeds(settings.gsHorizontalSpeed, (rcSpeedSeekBar.getProgress() + 20.0f + 1.0f) / 10.0f);
            }
        });

        this.rcSpeedPlus.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setSpeeds(settings.gsHorizontalSpeed, (rcSpeedSeekBar.getProgress() + 20.0f + 1.0f) / 10.0f);
                        }
                    });
                }
            }
        }));

        // Each toggle stores the choice and relabels the text as auto or manual.
        this.autoGimbalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setAutoGimbal(isChecked);
            }
        });
    }

    /**
     * Shorthand for a local-only update: nothing is sent, and a running mission keeps its stored
     * rc speed.
     */
    private void setSpeeds(float hSpeed, float rcSpeed) {
        applySpeeds(hSpeed, rcSpeed, false, false);
    }

    /**
     * Stores the horizontal speed unconditionally. The rc speed is stored and mission stats
     * refreshed only when no mission is running or force is true; while a mission runs, send
     * decides whether the horizontal speed goes to the aircraft.
     */
    private void applySpeeds(float hSpeed, float rcSpeed, boolean send, boolean force) {
        // Clamps to [-15, 15]; for example, 17.0 becomes 15.0 and -20.0 becomes -15.0.
        float spd =  Math.max(Math.min(15.0f, hSpeed), -15.0f);
        settings.setGsHorizontalSpeed(spd);
        hSpeedText.setText(getString(R.string.hspeed_fmt, VisionTools.formatSpeedPrecise(spd)));
        // Inverse of the seek-bar mapping. The int cast truncates, so a stored 4.96 becomes 199.6
        // and then 199.
        hSpeedSeekBar.setProgress(((int) (settings.gsHorizontalSpeed * 10.0f + 150.0f)));

        // While a mission runs and force is false, the rcSpeed argument is ignored entirely.
        if (isAdded() && ((VisionPlusActivity) getActivity()).isMissionRunning() && !force) {
            if (send) {
                ((VisionPlusActivity) getActivity()).sendMissionSpeed(settings.gsHorizontalSpeed);
            }
        } else {
            // The rc speed is clamped to [2, 15], which matches the seek bar's 0..130 range
            // through the +20 offset.
            spd = Math.max(Math.min(15.0f, rcSpeed), 2.0f);
            settings.setGsRcSpeed(spd);
            rcSpeedText.setText(getString(R.string.maxspeed_fmt, VisionTools.formatSpeedPrecise(spd)));
            // Inverse mapping: 10.0 becomes 100 - 20 = 80 on the bar.
            rcSpeedSeekBar.setProgress(((int) (settings.gsRcSpeed * 10.0f - 20.0f)));
            if (isAdded()) {
                ((VisionPlusActivity) getActivity()).refreshMissionStats();
            }
        }
    }

    private void setAutoGimbal(boolean enabled) {
        settings.setGsAutoGimbal(enabled);
        // The label uses the auto or manual string inside a format resource; the switch itself is
        // not changed here.
        autoGimbalText.setText(getString(R.string.follow_autogimbal_fmt, getString(enabled ? R.string.auto : R.string.manual)));
    }

    private void setCurveSize(int progress) {
        // Clamps to the bar's 0..100 range, so the plus and minus buttons cannot move past either
        // end.
        progress = Math.max(0, Math.min(100, progress));
        settings.setGsDefaultCurveSize(progress);
        // The bar position is read back from settings after storing, so it shows whatever value
        // the setter kept.
        curveSizeSeekBar.setProgress(((int) settings.gsDefaultCurveSize));
        curveSizeText.setText(getString(R.string.gs_defaultcurvesize_fmt, new Object[]{Integer.valueOf(progress)}));
    }

    private void onEditIconClick(View v) {
        showRenameDialog();
    }

    private void onFlightNameClick(View v) {
        showRenameDialog();
    }

    private void onRenameConfirmed(final TextView nameEdit, AlertDialog dialog, View v) {
        // A null field or an all-whitespace entry gives an empty name, in which case the dialog
        // just closes without renaming.
        String newName = nameEdit != null ? nameEdit.getText().toString().trim() : "";
        if (!newName.isEmpty()) {
            ((VisionPlusActivity) getActivity()).mainViewModel.renameFlight(newName);
            setFlightName(newName);
            flightNameText.setText(flightName);
        }
        dialog.dismiss();
    }

    private void showRenameDialog() {
        // Uses a custom TextInputLayout dialog so we can auto-enable the Rename button when the new name is valid/non-duplicate.
        if (!isAdded() || getActivity() == null) {
            return;
        }

        // The positive button is given a null listener here; a click listener is set on the button
        // afterwards, which replaces the dialog's default dismiss-on-click. onRenameConfirmed
        // therefore decides when the dialog closes.
        AlertDialog dialog = Utils.INSTANCE.showImmersiveDialog(
                new MaterialAlertDialogBuilder(getActivity())
                    .setTitle(R.string.dialog_flight_rename_title)
                    .setView(R.layout.dialog_flight_name)
                    .setPositiveButton(R.string.btn_rename, null)
                    .setNegativeButton(R.string.btn_cancel, (dialogInterface, i) -> {})
                    .setCancelable(true)
            );

        // Grab EditText + set initial state
        TextInputLayout inputLayout = dialog.findViewById(R.id.flight_name_input);
        // nameEdit can be non-null only when inputLayout is non-null, which the text watcher below
        // relies on when it calls setError.
        TextView nameEdit = (inputLayout != null) ? inputLayout.getEditText() : null;

        if (nameEdit != null) {
            nameEdit.setText(flightName);
            // Puts the cursor after the current name so the user can append or erase from the end.
            Selection.setSelection((Spannable) nameEdit.getText(), flightName.length());
        }

        // Disable rename button until edit is valid
        Button btnRename = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // getButton can return null for a dialog that is not showing, so the button setup is
        // skipped in that case.
        if (btnRename != null) {
            // Starts disabled because the field initially holds the current name, which the
            // validation below rejects.
            btnRename.setEnabled(false);
            btnRename.setOnClickListener(v -> onRenameConfirmed(nameEdit, dialog, v));
        }

        // Validation logic
        if (nameEdit != null) {
            nameEdit.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override public void afterTextChanged(Editable s) {
                    String current = s.toString().trim();
                    // Clears any earlier duplicate-name error on each edit before re-checking.
                    inputLayout.setError(null);

                    // Renaming needs a trimmed name that is non-empty, different from the current
                    // name, and not already present among the flights.
                    boolean canRename = !current.isEmpty() && !current.equals(flightName);

                    // The existence lookup runs only for a name that already passed the empty and
                    // same-name checks.
                    if (canRename && ((VisionPlusActivity) getActivity()).mainViewModel.existsFlight(current)) {
                        canRename = false;
                        inputLayout.setError(getString(R.string.error_name_already_exists));
                    }

                    if (btnRename != null) {
                        btnRename.setEnabled(canRename);
                    }
                }
            });

            // Focuses the field so typing can begin at once.
            nameEdit.requestFocus();
        }
    }

    private void onIntervalMinusClick(View v) {
        // Steps one tenth down in the unit currently selected; setPhotoInterval clamps at 0.
        this.setPhotoInterval(photoIntervalSeekBar.getProgress() - 1, photoIntervalSpinner.getSelectedItemPosition());
    }

    private void decreaseInterval() {
        setPhotoInterval(photoIntervalSeekBar.getProgress() - 1, photoIntervalSpinner.getSelectedItemPosition());
    }

    private void repeatDecreaseInterval() {
        if (isAdded()) {
            // Repeats post the step to the UI thread and are dropped once the fragment is no
            // longer attached.
            getActivity().runOnUiThread(this::decreaseInterval);
        }
    }

    private void onIntervalPlusClick(View v) {
        // Steps one tenth up; setPhotoInterval caps the bar at 1000, which is 100.0.
        this.setPhotoInterval(photoIntervalSeekBar.getProgress() + 1, photoIntervalSpinner.getSelectedItemPosition());
    }

    private void increaseInterval() {
        setPhotoInterval(photoIntervalSeekBar.getProgress() + 1, photoIntervalSpinner.getSelectedItemPosition());
    }

    private void repeatIncreaseInterval() {
        if (isAdded()) {
            // Same attachment guard and UI-thread posting as the decrease repeat.
            getActivity().runOnUiThread(this::increaseInterval);
        }
    }

    private void setPhotoInterval(int progress, int unit) {
        // Progress is clamped to 0..1000 and read in tenths. For example, 25 with unit 0 stores
        // time 2.5 and distance 0; with unit 1 it stores time 0 and distance 2.5; any other unit
        // position stores 0 for both.
        progress = Math.max(0, Math.min(1000, progress));
        this.photoIntervalSeekBar.setProgress(progress);
        float interval = progress / 10.0f;
        if (unit == 0) {
            settings.setGsPhotoTimeInterval(interval);
            settings.setGsPhotoDistInterval(0.0f);
        }
        else {
            settings.setGsPhotoTimeInterval(0.0f);
            settings.setGsPhotoDistInterval(unit == 1 ? interval : 0.0f);
        }
        // The label is built from the stored settings through formatInterval, not from the local
        // values, so it shows exactly what was saved.
        photoIntervalText.setText(getString(
                R.string.mission_photo_capture_interval_fmt,
                formatInterval(getString(R.string.mission_photo_capture_interval_disabled))
        ));
    }

    public void populateViews() {
        // settings.unit 2 selects the imperial set of interval-mode labels; any other value uses
        // the metric set.
        ArrayAdapter<CharSequence> photoModeAdapter = ArrayAdapter.createFromResource(getActivity(),
                settings.unit == 2 ? R.array.photointervalmode_imperial : R.array.photointervalmode_metric, R.layout.custom_spinner_item);
        photoModeAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        photoIntervalSpinner.setAdapter(photoModeAdapter);
        float interval,interval1;
        int unit=0;
        // A non-zero distance interval selects the distance position; otherwise the time position
        // is used. populateViews therefore never selects a spinner position above 1.
        if (settings.gsPhotoDistInterval != 0.0f) {
            unit = 1;
        }
        interval1 = (float) unit == 0 ? settings.gsPhotoTimeInterval : settings.gsPhotoDistInterval;
        // Converts back to tenths and truncates; for example, a distance of 12.5 becomes progress
        // 125.
        interval = interval1 * 10.0f;
        // The selection is made before any listener is attached, so it does not itself write the
        // interval to settings.
        photoIntervalSpinner.setSelection(unit, false);
        setPhotoInterval((int) interval, unit);

        ArrayAdapter<CharSequence> movingModeAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.mission_movingmode_array, R.layout.custom_spinner_item);
        movingModeAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        movingModeSpinner.setAdapter(movingModeAdapter);
        // Spinner positions are used directly as the stored setting values, so the order of the
        // entries in the array resource matters.
        movingModeSpinner.setSelection(settings.gsHeadingMode, false);

        ArrayAdapter<CharSequence> pathAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.mission_pathmode_array, R.layout.custom_spinner_item);
        pathAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        pathModeSpinner.setAdapter(pathAdapter);
        pathModeSpinner.setSelection(settings.gsPathMode, false);

        ArrayAdapter<CharSequence> finishActionAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.mission_finishaction_array, R.layout.custom_spinner_item);
        finishActionAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        this.finishActionSpinner.setAdapter(finishActionAdapter);
        this.finishActionSpinner.setSelection(settings.gsFinishAction, false);

        // Mode 0 shows only the settings panel; any other mode shows only the report panel.
        this.missionSettingsLayout.setVisibility(this.mode == 0 ? View.VISIBLE : View.GONE);
        this.reportContentsLayout.setVisibility(this.mode == 0 ? View.GONE : View.VISIBLE);
        // Next stays disabled without waypoints, which keeps its click handler from reading the
        // first entry of an empty map.
        this.nextButton.setEnabled(this.waypoints != null && !this.waypoints.isEmpty());
        // Same rule as the path-mode listener: curve size is editable only for path mode 1.
        this.curveSizeSeekBar.setEnabled(settings.gsPathMode == 1);

        ArrayAdapter<CharSequence> gimbalPAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.gs_gimbalctrl_array, R.layout.custom_spinner_item);
        gimbalPAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        gimbalPitchSpinner.setAdapter(gimbalPAdapter);
        gimbalPitchSpinner.setSelection(settings.gsDefGimbalCtrl, false);

        ArrayAdapter<CharSequence> gimbalRAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.gs_defrota_array, R.layout.custom_spinner_item);
        gimbalRAdapter.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        rotaSpinner.setAdapter(gimbalRAdapter);
        rotaSpinner.setSelection(settings.gsDefRotDir, false);

        if (this.mode == 0) {
            titleText.setText(getString(R.string.gs_missionsettings_title_tv));
            // With no name, the whole flight-name row is hidden and no rename entry point exists.
            if (flightName == null || flightName.isEmpty()) {
                flightNameLayout.setVisibility(View.GONE);
            } else {
                flightNameLayout.setVisibility(View.VISIBLE);
                flightNameText.setText(flightName);
                // Only allow renaming when we have a saved name; hide/disable icon otherwise.
                String savedName = ((VisionPlusActivity) getActivity()).mainViewModel.getCurrentFlightName();
                if (savedName == null || savedName.trim().isEmpty()) {
                    if (flightNameEditIcon != null) {
                        flightNameEditIcon.setVisibility(View.GONE);
                        flightNameEditIcon.setOnClickListener(null);
                    }
                    // Clears both the click listener and clickability, so a row reused from an
                    // earlier pass does not stay tappable.
                    flightNameLayout.setClickable(false);
                    flightNameLayout.setOnClickListener(null);
                } else {
                    if (flightNameEditIcon != null) {
                        flightNameEditIcon.setVisibility(View.VISIBLE);
                        flightNameEditIcon.setOnClickListener(this::onEditIconClick);
                    }
                    // Allow tapping the row to start renaming
                    flightNameLayout.setClickable(true);
                    flightNameLayout.setOnClickListener(this::onFlightNameClick);
                }
            }
        } else {
            // Every mode except 0 builds the waypoint list and the validation text.
            updateReport();
        }
        // On the first onStart the switch listener is not attached yet, so the label is also
        // updated explicitly.
        autoGimbalSwitch.setChecked(settings.gsAutoGimbal);
        setAutoGimbal(settings.gsAutoGimbal);
        // Bar maxima match the mappings: 300 covers -15..15 and 130 covers 2..15.
        hSpeedSeekBar.setMax(300);
        rcSpeedSeekBar.setMax(130);
        // force=true normalizes, stores and shows both speeds even while a mission runs, and
        // neither value is sent.
        applySpeeds(settings.gsHorizontalSpeed, settings.gsRcSpeed, false, true);
        curveSizeSeekBar.setMax(100);
        setCurveSize((int) settings.gsDefaultCurveSize);
        // While a mission runs, the controls that define the mission are disabled. The horizontal
        // speed controls and the auto-gimbal switch stay enabled because those values can still
        // change in flight.
        if (isAdded() && ((VisionPlusActivity) getActivity()).isMissionRunning()) {
            movingModeSpinner.setEnabled(false);
            finishActionSpinner.setEnabled(false);
            pathModeSpinner.setEnabled(false);
            rcSpeedMinus.setEnabled(false);
            rcSpeedPlus.setEnabled(false);
            rcSpeedSeekBar.setEnabled(false);
            photoIntervalMinus.setEnabled(false);
            photoIntervalPlus.setEnabled(false);
            photoIntervalSeekBar.setEnabled(false);
            photoIntervalSpinner.setEnabled(false);
            this.curveSizeSeekBar.setEnabled(false);
            this.curveSizeMinus.setEnabled(false);
            this.curveSizePlus.setEnabled(false);
            gimbalPitchSpinner.setEnabled(false);
            rotaSpinner.setEnabled(false);
        } else {
            movingModeSpinner.setEnabled(true);
            finishActionSpinner.setEnabled(true);
            pathModeSpinner.setEnabled(true);
            rcSpeedMinus.setEnabled(true);
            rcSpeedPlus.setEnabled(true);
            rcSpeedSeekBar.setEnabled(true);
            photoIntervalMinus.setEnabled(true);
            photoIntervalPlus.setEnabled(true);
            photoIntervalSeekBar.setEnabled(true);
            photoIntervalSpinner.setEnabled(true);
            // Only the curve seek bar follows the path mode; its plus and minus buttons are
            // enabled whenever no mission is running.
            this.curveSizeSeekBar.setEnabled(settings.gsPathMode == 1);
            this.curveSizeMinus.setEnabled(true);
            this.curveSizePlus.setEnabled(true);
            gimbalPitchSpinner.setEnabled(true);
            rotaSpinner.setEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // populateViews must run before bindListeners so that setting the initial values does not
        // trigger the change handlers.
        populateViews();
        this.bindListeners();
    }

    private void updateReport() {
        // Collects the waypoints in map order; list positions and the predicate's last-index
        // checks refer to this list.
        ArrayList wps = new ArrayList();
        for (Map.Entry<?, WaypointState> entry :
                (Iterable<Map.Entry<?, WaypointState>>) this.waypoints.entrySet()) {
            WaypointState v = (WaypointState) entry.getValue();
            wps.add(v.waypoint);
        }
        LatLng homeLocation = ((VisionPlusActivity) getActivity()).getHomeLocation();
        LatLng aircraftLocation = ((VisionPlusActivity) getActivity()).getAircraftLocation();
        // The adapter and tracker are built once and rebuilt only if the RecyclerView's adapter
        // has been replaced, so a repeated onStart keeps the existing selection machinery.
        if (this.selectionTracker == null || this.recyclerView.getAdapter() != this.adapter) {
        this.adapter = new WaypointAdapter(wps, getActivity());
        this.recyclerView.setAdapter(this.adapter);
        // Keys are longs from the adapter's stable ids, and the predicate compares them directly
        // with list indices.
        this.selectionTracker = new SelectionTracker.Builder(
                "long-items-selection",
                this.recyclerView,
                new StableIdKeyProvider(this.recyclerView),
                new WaypointDetailsLookup(this.recyclerView),
                StorageStrategy.createLongStorage()
        ).withSelectionPredicate(new SelectionTracker.SelectionPredicate<Object>() {
            @Override
            public boolean canSetStateForKey(Object key, boolean nextState) {
                Long id = (Long) key;
                return isSelectable(id, nextState);
            }

            public boolean isSelectable(Long id, boolean nextState) {
                // Allows only select requests, never deselection. The last waypoint and the
                // position held in WaypointDetailsLookup.lockedPosition can never be selected.
                return nextState && !id.equals((long) (wps.size() - 1)) && !id.equals(WaypointDetailsLookup.lockedPosition);
            }

            @Override
            public boolean canSetStateAtPosition(int position, boolean nextState) {
                // Same rule as by key, applied to adapter positions.
                return nextState && position != wps.size() - 1 && position != WaypointDetailsLookup.lockedPosition.intValue();
            }

            @Override
            public boolean canSelectMultiple() {
                // Only one waypoint can be selected at a time.
                return false;
            }
        }).build();
        this.adapter.setSelectionTracker(this.selectionTracker);
        this.selectionTracker.addObserver(new SelectionTracker.SelectionObserver<Long>() {
            @Override
            public void onSelectionChanged() {
                super.onSelectionChanged();
                // Copies the selected key back into the activity, so the choice survives the
                // dialog and sets the starting point the next time the list is built.
                if (selectionTracker.hasSelection()) {
                    ((VisionPlusActivity) getActivity()).selectedWaypointIndex = ((Long) selectionTracker.getSelection().iterator().next()).intValue();
                }
            }
        });
        }
        // Clamps the stored index to [0, size-2], keeping the last waypoint unselectable. With 5
        // waypoints and a stored 9 this selects 3; with a single waypoint size-2 is -1, so 0 is
        // used.
        int selectedId = Math.max(0, Math.min(((VisionPlusActivity) getActivity()).selectedWaypointIndex, wps.size() - 2));
        this.selectionTracker.select((long) selectedId);
        this.recyclerView.scrollToPosition(selectedId);

        ArrayList lines = new ArrayList();
        boolean errorFlag = false;
        int i = 0;
        WaypointState lastWaypoint = null;
        // Checks each consecutive leg in 3D. i is incremented after each waypoint, so the leg from
        // the first to the second waypoint is reported as 1 and 2.
        for (Map.Entry<?, WaypointState> entry : (Iterable<Map.Entry<?, WaypointState>>) this.waypoints.entrySet()) {
            WaypointState next = entry.getValue();
            if (lastWaypoint != null) {
                float[] results = new float[2];
                VisionTools.distance3d(new LatLng(lastWaypoint.waypoint.coordinate.getLatitude(), lastWaypoint.waypoint.coordinate.getLongitude()), lastWaypoint.waypoint.altitude, new LatLng(next.waypoint.coordinate.getLatitude(), next.waypoint.coordinate.getLongitude()), next.waypoint.altitude, results);
                // Legs shorter than 0.6 m or longer than 1999 m stop the check at the first
                // offending leg. The range in the message is shown in feet when settings.unit is
                // 2.
                if (results[0] < 0.6d || results[0] > 1999.0f) {
                    lines.add("<font color=#ff0000>" + getString(R.string.mission_start_error_invalid_distance_fmt, i, i + 1, settings.unit == 2 ? "(2,6558)ft" : "(0.6,1999)m") + "</font>");
                    errorFlag = true;
                    break;
                }
            }
            i++;
            lastWaypoint = next;
        }
        if (!errorFlag) {
            // Both a home location and an aircraft location are required; the later home-distance
            // loop uses homeLocation.
            if (homeLocation == null || aircraftLocation == null) {
                lines.add("<font color=#ff0000>" + getString(R.string.gs_takeoff_nohomelock) + "</font>");
                errorFlag = true;
            }
            if (!errorFlag) {
                // Fewer than 6 satellites blocks the start.
                if (this.satelliteCount < 6) {
                    lines.add("<font color=#ff0000>" + getString(R.string.not_enough_gps) + "</font>");
                    errorFlag = true;
                }
                if (!errorFlag) {
                    // Zero or one waypoint blocks the start. The leg loop above finds no legs in
                    // that case, so this is the check that catches it.
                    if (this.waypoints.size() <= 1) {
                        lines.add("<font color=#ff0000>" + getString(R.string.not_enough_waypoints) + "</font>");
                        errorFlag = true;
                    }
                    if (!errorFlag) {
                        double shortest = -1.0d;
                        double longest = 0.0d;
                        for (Map.Entry<?, WaypointState> entry : (Iterable<Map.Entry<?, WaypointState>>) this.waypoints.entrySet()) {
                            WaypointState v = entry.getValue();
                            float[] results2 = new float[1];
                            Location.distanceBetween(homeLocation.latitude, homeLocation.longitude, v.waypoint.coordinate.getLatitude(), v.waypoint.coordinate.getLongitude(), results2);
                            if (shortest == -1.0d) {
                                shortest = results2[0];
                            }
                            if (results2[0] >= 500.0f && results2[0] > longest) {
                                longest = results2[0];
                            }
                        }
                        // The total time and distance come from static fields of
                        // VisionPlusActivity, not from the distances computed here.
                        String timepart = String.format(getString(R.string.gs_totalflighttime), VisionTools.formatDuration(VisionPlusActivity.totalFlightTime));
                        lines.add(timepart);
                        String dist = String.format(getString(R.string.gsreport_total_distance_fmt), VisionTools.formatDistanceRounded(VisionPlusActivity.totalDistance));
                        lines.add(dist);
                        // Low battery only adds an amber warning; errorFlag stays false and the
                        // start button remains enabled.
                        if (this.batteryPercent < 50) {
                            lines.add("<font color=#CC9900>" + getString(R.string.gs_takeoff_batterylow) + "</font>");
                        }
                    }
                }
            }
        }
        // Any error disables the OK button; nothing in this method enables it again.
        if (errorFlag) {
            this.positiveButtonDisable();
        }
        // The collected lines are joined with HTML breaks and parsed as HTML so that the font
        // colour tags take effect.
        this.messageText.setText(Html.fromHtml(TextUtils.join("<br>", lines.toArray())));
    }

    private void positiveButtonDisable() {
        this.okButton.setEnabled(false);
    }

    /**
     * Static, and reads settings directly. Time takes precedence when positive, and is formatted
     * with Locale.US so the decimal separator is always a dot; for example, 2.5 becomes "2.5s".
     */
    public static String formatInterval(String missionPhotoCaptureIntervalDisabled) {
        float timeInterval = settings.gsPhotoTimeInterval;
        float distInterval = settings.gsPhotoDistInterval;

        // Both intervals at zero means capture is off, and the caller's disabled text is returned
        // as given.
        if (timeInterval == 0 && distInterval == 0) {
            return missionPhotoCaptureIntervalDisabled;
        }
        else {
            if (timeInterval > 0)
                return String.format(Locale.US ,"%.1fs", timeInterval);
            else
                return VisionTools.formatDistance(distInterval);
        }
    }
    @Override
    public void dismiss() {
        // The listener is notified before the fragment is removed, so it still receives this
        // dialog while it is attached.
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
        // Allowing state loss lets dismissal go through even after the host has saved its state.
        super.dismissAllowingStateLoss();
        try {
            // Popping the back stack can throw IllegalStateException when the FragmentManager
            // cannot change state at that moment; the exception is caught and ignored.
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        } catch(IllegalStateException e) {
            // Ignore, FragmentManager is not allowed to manipulate state at this time.
        }
    }

}

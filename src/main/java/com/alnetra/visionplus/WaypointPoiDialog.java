/*
 * Dialog fragment for one point of interest: it edits the altitude held in a shared
 * WaypointSettings object, deletes the marker, and steps to neighbouring points through the host
 * activity, which must be a VisionPlusActivity because the actions cast getActivity() to it.
 * setup() has to run before the dialog starts, since onStart calls refreshUi, which reads
 * waypointSettings. onCreateView binds the views, then onStart fills them and attaches listeners.
 * Each user altitude edit goes through setAltitudeFromProgress, which clamps and stores the value,
 * switches the mode to AboveTakeOff and schedules a delayed marker refresh on the main-thread
 * handler.
 */
package com.alnetra.visionplus;

import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnetra.visionplus.util.RepeatTouchListener;
import com.mibelio.litchifordji.R;

public class WaypointPoiDialog extends DialogFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Static limits shared by every instance; they fix both the clamping range and the seek bar
     * length, so changing them affects dialogs opened afterwards.
     */
    public static int maxAltitude = 500;
    public static int minAltitude = -200;
    private Button nextButton;
    /**
     * One-based position: prev is disabled at 1, next at poiCount, and the delayed refresh skips
     * values below 1.
     */
    public int poiIndex;
    private LinearLayout panel;
    private SeekBar altitudeSeekBar;
    private TextView altitudeText;
    private ImageView closeButton;
    private TextView titleText;
    private ImageView altitudePlusButton;
    private ImageView altitudeMinusButton;
    private int poiCount;
    private ImageView deleteButton;
    private Button prevButton;
    private DismissListener dismissListener = null;
    private LitchiMarker marker = null;
    private VisionPlusActivity.WaypointSettings waypointSettings = null;
    private Handler handler = null;
    /**
     * Set just before dismiss() so the dismiss listener, which runs first inside dismiss(),
     * already sees it as true.
     */
    public boolean deleted = false;

    @Override
    public void onClick(View view) {
        // The panel also routes clicks here; they fall through without effect, so only the close
        // icon dismisses.
        if (view.getId() != R.id.dlg_gspoi_titlebar_close_img) {
            return;
        }
        dismiss();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning false leaves touch events unconsumed so normal handling continues.
        return false;
    }

    public WaypointPoiDialog() {
        // Bound to the main looper so handleMessage runs on the UI thread whichever thread builds
        // the dialog.
        this.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message message) {
                // Message 1 is sent delayed after an altitude change so the marker is updated once the value settles
                if (message.what == 1 && WaypointPoiDialog.this.getActivity() != null) {
                    // The getActivity() check above skips the refresh once the dialog has been
                    // detached from its activity.
                    if (WaypointPoiDialog.this.poiIndex >= 1 && WaypointPoiDialog.this.marker != null) {
                        ((VisionPlusActivity) WaypointPoiDialog.this.getActivity()).refreshMarker(WaypointPoiDialog.this.marker);
                    }
                }
                super.handleMessage(message);
            }
        };
    }

    /**
     * Maps seek bar progress back to metres by removing the offset: with minAltitude -200,
     * progress 0 gives -200 and progress 250 gives 50.
     */
    private void setAltitudeFromProgress(int progress) {
        int min = minAltitude;
        setAltitude(min < 0 ? progress - Math.abs(Math.round(min)) : progress + Math.round(min));
        // Any manual altitude change forces the mode to AboveTakeOff, even if the point used
        // another mode.
        this.waypointSettings.altitudeMode = VisionPlusActivity.AltitudeMode.AboveTakeOff;
        Handler handler = this.handler;
        if (handler != null) {
            // Removing the pending message before reposting means a burst of changes causes one
            // marker refresh, 250 ms after the last change.
            handler.removeMessages(1);
            this.handler.sendEmptyMessageDelayed(1, 250L);
        }
    }

    private void bindListeners() {
        this.panel.setOnClickListener(this);
        this.closeButton.setOnClickListener(this);
        this.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deletion is refused while the activity reports editing as blocked.
                if (((VisionPlusActivity) WaypointPoiDialog.this.getActivity()).isEditBlocked(true)) {
                    return;
                }
                ((VisionPlusActivity) WaypointPoiDialog.this.getActivity()).removeMarker(WaypointPoiDialog.this.marker);
                WaypointPoiDialog.this.deleted = true;
                WaypointPoiDialog.this.dismiss();
            }
        });
        this.altitudeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Ignoring programmatic changes matters because setAltitude calls setProgress; without
            // this check, refreshUi would reset the mode and schedule refreshes.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    WaypointPoiDialog.this.setAltitudeFromProgress(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                // Reapplies the final position on release, so the mode switch and refresh happen
                // even if the value did not change.
                WaypointPoiDialog.this.setAltitudeFromProgress(seekBar.getProgress());
            }
        });
        this.altitudeMinusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WaypointPoiDialog waypointPoiDialog = WaypointPoiDialog.this;
                // One progress step is one metre, so this lowers the altitude by one; a result
                // below the range is clamped by setAltitude.
                waypointPoiDialog.setAltitudeFromProgress(waypointPoiDialog.altitudeSeekBar.getProgress() - 1);
            }
        });
        // While the button is held, each repeat repeats the one-metre step; isAdded guards
        // getActivity() against returning null.
        this.altitudeMinusButton.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (WaypointPoiDialog.this.isAdded()) {
                    // Posting to the UI thread keeps seek bar access on it whichever thread calls
                    // onRepeat.
                    WaypointPoiDialog.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaypointPoiDialog waypointPoiDialog = WaypointPoiDialog.this;
                            waypointPoiDialog.setAltitudeFromProgress(waypointPoiDialog.altitudeSeekBar.getProgress() - 1);
                        }
                    });
                }
            }
        }));
        this.altitudePlusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WaypointPoiDialog waypointPoiDialog = WaypointPoiDialog.this;
                waypointPoiDialog.setAltitudeFromProgress(waypointPoiDialog.altitudeSeekBar.getProgress() + 1);
            }
        });
        this.altitudePlusButton.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
            @Override
            public void onRepeat() {
                if (WaypointPoiDialog.this.isAdded()) {
                    WaypointPoiDialog.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WaypointPoiDialog waypointPoiDialog = WaypointPoiDialog.this;
                            waypointPoiDialog.setAltitudeFromProgress(waypointPoiDialog.altitudeSeekBar.getProgress() + 1);
                        }
                    });
                }
            }
        }));
        // Navigation is left to the activity; the dialog does not change poiIndex itself.
        this.prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((VisionPlusActivity) WaypointPoiDialog.this.getActivity()).selectAdjacentPoi(-1);
            }
        });
        this.nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((VisionPlusActivity) WaypointPoiDialog.this.getActivity()).selectAdjacentPoi(1);
            }
        });
    }

    @Override
    public void dismiss() {
        // The listener is notified before the fragment is actually dismissed.
        DismissListener dismissListener = this.dismissListener;
        if (dismissListener != null) {
            dismissListener.onDismissed(this);
        }
        // Allowing state loss avoids the exception a normal dismiss would throw after state has
        // been saved.
        super.dismissAllowingStateLoss();
        // Popping the back stack can throw IllegalStateException, for example after state is
        // saved; it is caught and ignored.
        try {
            if (getFragmentManager() != null) {
                getFragmentManager().popBackStack();
            }
        } catch (IllegalStateException e) {
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * Only stores values and touches no views, so it can run before onCreateView; the settings
     * object is changed in place.
     */
    public void setup(LitchiMarker litchiMarker, VisionPlusActivity.WaypointSettings waypointSettings, int poiIndex, int poiCount) {
        this.marker = litchiMarker;
        this.waypointSettings = waypointSettings;
        this.poiIndex = poiIndex;
        this.poiCount = poiCount;
    }

    public void updateEnabledState() {
        if (getActivity() != null) {
            // Only the altitude controls follow this flag; the delete button checks the block
            // itself when clicked.
            boolean locked = ((VisionPlusActivity) getActivity()).isEditBlocked(false);
            this.altitudeSeekBar.setEnabled(!locked);
            this.altitudePlusButton.setEnabled(!locked);
            this.altitudeMinusButton.setEnabled(!locked);
        }
    }

    public void refreshUi() {
        this.titleText.setText(getString(R.string.gspoi_settings_fmt, Integer.valueOf(this.poiIndex)));
        // Next is disabled at the last point and prev at the first.
        this.nextButton.setEnabled(this.poiIndex != this.poiCount);
        this.prevButton.setEnabled(this.poiIndex != 1);
        SeekBar seekBar = this.altitudeSeekBar;
        int min = minAltitude;
        // Length is offset plus maximum: with -200 and 500 the max is 700, giving progress 0..700
        // for -200..500 m; the nested max/min collapses to maxAltitude.
        seekBar.setMax(Math.round(min < 0 ? Math.abs(min) : -min) + Math.max(maxAltitude, Math.min(maxAltitude, Math.round(maxAltitude))));
        // Also clamps the stored altitude, so opening the dialog rewrites a value outside the
        // range.
        setAltitude(this.waypointSettings.altitude);
        updateEnabledState();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Not attached to the container because the fragment framework adds the returned view
        // itself.
        View inflate = layoutInflater.inflate(R.layout.waypointpoi_dlg, viewGroup, false);
        bindViews(inflate);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fills the views before listeners exist; each start replaces the previous listeners
        // rather than adding more.
        refreshUi();
        bindListeners();
    }

    private void setAltitude(float altitude) {
        // Clamped into [minAltitude, maxAltitude]: 620 becomes 500 and -250 becomes -200.
        this.waypointSettings.altitude = Math.min(Math.max(altitude, Math.round(minAltitude)), Math.round(maxAltitude));
        // The int cast truncates fractions, so 12.7 m gives progress 212 with the default limits.
        this.altitudeSeekBar.setProgress((int) toUiAltitude(this.waypointSettings.altitude));
        this.altitudeText.setText(getString(R.string.altitude_fmt, VisionTools.formatDistanceRounded(this.waypointSettings.altitude)));
    }

    /**
     * Inverse of the mapping in setAltitudeFromProgress: adds the offset when the minimum is
     * negative, otherwise subtracts the minimum.
     */
    private float toUiAltitude(float altitude) {
        int min = minAltitude;
        return min < 0 ? altitude + Math.abs(Math.round(min)) : altitude - Math.round(min);
    }

    /**
     * Every ID must exist in the layout, otherwise the later unchecked field uses fail.
     */
    private void bindViews(View view) {
        this.panel = (LinearLayout) view.findViewById(R.id.dlg_gspoi_ly);
        this.altitudeSeekBar = (SeekBar) view.findViewById(R.id.gspoi_altitude_sb);
        this.altitudeText = (TextView) view.findViewById(R.id.gspoi_altitude_tv);
        this.closeButton = (ImageView) view.findViewById(R.id.dlg_gspoi_titlebar_close_img);
        this.titleText = (TextView) view.findViewById(R.id.dlg_gspoi_titlebar_title_tv);
        this.altitudeMinusButton = (ImageView) view.findViewById(R.id.gspoi_alt_minus);
        this.altitudePlusButton = (ImageView) view.findViewById(R.id.gspoi_alt_plus);
        this.deleteButton = (ImageView) view.findViewById(R.id.dlg_gspoi_delete_img);
        this.prevButton = (Button) view.findViewById(R.id.gspoi_prev_btn);
        this.nextButton = (Button) view.findViewById(R.id.gspoi_next_btn);
    }

    /**
     * Called from dismiss() before the fragment is removed, while the deleted flag is already set.
     */
    public interface DismissListener {
        void onDismissed(DialogFragment fragment);
    }
}

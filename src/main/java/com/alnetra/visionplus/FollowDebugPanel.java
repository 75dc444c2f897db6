/*
 * Builds a follow-mode debug overlay inside a ScrollView: it shows altitude readings from an
 * AltitudeManager and lets a tester send one-off virtual stick commands on yaw, pitch or roll. The
 * constructor looks up the views and then registers the click handlers. All text updates go
 * through scheduleUpdate, which posts updateDebugText to a main-looper Handler. Tapping the
 * barometer line saves new altitude references and starts a background thread that calls
 * scheduleUpdate about every 100 ms. Closing the panel hides it and interrupts that thread. The
 * handler and the refresh thread are shared between these paths.
 */
package com.alnetra.visionplus;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alnetra.visionplus.manager.AltitudeManager;
import com.mibelio.litchifordji.R;

import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.sdk.flightcontroller.FlightController;

public class FollowDebugPanel {
    private Context context;
    private ScrollView panel;
    /**
     * Source of every value in the barometer line; updateDebugText reads it, and the barometer tap
     * calls saveReferences on it.
     */
    private AltitudeManager flightData;
    /**
     * Bound to the main looper, so runnables posted from the refresh thread touch the views on the
     * UI thread.
     */
    private Handler handler;
    private TextView baroText;
    private LinearLayout closeLayout;
    private TextView followDistText;
    private TextView followAngleText;
    private TextView bearingText;
    private TextView speedText;
    private TextView pitchText;
    private TextView rollText;
    private TextView yawMultText;
    private TextView sdkFix1Text; private Switch sdkFix1Switch;
    private TextView sdkFix2Text; private Switch sdkFix2Switch;
    private TextView horizSpeedText;
    private SeekBar yawMultSeek;
    private SeekBar horizSpeedSeek;
    private TextView veloXText;
    private TextView veloYText;
    private TextView pitchCompensText;
    private TextView rollCompensText;
    private TextView maxCompensText;
    private SeekBar maxCompensSeek;
    private TextView pitchPlusText;
    private TextView pitchMinusText;
    private TextView rollPlusText;
    private TextView rollMinusText;
    private TextView yawPlusText;
    private TextView yawMinusText;
    private SeekBar ctrlModeSeek;
    private TextView ctrlModeText;
    private TextView veloMultText;
    private TextView veloThreshText;
    private SeekBar veloThreshSeek;
    private SeekBar veloMultSeek;
    private TextView velXText;
    private TextView velYText;
    /**
     * Null while no refresh loop runs. It is set in onReferenceSet and cleared by the close
     * handler, and both run on the main thread.
     */
    private Thread refreshThread;

    public FollowDebugPanel(Context context, ScrollView panel, AltitudeManager flightData) {
        // Setup runs only when VisionTools.isDebugBuild() is true. Otherwise every field stays null,
        // and scheduleUpdate checks the same condition before using handler.
        if(!VisionTools.isDebugBuild()) return;

        this.flightData = flightData;
        this.panel = panel;
        this.context = context;
        handler = new Handler(context.getMainLooper());

        // Each lookup is scoped to the panel, and each cast assumes the layout holds a view of
        // that type under that id.
        closeLayout = (LinearLayout)panel.findViewById(R.id.debug_close_ly);
        followDistText = (TextView)panel.findViewById(R.id.debug_follow_dist);
        followAngleText = (TextView)panel.findViewById(R.id.debug_follow_angle);
        bearingText = (TextView)panel.findViewById(R.id.debug_follow_bearing);
        speedText = (TextView)panel.findViewById(R.id.debug_follow_speed);
        pitchText = (TextView)panel.findViewById(R.id.debug_follow_pitch);
        rollText = (TextView)panel.findViewById(R.id.debug_follow_roll);
        baroText = (TextView)panel.findViewById(R.id.debug_follow_baro);
        yawMultText = (TextView)panel.findViewById(R.id.follow_yawmult_tv);
        sdkFix1Text = (TextView)panel.findViewById(R.id.flw_sdkfix_tv);
        sdkFix2Text = (TextView)panel.findViewById(R.id.flw_sdkfix2_tv);
        sdkFix1Switch = (Switch)panel.findViewById(R.id.flw_sdkfix_sw);
        sdkFix2Switch = (Switch)panel.findViewById(R.id.flw_sdkfix2_sw);
        horizSpeedText = (TextView)panel.findViewById(R.id.follow_horizontalspeed_tv);
        yawMultSeek = (SeekBar)panel.findViewById(R.id.follow_yawmult_sb);
        horizSpeedSeek = (SeekBar)panel.findViewById(R.id.follow_horizontalspeed_sb);
        veloXText = (TextView)panel.findViewById(R.id.debug_follow_velox);
        veloYText = (TextView)panel.findViewById(R.id.debug_follow_veloy);
        pitchCompensText = (TextView)panel.findViewById(R.id.debug_follow_pitchcompens);
        rollCompensText = (TextView)panel.findViewById(R.id.debug_follow_rollcompens);
        maxCompensText = (TextView)panel.findViewById(R.id.follow_maxcompens_tv);
        maxCompensSeek = (SeekBar)panel.findViewById(R.id.follow_maxcompens_sb);
        pitchPlusText = (TextView)panel.findViewById(R.id.debug_follow_pitchplus);
        pitchMinusText = (TextView)panel.findViewById(R.id.debug_follow_pitchminus);
        rollPlusText = (TextView)panel.findViewById(R.id.debug_follow_rollplus);
        rollMinusText = (TextView)panel.findViewById(R.id.debug_follow_rollminus);
        yawMinusText = (TextView)panel.findViewById(R.id.debug_follow_yawminus);
        yawPlusText = (TextView)panel.findViewById(R.id.debug_follow_yawplus);
        ctrlModeSeek = (SeekBar)panel.findViewById(R.id.follow_ctrlmode_sb);
        ctrlModeText = (TextView)panel.findViewById(R.id.flw_ctrlmode_tv);
        velXText = (TextView)panel.findViewById(R.id.follow_velx_tv);
        velYText = (TextView)panel.findViewById(R.id.follow_vely_tv);
        veloMultSeek = (SeekBar)panel.findViewById(R.id.follow_velomult_sb);
        veloThreshSeek = (SeekBar)panel.findViewById(R.id.follow_velothre_sb);
        veloThreshText = (TextView)panel.findViewById(R.id.follow_velothre_tv);
        veloMultText = (TextView)panel.findViewById(R.id.follow_velomult_tv);

        // Must come after the lookups above, because the listeners are attached to the fields they
        // assign.
        bindListeners();
    }

    private void updateDebugText() {
        // Six values with one decimal each: relative baro (baro reference :: raw baro) / relative
        // GPS (GPS reference :: GPS altitude). String.format uses the default locale, so the
        // decimal separator can be a comma.
        baroText.setText(String.format("%.1f (%.1f :: %.1f) / %.1f (%.1f :: %.1f)",
            flightData.getRelativeBaroAltitude(),
            flightData.getBaroReference(),
            flightData.getRawBaroAltitude(),
            flightData.getGpsRelativeAltitude(),
            flightData.getGpsReference(),
            flightData.getGpsAltitude()));
    }

    /**
     * yaw, roll and pitch are given on a ±1000 scale. Roll and pitch become ±15 and yaw becomes
     * ±100, clamped to those limits. For example, 400 gives 6 for roll or pitch and 40 for yaw;
     * 2000 clamps to 15. verticalThrottle is passed unscaled as the fourth argument. Nothing is sent
     * when there is no flight controller, and errors are only logged.
     */
    private void sendVirtualStick(float yaw, float roll, float pitch, float verticalThrottle) {
        final float maxStick = 15; // Maksymalny odchył gałki w trybie Virtual Sticks
        final float maxYaw = 100.0f; // Maksymalny odchył gałki w trybie Virtual Sticks
        // Fetched before scaling, but only used if it is not null.
        FlightController flightController = Litchi.getFlightController();

        roll = Math.max(-maxStick, Math.min(maxStick, roll * maxStick / 1000f));
        pitch = Math.max(-maxStick, Math.min(maxStick, pitch * maxStick / 1000f));
        yaw = Math.max(-maxYaw, Math.min(maxYaw, yaw * maxYaw / 1000f));
        if (flightController != null) {
            // The method takes yaw first, but FlightControlData is built as pitch, roll, yaw,
            // throttle, so the arguments are reordered here.
            flightController.sendVirtualStickFlightControlData(new FlightControlData(pitch, roll, yaw, verticalThrottle), djiError -> {
                if (djiError != null) {
                    Log.d("FollowDebugFrame", String.format("sendVirtualStickFlightControlData err: %s", djiError.getDescription()));
                }
            });
        }
    }
    private void bindListeners() {
        // Hides the panel and stops the refresh loop. Nulling the field lets a later barometer tap
        // start a fresh thread.
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                panel.setVisibility(View.GONE);
                if (refreshThread != null) {
                    refreshThread.interrupt();
                    refreshThread = null;
                }
            }
        });

        // Each of the six arrows sends one command with 400 on a single axis and 0 elsewhere.
        // Nothing here resends it or sends a zero command afterwards.
        yawMinusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVirtualStick(-400, 0, 0, 0);
            }
        });
        yawPlusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVirtualStick(400, 0, 0, 0);
            }
        });
        pitchMinusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVirtualStick(0, 0, -400, 0);
            }
        });
        pitchPlusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVirtualStick(0, 0, 400, 0);
            }
        });
        rollMinusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVirtualStick(0, -400, 0, 0);
            }
        });
        rollPlusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVirtualStick(0, 400, 0, 0);
            }
        });

        // Tapping the barometer readout stores the current readings as references, then shows the
        // result and begins live refreshing.
        baroText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flightData.saveReferences();
                // The click already runs on the main thread; posting defers the toast, refresh and
                // thread start until after this handler returns.
                handler.post(()->onReferenceSet());
            }

            private void onReferenceSet() {
                Toast.makeText(context, "Altitude reference set", Toast.LENGTH_SHORT).show();
                scheduleUpdate();
                // Starts, once, a background loop that schedules a text update about every 100 ms,
                // until closing the panel interrupts it.
                if (refreshThread == null) {
                    refreshThread = new Thread(()->refreshLoop());
                    refreshThread.start();
                }
            }

            // Runs on the background thread. An interrupt during the sleep ends the loop at once.
            // An interrupt during scheduleUpdate leaves the flag set, so the next sleep throws
            // straight away and the loop still ends.
            private void refreshLoop() {
                while(true) {
                    try {
                        Thread.sleep(100);
                        scheduleUpdate();
                    } catch(InterruptedException e) {
                        return;
                    }
                }
            }
        });
    }

    /**
     * Safe to call from any thread, because the update is posted to the main thread. Does nothing
     * unless VisionTools.isDebugBuild() is true.
     */
    public void scheduleUpdate() {
        // handler is only assigned in debug builds, so this check also keeps a null handler from
        // being used.
        if(VisionTools.isDebugBuild()) handler.post(()->updateDebugText());
    }
}

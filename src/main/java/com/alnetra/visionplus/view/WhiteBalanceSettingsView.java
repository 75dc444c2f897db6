/*
 * Shows a seek bar for a custom white balance color temperature and sends the chosen value to the
 * current camera. A drag posts message 4096 to a main-looper handler, which updates colorValue,
 * the label and its position, then queues message 8192 so the camera is set only after 50 ms
 * without movement. Releasing the thumb sends the value at once. Values read back from
 * Litchi.refreshEvent move the slider through syncColorFromCamera, unless a drag is in progress.
 * onFinishInflate must run first, since it creates the handler, listeners and view references the
 * slider path relies on.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnetra.visionplus.CameraSettings;
import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.manager.CameraOptions;
import com.mibelio.litchifordji.R;

import dji.common.camera.SettingsDefinitions;
import dji.common.camera.WhiteBalance;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.camera.Camera;

import java.lang.ref.WeakReference;

public class WhiteBalanceSettingsView extends LinearLayout implements View.OnClickListener {

    private OnClickListener topLayoutClickListener = null;
    private SeekBar.OnSeekBarChangeListener seekBarListener = null;
    private TextView valueTextView = null;
    private SeekBar valueSeekBar = null;
    private Button wbOkButton;
    private Context context = null;
    /**
     * True only between onStartTrackingTouch and onStopTrackingTouch. Progress changes outside a
     * drag are ignored, and camera pushes are not applied during one, so they never move the thumb
     * under the finger.
     */
    private boolean tracking = false;

    /**
     * Created in initListeners, so it stays null until onFinishInflate runs outside edit mode.
     */
    private WeakHandler handler = null;

    private int marginLeft = 0;
    /**
     * Track width, computed as the setting width minus both margins, used to place the value label
     * over the thumb.
     */
    private int sliderWidth = 0;

    private final int[] colorRange = CameraOptions.pitchRates;
    /**
     * Number of progress steps on the slider; progress 0 stands for colorRange[0].
     */
    private final int rangeSpan = colorRange[1] - colorRange[0];

    private CameraSettingsSubSubView.ThirdViewListener thirdViewListener = null;

    /**
     * Color temperature times 100; for example a slider value of 56 is stored as 5600 and divided
     * by 100 again before it is sent.
     */
    private int colorValue = 0;

    /**
     * Holds the view only weakly, so delayed messages waiting on the main looper do not keep a
     * removed view reachable.
     */
    private final static class WeakHandler extends Handler {

        private final WeakReference viewRef;

        private WeakHandler(WhiteBalanceSettingsView view) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference(view);
        }

        @Override
        public void handleMessage(Message msg) {
            WhiteBalanceSettingsView view = (WhiteBalanceSettingsView) this.viewRef.get();
            // 4096 (slider-moved) applies the slider, 8192 (the drag rested for 50 ms) sends the
            // value to the camera. A message arriving after the view was collected is dropped.
            if (view == null) {
                return;
            }
            if (msg.what == 8192) {
                view.setCustomWhiteBalance();
                return;
            }
            if (msg.what != 4096) {
                return;
            }
            // Reads the bar's current progress instead of a message argument, so the latest thumb
            // position is used even if the message was posted earlier.
            WhiteBalanceSettingsView.applyProgress(view, msg.arg1, false, getValueSeekBar(view).getProgress());
        }


        private static SeekBar getValueSeekBar(WhiteBalanceSettingsView cameraSettingsWhiteBalanceView) {
            return cameraSettingsWhiteBalanceView.valueSeekBar;
        }

    }

    public WhiteBalanceSettingsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhiteBalanceSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    private static void applyProgress(WhiteBalanceSettingsView view, int type, boolean forceUpdate, int progress) {
        view.scheduleColorUpdate(type, forceUpdate, progress);
    }

    /**
     * Removing any pending 8192 first restarts the 50 ms wait on each call, and lets a forced send
     * cancel a queued one so the camera is not set twice. Only type 0 updates colorValue; progress
     * 36 gives (colorRange[0] + 36) * 100.
     */
    private void scheduleColorUpdate(int type, boolean forceUpdate, int progress) {
        handler.removeMessages(8192);

        if (type == 0) {
            Log.d("WhiteBalanceSettings", String.format("setting mColorValue from slider to %d", (colorRange[0] + progress) ));
            colorValue = (colorRange[0] + progress) * 100;
            valueTextView.setText(String.valueOf(colorValue));
            positionValueLabel(valueTextView, valueSeekBar, progress, rangeSpan, false);
        }

        // Only a forced update sends to the camera right away. Other calls queue the 8192 message,
        // which sends it 50 ms later.
        if (forceUpdate) {
            setCustomWhiteBalance();
        } else {
            handler.sendMessageDelayed(handler.obtainMessage(8192, type, progress), 50);
        }

    }

    /**
     * Resolves the margins and track width, creates the handler and builds both listeners;
     * onFinishInflate attaches them afterwards.
     */
    private void initListeners() {
        int marginLeft = this.context.getResources().getDimensionPixelSize(R.dimen.camera_simple_marginleft);
        int marginRight = this.context.getResources().getDimensionPixelSize(R.dimen.camera_simple_marginright);
        this.marginLeft = marginLeft;
        sliderWidth = (this.context.getResources().getDimensionPixelSize(R.dimen.camera_setting_width) - marginLeft) - marginRight;
        handler = new WeakHandler(this);
        topLayoutClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (R.id.camera_setting_wb_top_ly == v.getId()) {
                    thirdViewListener.onThirdViewClicked(WhiteBalanceSettingsView.this, 0);
                }
            }
        };
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(!fromUser) return;
                if(!tracking) return;

                if (valueSeekBar == seekBar) {
                    handler.removeMessages(4096);
                    // arg1 is always 0 here because the branch already matched the bar. Dropping
                    // the earlier 4096 message merges rapid changes into one handler pass.
                    handler.sendMessageDelayed(handler.obtainMessage(4096, valueSeekBar == seekBar ? 0 : 1, 0), 0);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                if (valueSeekBar == seekBar) {
                    handler.removeMessages(4096);
                    // The final position is applied with forceUpdate true, so the camera receives
                    // it immediately instead of after the 50 ms delay.
                    applyProgress(WhiteBalanceSettingsView.this, valueSeekBar != seekBar ? 1 : 0, true, seekBar.getProgress());
                }
            }
        };
    }

    /**
     * Runs on a new thread and reads colorValue when that thread runs, not when this is called.
     * With no current camera nothing is sent. On success the sent balance is stored in
     * Litchi.refreshEvent and posted on the event bus; on failure the error is only logged.
     */
    private void setCustomWhiteBalance() {
        Log.d("WhiteBalanceSettings", String.format("going to set wb custom to %d", colorValue));
        new Thread(new Runnable() {

            @Override
            public void run() {
                Camera mCamera = Litchi.getCurrentCamera();
                if (mCamera != null) {
                    // Scales back to the camera's unit; 5600 becomes 56, and the int cast drops
                    // any remainder.
                    final WhiteBalance balance = new WhiteBalance(SettingsDefinitions.WhiteBalancePreset.CUSTOM, (int) (colorValue / 100.0F));
                    mCamera.setWhiteBalance(balance, new CommonCallbacks.CompletionCallback() {

                        @Override
                        public void onResult(DJIError djiError) {
                            if (djiError == null) {
                                Litchi.refreshEvent.whiteBalance = balance;
                                Litchi.getEventBus().post(Litchi.refreshEvent);
                                return;
                            }
                            Log.d("WhiteBalanceSettings", String.format("setWhiteBalanceAndColorTemperature error: %s", djiError.getDescription()));
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Expects a value already scaled by 100; 5600 gives progress 56 minus colorRange[0]. It only
     * updates the UI and never sends to the camera.
     */
    private void updateColorFromPush(int color) {
        Log.d("WhiteBalanceSettings", String.format("setting color from push to %d", color));
        colorValue = color;
        valueTextView.setText(String.valueOf(colorValue));
        int progress = (colorValue / 100) - colorRange[0];
        valueSeekBar.setProgress(progress);
        positionValueLabel(valueTextView, valueSeekBar, progress, rangeSpan, false);
    }

    // Centers the value label above the seek bar thumb
    private void positionValueLabel(TextView textView, SeekBar seekBar, int progress, int rangeSpan, boolean isPitch) {
        // Maps progress into the track with 10 units of padding at each end. With sliderWidth 600
        // and rangeSpan 80, progress 0 gives 60 and progress 80 gives 540; half the label's
        // measured width is then subtracted to center it.
        int adjustedWidth = (sliderWidth * (progress + 10)) / (rangeSpan + 20);
        ViewGroup.MarginLayoutParams labelPos = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
        int left = marginLeft + adjustedWidth - textView.getMeasuredWidth() / 2;

        // Layout params are reassigned only when the margin changes, so repeated identical updates
        // request no new layout.
        if(left != labelPos.leftMargin) {
            labelPos.leftMargin = left;
            textView.setLayoutParams(labelPos);
        }
    }

    /**
     * Acts only while the view is shown. A temperature outside 20..100 falls back to 60, so 56
     * becomes 5600 and 150 becomes 6000; an equal value or a drag in progress leaves the UI
     * unchanged.
     */
    public void syncColorFromCamera() {
        if (isShown()) {
            CameraSettings camSettings = Litchi.refreshEvent;
            if (camSettings != null) {

                Log.d("WhiteBalanceSettings", String.format("wbcolorP3 is %d", camSettings.whiteBalance.getColorTemperature()));
                int newC = 60;

                if(camSettings.whiteBalance.getColorTemperature() >= 20 && camSettings.whiteBalance.getColorTemperature() <= 100) {
                    newC = camSettings.whiteBalance.getColorTemperature();
                }
                newC = newC * 100;
                if(newC != colorValue) {
                    if(!tracking) {
                        updateColorFromPush(newC);
                    }
                }
            }
        }
    }

    public void hide(boolean isFade) {
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
    }

    public void show(boolean isFade) {
        // 0 is View.VISIBLE. The sync must follow the visibility change, because
        // syncColorFromCamera does nothing unless isShown() is true.
        if (getVisibility() != 0) {
            setVisibility(0);
            syncColorFromCamera();
        }
    }

    @Override
    public void onClick(View v) {
        // The OK button sends the current value before notifying the listener, while the top
        // layout click only notifies.
        setCustomWhiteBalance();
        thirdViewListener.onThirdViewClicked(this, 0);
    }

    @Override
    protected void onFinishInflate() {
        // In edit mode nothing is wired and super.onFinishInflate is not called. initListeners
        // must run before the lines below, which attach the listeners it creates.
        if (!isInEditMode()) {
            initListeners();
            findViewById(R.id.camera_setting_wb_top_ly).setOnClickListener(topLayoutClickListener);
            valueTextView = (TextView) findViewById(R.id.camera_setting_wb_value_tv);
            valueSeekBar = (SeekBar) findViewById(R.id.camera_setting_wb_value_sb);
            valueSeekBar.setOnSeekBarChangeListener(seekBarListener);
            wbOkButton = (Button) findViewById(R.id.wb_ok_btn);
            wbOkButton.setOnClickListener(this);
            super.onFinishInflate();
        }
    }

    public void setOnThirdViewListener(CameraSettingsSubSubView.ThirdViewListener listener) {
        thirdViewListener = listener;
    }

}

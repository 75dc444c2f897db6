/*
 * Edits a capture interval between 500 and 60000 ms using a seek bar, a value label that follows
 * the thumb, and plus/minus buttons that step 100 ms. The value lives in
 * VisionPlusActivity.settings.intervalValue, and the seek bar progress is the interval minus 500.
 * During a drag, each user change posts message 4096, which stores the value and schedules 8192
 * after 50 ms. A newer change cancels that 8192, so applyTimerParams runs only once the drag
 * rests. The OK button applies the value and reports to thirdViewListener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.VisionPlusActivity;
import com.alnetra.visionplus.util.RepeatTouchListener;
import com.mibelio.litchifordji.R;

import java.lang.ref.WeakReference;

public class TimerSettingsView extends LinearLayout implements View.OnClickListener {

    /**
     * Main-looper handler holding the view weakly. Message 4096 applies the seek bar's current
     * progress, not a value carried in the message; 8192, sent once a drag rests for 50 ms,
     * applies the interval as OK does.
     */
    private static final class TimerHandler extends Handler {
        private final WeakReference<TimerSettingsView> viewRef;

        private TimerHandler(TimerSettingsView view) {
            super(Looper.getMainLooper());
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            TimerSettingsView view = this.viewRef.get();
            if (view != null && msg.what == 4096) {
                int progress = TimerSettingsView.getValueSeekBar(view).getProgress();
                TimerSettingsView.applyInterval(view, msg.arg1, false, progress);
            } else if (view != null && msg.what == 8192) {
                view.applyTimerParams();
            }
        }
    }

    private Context context;
    private Button okButton;
    private TimerHandler handler;
    private int marginLeft;
    private ImageView minusImage;
    private ImageView plusImage;
    private SeekBar valueSeekBar;
    private TextView valueText;
    private OnClickListener topClickListener;
    private SeekBar.OnSeekBarChangeListener seekBarListener;
    /**
     * Interval bounds in ms. intervalSpan, 59500, is the progress range that positionValueLabel
     * maps onto the track.
     */
    private final int[] intervalRange;
    private final int intervalSpan;
    private CameraSettingsSubSubView.ThirdViewListener thirdViewListener;
    /**
     * True from start to end of a touch drag. It gates handling of user progress and blocks
     * refreshInterval.
     */
    private boolean tracking;
    /**
     * Pixel width of the track area: the setting width minus both side margins.
     */
    private int trackWidth;

    public TimerSettingsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TimerSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.handler = null;
        this.marginLeft = 0;
        this.plusImage = null;
        this.minusImage = null;
        this.okButton = null;
        this.topClickListener = null;
        this.seekBarListener = null;
        this.valueText = null;
        this.valueSeekBar = null;
        this.tracking = false;
        this.trackWidth = 0;
        this.intervalRange = new int[]{500, 60000};
        this.intervalSpan = this.intervalRange[1] - this.intervalRange[0];
        this.thirdViewListener = null;
        this.context = context;
    }

    /**
     * Each call first cancels a pending 8192, so a burst of changes within 50 ms leaves only the
     * last scheduled. Source 0 is the interval slider: progress 1000 stores 1500 ms and shows
     * "1.50s". With immediate true, as on release, nothing is scheduled, so this path does not
     * call applyTimerParams.
     */
    private void onSliderChanged(int sourceView, boolean immediate, int progress) {
        this.handler.removeMessages(8192);
        if (sourceView == 0) {
            VisionPlusActivity.settings.setIntervalValue(this.intervalRange[0] + progress);
            Log.d("TimerSettingsView", String.format("setting mIntervalValue from slider to %d", new Object[]{Integer.valueOf(VisionPlusActivity.settings.intervalValue)}));
            this.valueText.setText(String.format("%.2fs", new Object[]{Float.valueOf(((float) VisionPlusActivity.settings.intervalValue) / 1000.0f)}));
            positionValueLabel(this.valueText, this.valueSeekBar, progress, this.intervalSpan, false);
        }

        if (!immediate) {
            // The handler ignores the args on 8192 and applies whatever is in settings.
            this.handler.sendMessageDelayed(this.handler.obtainMessage(8192, sourceView, progress), 50);
        }
    }

    private void setupListeners() {
        int leftMargin = this.context.getResources().getDimensionPixelSize(R.dimen.camera_simple_marginleft);
        int rightMargin = this.context.getResources().getDimensionPixelSize(R.dimen.camera_simple_marginright);
        this.marginLeft = leftMargin;
        this.trackWidth = this.context.getResources().getDimensionPixelSize(R.dimen.camera_setting_width) - leftMargin - rightMargin;

        this.handler = new TimerHandler(this);

        // Forwards a click on the top layout as item 0. thirdViewListener must have been set by
        // then.
        this.topClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (R.id.camera_setting_timer_top_ly == view.getId()) {
                    TimerSettingsView.getThirdViewListener(TimerSettingsView.this).onThirdViewClicked(TimerSettingsView.this, 0);
                }
            }
        };

        this.seekBarListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags act here, so setProgress from setInterval does not loop back
                // through this listener.
                if (fromUser && TimerSettingsView.isTracking(TimerSettingsView.this)) {
                    if (TimerSettingsView.getValueSeekBar(TimerSettingsView.this) == seekBar) {
                        TimerSettingsView.handlerOf(TimerSettingsView.this).removeMessages(4096);
                        // Any queued 4096 is replaced and resent with zero delay. Within this
                        // branch the source argument always comes out 0.
                        TimerSettingsView.handlerOf(TimerSettingsView.this).sendMessageDelayed(
                                TimerSettingsView.handlerOf(TimerSettingsView.this).obtainMessage(4096,
                                        TimerSettingsView.getValueSeekBar(TimerSettingsView.this) == seekBar ? 0 : 1, 0),
                                0);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                TimerSettingsView.setTracking(TimerSettingsView.this, true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Release clears tracking, drops a queued 4096 and stores the final progress
                // immediately, which also cancels a pending 8192.
                TimerSettingsView.setTracking(TimerSettingsView.this, false);
                if (TimerSettingsView.getValueSeekBar(TimerSettingsView.this) == seekBar) {
                    TimerSettingsView.handlerOf(TimerSettingsView.this).removeMessages(4096);
                    TimerSettingsView.applyInterval(TimerSettingsView.this, TimerSettingsView.getValueSeekBar(TimerSettingsView.this) != seekBar ? 1 : 0, true, seekBar.getProgress());
                }
            }
        };
    }

    /**
     * Sets forceUpdate on the shared Litchi.refreshEvent and posts it, together with a new
     * CaptureModeChangedEvent, from a fresh thread, so the posting runs off the caller's thread.
     */
    private void applyTimerParams() {
        Log.d("TimerSettingsView", String.format("going to set timer param to %d", new Object[]{Integer.valueOf(VisionPlusActivity.settings.intervalValue)}));
        new Thread(() -> {
            Litchi.refreshEvent.forceUpdate = true;
            Litchi.getEventBus().post(Litchi.refreshEvent);
            Litchi.getEventBus().post(new VisionPlusActivity.CaptureModeChangedEvent());
        }).start();
    }

    private void setInterval(int interval) {
        Log.d("TimerSettingsView", String.format("setting timer interval from push to %d", new Object[]{Integer.valueOf(interval)}));
        // Clamps to the range: 60050 becomes 60000, and 400 becomes 500.
        interval = Math.max(this.intervalRange[0], Math.min(this.intervalRange[1], interval));
        VisionPlusActivity.settings.setIntervalValue(interval);
        this.valueText.setText(String.format("%.2fs", new Object[]{Float.valueOf(((float) VisionPlusActivity.settings.intervalValue) / 1000.0f)}));
        int progress = VisionPlusActivity.settings.intervalValue - this.intervalRange[0];
        // A programmatic change arrives with fromUser false, so the seek bar listener ignores it.
        this.valueSeekBar.setProgress(progress);
        positionValueLabel(this.valueText, this.valueSeekBar, progress, this.intervalSpan, false);
    }

    private void positionValueLabel(TextView label, SeekBar seekBar, int progress, int range, boolean fullProgress) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) label.getLayoutParams();
        // Maps progress onto the track with 10 units of padding at each end, then centres the
        // label on that point. With trackWidth 400 and progress 29750 of 59500, 400*29760/59520 =
        // 200 px past marginLeft, minus half the label width. Integer division truncates.
        int leftMargin = (this.trackWidth * (progress + 10)) / (range + 20) + this.marginLeft - (label.getMeasuredWidth() / 2);
        // Layout params are reassigned only when the margin actually moves.
        if (leftMargin != params.leftMargin) {
            params.leftMargin = leftMargin;
            label.setLayoutParams(params);
        }
    }

    /**
     * Resyncs from settings only while visible and not being dragged, so an outside update never
     * moves the thumb under the user's finger.
     */
    public void refreshInterval() {
        if (isShown() && !this.tracking) {
            setInterval(VisionPlusActivity.settings.intervalValue);
        }
    }

    public void hide(boolean immediate) {
        if (getVisibility() != GONE) {
            setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        applyTimerParams();
        this.thirdViewListener.onThirdViewClicked(this, 0);
    }

    @Override
    protected void onFinishInflate() {
        if (!isInEditMode()) {
            // setupListeners must come first: it creates the handler, topClickListener and
            // seekBarListener that are wired below.
            setupListeners();
            findViewById(R.id.camera_setting_timer_top_ly).setOnClickListener(this.topClickListener);
            this.valueText = (TextView) findViewById(R.id.camera_setting_timer_value_tv);
            this.plusImage = (ImageView) findViewById(R.id.timer_plus);
            this.minusImage = (ImageView) findViewById(R.id.timer_minus);
            this.valueSeekBar = (SeekBar) findViewById(R.id.camera_setting_timer_value_sb);
            this.valueSeekBar.setOnSeekBarChangeListener(this.seekBarListener);
            this.okButton = (Button) findViewById(R.id.timer_ok_btn);
            this.okButton.setOnClickListener(this);
            // Each step is posted to the handler so pushInterval runs on the main looper. The new
            // value is current progress plus 500, minus 100 ms. It is stored without calling
            // applyTimerParams.
            this.minusImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimerSettingsView.handlerOf(TimerSettingsView.this).post(new Runnable() {
                        @Override
                        public void run() {
                            TimerSettingsView.pushInterval(TimerSettingsView.this, (TimerSettingsView.getValueSeekBar(TimerSettingsView.this).getProgress() + TimerSettingsView.getIntervalRange(TimerSettingsView.this)[0]) - 100);
                        }
                    });
                }
            });
            // Repeat callbacks apply the same 100 ms decrement.
            this.minusImage.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
                @Override
                public void onRepeat() {
                    TimerSettingsView.handlerOf(TimerSettingsView.this).post(new Runnable() {
                        @Override
                        public void run() {
                            TimerSettingsView.pushInterval(TimerSettingsView.this, (TimerSettingsView.getValueSeekBar(TimerSettingsView.this).getProgress() + TimerSettingsView.getIntervalRange(TimerSettingsView.this)[0]) - 100);
                        }
                    });
                }
            }));
            // Repeat callbacks add 100 ms, and setInterval clamps the result at 60000.
            this.plusImage.setOnTouchListener(new RepeatTouchListener(new RepeatTouchListener.OnRepeatListener() {
                @Override
                public void onRepeat() {
                    TimerSettingsView.handlerOf(TimerSettingsView.this).post(new Runnable() {
                        @Override
                        public void run() {
                            TimerSettingsView.pushInterval(TimerSettingsView.this, (TimerSettingsView.getValueSeekBar(TimerSettingsView.this).getProgress() + TimerSettingsView.getIntervalRange(TimerSettingsView.this)[0]) + 100);
                        }
                    });
                }
            }));
            this.plusImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    TimerSettingsView.handlerOf(TimerSettingsView.this).post(new Runnable() {
                        @Override
                        public void run() {
                            TimerSettingsView.pushInterval(TimerSettingsView.this, (TimerSettingsView.getValueSeekBar(TimerSettingsView.this).getProgress() + TimerSettingsView.getIntervalRange(TimerSettingsView.this)[0]) + 100);
                        }
                    });
                }
            });
            super.onFinishInflate();
        }
    }

    public void setOnThirdViewListener(CameraSettingsSubSubView.ThirdViewListener listener) {
        this.thirdViewListener = listener;
    }

    /**
     * Static accessors used by TimerHandler and the anonymous listeners to reach the view's fields
     * and methods.
     */
    static TimerHandler handlerOf(TimerSettingsView view) {
        return view.handler;
    }

    static int[] getIntervalRange(TimerSettingsView view) {
        return view.intervalRange;
    }

    static SeekBar getValueSeekBar(TimerSettingsView view) {
        return view.valueSeekBar;
    }

    static CameraSettingsSubSubView.ThirdViewListener getThirdViewListener(TimerSettingsView view) {
        return view.thirdViewListener;
    }

    static boolean isTracking(TimerSettingsView view) {
        return view.tracking;
    }

    static void setTracking(TimerSettingsView view, boolean tracking) {
        view.tracking = tracking;
    }

    /**
     * Passes the source, immediate flag and progress straight to onSliderChanged, where only
     * source 0 updates the value.
     */
    static void applyInterval(TimerSettingsView view, int sourceView, boolean immediate, int progress) {
        view.onSliderChanged(sourceView, immediate, progress);
    }

    static void pushInterval(TimerSettingsView view, int interval) {
        view.setInterval(interval);
    }
}

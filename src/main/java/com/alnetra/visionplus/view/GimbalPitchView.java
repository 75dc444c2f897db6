/*
 * Shows the gimbal pitch on a disabled seek bar, with a text label that follows the thumb. Once
 * attachAndShow registers the view on the event bus, each GimbalPitchEvent is turned into a seek
 * bar position from 0 to 120. updatePitch applies that position and raises the view to full
 * opacity. A main-looper handler dims the view back to 0.7 alpha three seconds after the last
 * change, and the label is redrawn whenever the whole-number part of the pitch changes.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.VisionPlusActivity;
import com.mibelio.litchifordji.R;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GimbalPitchView extends RelativeLayout {
    private SeekBar pitchSeekBar;
    private TextView pitchLabel;
    private int pitchValue;
    private float targetPitch;
    private float lastPitch = 0.0f;
    private PitchHandler handler;
    private SeekBar.OnSeekBarChangeListener seekListener;

    private static final class PitchHandler extends Handler {
        /**
         * Holds the view through a WeakReference, so a pending dim message does not keep the view
         * reachable; the message is ignored once the view has been collected.
         */
        private final WeakReference viewRef;

        private PitchHandler(GimbalPitchView view) {
            super(Looper.getMainLooper());
            this.viewRef = new WeakReference<>(view);
        }

        public void handleMessage(Message msg) {
            GimbalPitchView view = (GimbalPitchView) this.viewRef.get();
            if (view == null) return;

            view.setAlpha(0.7f);
        }
    }

    public GimbalPitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState(context, attrs, 0);
    }

    private static void applyPitch(GimbalPitchView view, int pitch) {
        view.updatePitch(pitch);
    }

    private void createListeners() {
        this.handler = new PitchHandler(this);
        this.seekListener = new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only the touch release is handled, and it passes the final progress to
                // updatePitch.
                GimbalPitchView.applyPitch(GimbalPitchView.this, seekBar.getProgress());
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }
        };
    }

    private void initState(Context context, AttributeSet attrs, int defStyleAttr) {
        this.pitchSeekBar = null;
        // Float.MIN_VALUE is the smallest positive float, not a negative one, so the first event
        // with any other pitch counts as a change. A starting pitchValue of 30 matches the seek
        // bar progress set in onFinishInflate.
        this.targetPitch = Float.MIN_VALUE;
        this.pitchValue = 30;
        this.handler = null;
        this.seekListener = null;
    }

    /**
     * Progress and the dim timer change only when the clamped value differs. Each change sets full
     * opacity and restarts the 3 second countdown to message 4096, which the handler answers by
     * dimming.
     */
    private void updatePitch(int pitch) {
        if (this.pitchValue != pitch) {
            this.pitchValue = pitch;

            if (getAlpha() != 1.0F) {
                setAlpha(1.0f);
            }

            this.handler.removeMessages(4096);
            this.handler.sendEmptyMessageDelayed(4096, DateUtils.SECOND_IN_MILLIS * 3);
            this.pitchSeekBar.setProgress(this.pitchValue);
        }
        // Compares whole-number parts, so fractional changes to targetPitch do not rewrite the
        // label.
        if ((int) this.targetPitch != (int) this.lastPitch) {
            this.lastPitch = this.targetPitch;
            updateLabel();
        }
    }

    public void attachAndShow() {
        makeVisible();
        setAlpha(0.7f);
        Litchi.getEventBus().register(this);
    }

    public void detachBus() {
        Litchi.getEventBus().unregister(this);
    }

    public void updateLabel() {
        if (this.pitchLabel.getVisibility() != VISIBLE) {
            this.pitchLabel.setVisibility(VISIBLE);
        }
        // Shows 30 minus the pitch, so lastPitch 120 reads -90 and 30 reads 0. The label is then
        // moved to the thumb's left edge plus the thumb offset.
        this.pitchLabel.setText(String.format("%d", (-((int) this.lastPitch - 30))));
        Rect thumbDrawableRect = this.pitchSeekBar.getThumb().getBounds();
        this.pitchLabel.setX((float) (thumbDrawableRect.left + this.pitchSeekBar.getThumbOffset()));
    }

    public void makeVisible() {
        super.setVisibility(VISIBLE);
        setAlpha(0.7f);
    }

    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VisionPlusActivity.GimbalPitchEvent event) {
        // Scales the raw event pitch by 0.12 and subtracts the result from 120: 0 gives 120, 750
        // gives 30 and 1000 gives 0. Only the seek bar value is clamped to 0..120; targetPitch
        // keeps the unclamped value, which the label uses.
        float pitch = 120.0f - (((float) event.pitch) * 0.12f);
        if (pitch != this.targetPitch) {
            this.targetPitch = pitch;
            int pitchInt = (int) pitch;
            if (pitchInt < 0) {
                pitchInt = 0;
            } else if (pitchInt > 120) {
                pitchInt = 120;
            }
            updatePitch(pitchInt);
        }
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode())
            return;

        createListeners();
        this.pitchLabel = (TextView) findViewById(R.id.gimbal_pitch_tv);
        this.pitchSeekBar = (SeekBar) findViewById(R.id.gimbal_pitch_sb);
        this.pitchSeekBar.setOnSeekBarChangeListener(this.seekListener);
        // The bar is disabled, so it only displays the pitch. The max of 120 and the start of 30
        // match the range and starting value used by the event handler.
        this.pitchSeekBar.setEnabled(false);
        this.pitchSeekBar.setMax(120);
        this.pitchSeekBar.setProgress(30);
        // The label takes the thumb's intrinsic size so that it can sit over the thumb.
        this.pitchLabel.setWidth(this.pitchSeekBar.getThumb().getIntrinsicWidth());
        this.pitchLabel.setHeight(this.pitchSeekBar.getThumb().getIntrinsicHeight());
    }

}

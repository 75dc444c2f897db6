/*
 * Draws a brightness histogram as white bars rising from the bottom edge. Each HistogramEvent
 * posted on the app's event bus is copied into a fixed float array, scaled so the fullest bin is
 * 1, and the view is then redrawn. The view is registered on the bus only while it is attached to
 * a window, so events posted while it is detached don't reach it.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alnetra.visionplus.Litchi;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.opencv.core.Mat;

/**
 * Brightness histogram of the video: one bar per bin, scaled to the fullest bin. The bins come
 * from VideoManager in a HistogramEvent.
 */
public class HistogramView extends View {
    /** Bins of the gray-level histogram over 0..255. */
    public static int binCount = 64;

    /** A histogram as calcHist gives it: binCount rows of one float. */
    public static class HistogramEvent {
        public final Mat histogram;

        public HistogramEvent(Mat histogram) {
            this.histogram = histogram;
        }
    }

    /**
     * Sized from binCount when the view is built, so changing binCount later doesn't resize
     * existing views; histogram rows past this length are ignored.
     */
    private final float[] bins = new float[binCount];
    private final Paint paint = new Paint();

    public HistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Litchi.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Litchi.getEventBus().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HistogramEvent event) {
        float max = 0;
        for (int i = 0; i < bins.length && i < event.histogram.rows(); i++) {
            // Reads the first channel of column 0 in row i, narrowing the double to float.
            bins[i] = (float) event.histogram.get(i, 0)[0];
            max = Math.max(max, bins[i]);
        }
        for (int i = 0; i < bins.length; i++) {
            // For example, counts 10, 40 and 20 become 0.25, 1 and 0.5; when every count is 0 the
            // bins stay 0 and there is no division by zero.
            bins[i] = max > 0 ? bins[i] / max : 0;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a width of 320 and 64 bins each bar is 5 px wide; its top is at height × (1 − bin),
        // so a bin of 1 fills the full height and a bin of 0 draws nothing.
        float barWidth = (float) getWidth() / bins.length;
        for (int i = 0; i < bins.length; i++) {
            canvas.drawRect(i * barWidth, getHeight() * (1 - bins[i]), (i + 1) * barWidth, getHeight(), paint);
        }
    }
}

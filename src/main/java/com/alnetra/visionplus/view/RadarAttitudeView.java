/*
 * Draws concentric rings whose spacing follows a distance on a base-2 log scale, so the rings
 * appear to zoom smoothly as the distance grows. setDistance stores the distance and asks for a
 * redraw. onDraw reduces it to the fractional part of its log2 relative to
 * baseDistance*lineDistance. That fraction both narrows the ring step and fades alternate rings.
 * One Paint serves every circle, and its colour is set again before each one.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.alnetra.visionplus.VisionTools;
import com.mibelio.litchifordji.R;

public class RadarAttitudeView extends View {

    private final Paint paint;
    private int ringColor;
    private int baseDistance;
    private int lineDistance;
    private int strokeWidth;
    private float distance;

    public RadarAttitudeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarAttitudeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.paint = new Paint();
        this.ringColor = 0x77ffffff;
        this.baseDistance = 100;
        this.lineDistance = 4;
        this.strokeWidth = 0;
        this.distance = 0.0f;
        initPaint();
    }

    /**
     * In edit mode the Paint keeps its defaults. Otherwise the stroke is 1 dp in pixels, capped at
     * 2 px.
     */
    private void initPaint() {
        if (isInEditMode()) {
            return;
        }

        this.paint.setAntiAlias(true);
        this.paint.setColor(getContext().getResources().getColor(R.color.white_lighter));
        this.paint.setStyle(Paint.Style.STROKE);
        this.strokeWidth = VisionTools.dpToPx(getContext(), 1);
        if (this.strokeWidth > 2) {
            this.strokeWidth = 2;
        }
        this.paint.setStrokeWidth(this.strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawRings(canvas);
    }

    private void drawRings(Canvas canvas) {
        float ringSpacing;
        float fraction = logFraction(this.distance);
        float radius = ((float) (getWidth() - 2)) * 0.5f;
        // Step is radius/4 at fraction 0 and nears radius/8 as the fraction nears 1. At radius/8
        // the even rings sit where the radius/4 rings sat, so when the fraction wraps back to 0
        // only the faded odd rings vanish.
        float step = radius / ((1.0f + fraction) * 4.0f);
        // Only odd rings use the faded colour, so they are the ones that dissolve as the scale
        // approaches the next doubling.
        int fadedColor = fadedColor(fraction);
        this.paint.setColor(this.ringColor);
        canvas.drawCircle(radius, radius, radius, this.paint);

        // Rings stop before reaching the outer circle drawn above; fraction 0 gives three inner
        // rings at 1/4, 1/2 and 3/4 of the radius.
        for (int ringIndex = 1; (ringSpacing = ((float) ringIndex) * step) < radius; ringIndex++) {
            if (ringIndex % 2 == 0) {
                this.paint.setColor(this.ringColor);
            } else {
                this.paint.setColor(fadedColor);
            }
            canvas.drawCircle(radius, radius, ringSpacing, this.paint);
        }
    }

    // Fractional part of log2(distance / (baseDistance * lineDistance))
    private float logFraction(float distanceValue) {
        boolean hasDistance = true;
        // With the 400 reference, 1200 gives log2(3) ≈ 1.585 and so fraction 0.585. Exactly the
        // reference, or 0, returns 0 without calling log.
        if (distanceValue == this.baseDistance * this.lineDistance) {
            hasDistance = false;
        }

        if (!hasDistance || distanceValue == 0.0f) {
            return 0.0f;
        }

        float f = (float) (Math.log(distanceValue / ((float) (this.baseDistance * this.lineDistance))) / Math.log(2.0d));
        return f - ((float) ((int) f));
    }

    /**
     * Alpha drops linearly with the fraction: alpha 0x77 (119) at fraction 0.5 becomes 59.
     */
    private int fadedColor(float fraction) {
        return Color.argb(
                (int) (((float) Color.alpha(this.ringColor)) * (1.0f - fraction)),
                Color.red(this.ringColor),
                Color.green(this.ringColor),
                Color.blue(this.ringColor));
    }

    /**
     * Redraws only on a real change. postInvalidate may be called off the UI thread.
     */
    public void setDistance(float distanceValue) {
        if (this.distance != distanceValue) {
            this.distance = distanceValue;
            postInvalidate();
        }
    }

    /**
     * Integer division by baseDistance: 400 gives 4, so the reference is 400. 450 would also give
     * 4.
     */
    public void setLineDistance(int newDistance) {
        this.lineDistance = newDistance / this.baseDistance;
        postInvalidate();
    }
}

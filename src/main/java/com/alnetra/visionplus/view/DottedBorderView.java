/*
 * Draws a white dashed rectangle around its bounds and animates it by redrawing every frame with a
 * shifted dash phase.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class DottedBorderView extends LinearLayout {
    Path path;
    private Paint paint;
    private int phase = 0;
    private ArrayList effects = new ArrayList();

    public DottedBorderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setColor(Color.WHITE);
        this.paint.setStrokeWidth(5.0F);
        // A layout draws nothing of its own by default; the border is drawn in onDraw.
        setWillNotDraw(false);
    }

    /**
     * Rebuilds the rectangle for the current size and precomputes 15 dash effects with phases 0 to
     * 14. The pattern is 10 on and 5 off, 15 units long, so these phases cover one full cycle.
     */
    public void buildPath() {
        this.path = new Path();
        this.path.addRect(0.0F, 0.0F, getWidth(), getHeight(), Path.Direction.CW);
        this.effects.clear();
        for (int i = 0; i < 15; i++)
            this.effects.add(new DashPathEffect(new float[]{10.0F, 5.0F}, i));
    }

    /**
     * Each draw uses one precomputed effect and advances the phase modulo 15, so the dashes crawl
     * one unit per frame. invalidate runs even before a path exists, so drawing repeats
     * continuously.
     */
    protected void onDraw(Canvas canvas) {
        if (this.path != null) {
            this.paint.setPathEffect((PathEffect) this.effects.get(this.phase));
            canvas.drawPath(this.path, this.paint);
            this.phase = (this.phase + 1) % 15;
        }
        invalidate();
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Rebuilding after every layout keeps the rectangle and its effects matched to the new
        // width and height.
        super.onLayout(changed, left, top, right, bottom);
        buildPath();
    }
}

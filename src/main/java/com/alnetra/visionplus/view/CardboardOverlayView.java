/*
 * Draws the same heads-up overlay twice, once per eye, for side-by-side viewing. The horizontal
 * layout holds two EyeView children of equal weight. Each eye builds its own label, exposure text,
 * home arrow, record icon and record time text in code, and places them by fractions of its own
 * size in onLayout. Every public setter writes to both eyes, and the depth offset is applied with
 * opposite signs so the two copies shift apart. The eyes start GONE, and setVisibilityy is the
 * method here that changes their visibility.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mibelio.litchifordji.R;

public class CardboardOverlayView extends LinearLayout {
    private final EyeView leftEye;
    private final EyeView rightEye;

    /**
     * Lays out its children by hand: positions and sizes are fractions of the eye's width and
     * height, and depthOffset shifts them horizontally.
     */
    private class EyeView extends ViewGroup {
        private final TextView subLabel;
        private final ImageView arrowIcon;
        private final TextView recordTimeLabel;
        private final TextView expoLabel;
        private final ImageView recordIcon;
        /**
         * Fraction of the eye width added to each child's x position; it is positive for the left
         * eye and negative for the right.
         */
        private float depthOffset;

        public EyeView(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);

            subLabel = new TextView(context, attributeSet);
            subLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            subLabel.setTypeface(subLabel.getTypeface(), Typeface.BOLD);
            subLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            subLabel.setShadowLayer(3, 0, 0, Color.DKGRAY);
            subLabel.setSingleLine(false);
            addView(subLabel);

            expoLabel = new TextView(context, attributeSet);
            expoLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            expoLabel.setTypeface(expoLabel.getTypeface(), Typeface.BOLD);
            expoLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            expoLabel.setShadowLayer(1.5f, 0, 0, Color.DKGRAY);
            expoLabel.setTextColor(Color.WHITE);
            expoLabel.setAlpha(1.0f);
            expoLabel.setMaxLines(1);
            addView(expoLabel);

            arrowIcon = new ImageView(context, attributeSet);
            arrowIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            arrowIcon.setAdjustViewBounds(true);
            arrowIcon.setImageResource(R.drawable.vr_arrow);
            addView(arrowIcon);

            recordIcon = new ImageView(context, attributeSet);
            recordIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            recordIcon.setImageResource(R.drawable.vr_record);
            recordIcon.setVisibility(GONE);
            addView(recordIcon);

            recordTimeLabel = new TextView(context, attributeSet);
            recordTimeLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
            recordTimeLabel.setTypeface(recordTimeLabel.getTypeface(), Typeface.BOLD);
            recordTimeLabel.setShadowLayer(1.5f, 0, 0, Color.DKGRAY);
            recordTimeLabel.setTextColor(Color.WHITE);
            recordTimeLabel.setAlpha(1.0f);
            recordTimeLabel.setVisibility(GONE);
            recordTimeLabel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            recordTimeLabel.setMaxLines(1);
            addView(recordTimeLabel);

            // Each eye starts hidden until setVisibilityy is called with VISIBLE.
            setVisibility(GONE);
        }

        public void setLabelColor(int color) {
            subLabel.setTextColor(color);
        }

        public void setDepthOffset2(float offset) {
            depthOffset = offset;
        }

        public void setLabelText(String text) {
            subLabel.setText(text);
        }

        public void setLabelAlpha(float alpha) {
            subLabel.setAlpha(alpha);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            // With a 1000 x 500 eye and depthOffset 0.016, the label spans x 16 to 1016 and y 325
            // to 500, the exposure text spans y 190 to 315, and the arrow starts at x 431, y 370
            // with a size of 75 x 37.
            float w = right - left;
            float h = bottom - top;

            // Title is centered
            subLabel.layout((int) (w * depthOffset), (int) (h * 0.65f), (int) (w * depthOffset + w), (int) (h * 0.65f + h * 0.35000002f));
            expoLabel.layout((int) (w * depthOffset), (int) (h * 0.38f), (int) (w * depthOffset + w), (int) (h * 0.38f + h * 0.25f));

            float iconY = h * 0.74f;
            // Casting to int before storing the float truncates each x to a whole pixel.
            float iconXLeft = (int) (w * (0.41500002f + depthOffset));
            arrowIcon.layout((int) iconXLeft, (int) iconY, (int) (iconXLeft + w * 0.075f), (int) (iconY + h * 0.075f));
            float recordIconXLeft = (int) (w * (0.510f + depthOffset));
            // The record icon is 7.5% of the width wide but only 4% of the height tall, and it
            // starts at the same y as the arrow; in the example it spans x 526 to 601 and y 370 to
            // 390.
            recordIcon.layout((int) recordIconXLeft, (int) iconY, (int) (recordIconXLeft + w * 0.075f), (int) (iconY + h * 0.04f));
            // Reads the record icon bounds set on the previous line, so this call must stay after
            // it. The time text fills the space from the icon's bottom to the arrow's bottom, 390
            // to 407 in the example.
            recordTimeLabel.layout((int)recordIcon.getLeft(), (int)(recordIcon.getBottom()),
                    (int)recordIcon.getRight(), (int)(arrowIcon.getBottom()));
        }
    }

    public CardboardOverlayView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        setOrientation(HORIZONTAL);

        // Both eyes share one params object with full height and weight 1, so they split the width
        // in half.
        LayoutParams childParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f);
        childParams.setMargins(0, 0, 0, 0);

        leftEye = new EyeView(context, attributeSet);
        leftEye.setLayoutParams(childParams);
        addView(leftEye);

        rightEye = new EyeView(context, attributeSet);
        rightEye.setLayoutParams(childParams);
        addView(rightEye);

        // The default depth moves the left eye's content by +0.016 and the right eye's by -0.016
        // of its width.
        setDepthOffset(0.016f);
        setColor(Color.rgb(255, 255, 255));
        setVisibility(VISIBLE);
    }

    private void setColor(int color) {
        leftEye.setLabelColor(color);
        rightEye.setLabelColor(color);
    }

    /**
     * Sets the 3D text label shown by the Cardboard overlay.
     */
    private void setText(String text) {
        leftEye.setLabelText(text);
        rightEye.setLabelText(text);
    }

    private void setTextAlpha(float alpha) {
        leftEye.setLabelAlpha(alpha);
        rightEye.setLabelAlpha(alpha);
    }

    /**
     * Pivots are taken from each arrow's current size, so they are centered only after the icons
     * have been laid out. setHomeIconHeading then rotates the arrows around that point.
     */
    public void centerPivots() {
        leftEye.arrowIcon.setPivotX(leftEye.arrowIcon.getWidth() / 2);
        leftEye.arrowIcon.setPivotY(leftEye.arrowIcon.getHeight() / 2);
        rightEye.arrowIcon.setPivotX(rightEye.arrowIcon.getWidth() / 2);
        rightEye.arrowIcon.setPivotY(rightEye.arrowIcon.getHeight() / 2);
    }

    /** Empties the label, exposure and record time texts. */
    public void clear() {
        setText("");
        setVRExpo("");
        setVRRecordTime("");
    }

    /**
     * Unlike the private setText, this also restores full label opacity.
     */
    public void setLabel(String text) {
        setText(text);
        setTextAlpha(1.0f);
    }

    /**
     * Sets the depth offset of the label inside the rendered scene.
     *
     * @param offset the depth offset of the label.
     */
    public void setDepthOffset(float offset) {
        // The right eye gets the negated offset, so 0.02 moves the left copy 2% of its width to
        // the right and the right copy 2% to the left.
        leftEye.setDepthOffset2(offset);
        rightEye.setDepthOffset2(-offset);
    }

    public void setHomeIconHeading(float heading) {
        // View rotation is in degrees, and the same heading is applied to both arrows.
        leftEye.arrowIcon.setRotation(heading);
        rightEye.arrowIcon.setRotation(heading);
    }

    public void setIsRecording(boolean recording) {
        // The icon and the time text are shown and hidden together in both eyes.
        leftEye.recordIcon.setVisibility(recording ? VISIBLE : GONE);
        leftEye.recordTimeLabel.setVisibility(recording ? VISIBLE : GONE);
        rightEye.recordIcon.setVisibility(recording ? VISIBLE : GONE);
        rightEye.recordTimeLabel.setVisibility(recording ? VISIBLE : GONE);
    }

    public void setVRExpo(String expo) {
        leftEye.expoLabel.setText(expo);
        rightEye.expoLabel.setText(expo);
    }

    public void setVRRecordTime(String time) {
        leftEye.recordTimeLabel.setText(time);
        rightEye.recordTimeLabel.setText(time);
    }

    /**
     * Changes only the two eyes, not this container, which the constructor left VISIBLE.
     */
    public void setVisibilityy(int visibility) {
        leftEye.setVisibility(visibility);
        rightEye.setVisibility(visibility);
    }
}

/*
 * Layout that, once attachListener is called, turns touches into event-bus posts for the activity.
 * Down and move events post every point of the current gesture batch, and up posts a touch-up
 * event. Both posts happen only while the activity's overlayTouchActive flag is set and
 * overlayTouchPaused is clear. The active flag also decides whether the touch is consumed or
 * passed on.
 */
package com.alnetra.visionplus;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;

public class TouchableMapOverlay extends RelativeLayout {
    public TouchableMapOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    if (!VisionPlusActivity.overlayTouchPaused && VisionPlusActivity.overlayTouchActive) {
                        // ACTION_DOWN: event history is not updated yet
                        // -- so there is no history to read from
                        int count = event.getHistorySize();

                        ArrayList<PointF> pts = new ArrayList<>();
                        for (int i = 0; i < count; i++) {
                            PointF pt = new PointF(event.getHistoricalX(i), event.getHistoricalY(i));
                            pts.add(pt);
                        }
                        // The current position is appended last, so every posted list has at least
                        // one point.
                        pts.add(new PointF(event.getX(), event.getY()));
                        Litchi.getEventBus().post(new VisionPlusActivity.OverlayTouchPointsEvent(pts));
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (!VisionPlusActivity.overlayTouchPaused && VisionPlusActivity.overlayTouchActive) {
                        Litchi.getEventBus().post(new VisionPlusActivity.OverlayTouchUpEvent());
                    }
                    break;
                default:
                    break;
            }

            // While the overlay is active it consumes the event, so the map underneath does not receive it
            if (VisionPlusActivity.overlayTouchActive) {
                return true;
            }

            return false;
        }
    };

    public void attachListener() {
        setOnTouchListener(touchListener);
    }

    /**
     * With no listener set, touches are neither posted nor consumed by this code.
     */
    public void detachListener() {
        setOnTouchListener(null);
    }
}

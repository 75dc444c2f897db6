/*
 * Calls OnRepeatListener.onRepeat over and over while a view is held down, from a background
 * thread started on ACTION_DOWN, with the gap between calls shrinking. ACTION_UP, ACTION_CANCEL or
 * ACTION_OUTSIDE clears pressed and interrupts that thread. The thread then ends whether it was
 * asleep or between calls.
 */
package com.alnetra.visionplus.util;

import android.view.MotionEvent;
import android.view.View;

public class RepeatTouchListener implements View.OnTouchListener {

    private Thread repeatThread;
    private boolean pressed = false;
    private OnRepeatListener listener;
    private long holdTime = 0;

    public interface OnRepeatListener {
        void onRepeat();
    }

    public RepeatTouchListener(OnRepeatListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case (MotionEvent.ACTION_DOWN) :
                pressed = true;
                holdTime = 0;
                repeatThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        long start = System.currentTimeMillis();
                        do {
                            try {
                                // To make the ramp-up quicker than linear, switch the timer ramp to half speed
                                long sleep = 500 - ((System.currentTimeMillis() - holdTime) - start);
                                sleep = Math.max(25, sleep);

                                holdTime += sleep * 0.5;

                                Thread.sleep(sleep);

                            } catch (InterruptedException e) {
                                break;
                            }

                            if (!pressed)
                                break;

                            // onRepeat runs on this background thread, not on the UI thread.
                            if (listener != null)
                                listener.onRepeat();
                        }
                        while (true);
                    }
                });
                repeatThread.start();
                break;

            case (MotionEvent.ACTION_CANCEL) :
            case (MotionEvent.ACTION_OUTSIDE) :
            case (MotionEvent.ACTION_UP) :
                pressed = false;
                repeatThread.interrupt();
                break;

        }
        // Returning false leaves the event unconsumed, so the view's own touch handling still
        // receives it.
        return false;
    }
}

package com.alnetra.visionplus.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The interval panel (TimerSettingsView) as the camera settings grid opens and closes it.
 */
public class IntervalSettingsView extends TimerSettingsView {
    public IntervalSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the panel with the current interval. */
    public void show() {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            refreshInterval();
        }
    }

    public void hide() {
        hide(false);
    }
}

/*
 * Passes heading updates to one listener unless locked. While locked, updates are discarded, and
 * unlocking replays the last heading received while unlocked.
 */
package com.alnetra.visionplus.manager;

public class ValueNotifier implements HeadingManager.HeadingListener {

    public interface ValueListener {
        public void onValueChanged(float v);
    }

    private float lastValue;
    private boolean isLocked = false;

    private ValueListener listener = null;

    @Override
    public void onHeadingChanged(float heading) {
        if (!isLocked) {
            lastValue = heading;
            if (listener != null) {
                listener.onValueChanged(heading);
            }
        }
    }

    public void reset() {

    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * Setting it false replays lastValue even if it was already unlocked.
     */
    public void setLocked(boolean locked) {
        isLocked = locked;
        if (!isLocked) {
            if (listener != null) {
                listener.onValueChanged(this.lastValue);
            }
        }
    }

    public void setListener(ValueListener listener) {
        this.listener = listener;
    }

}

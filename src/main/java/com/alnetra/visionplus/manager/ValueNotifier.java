package com.alnetra.visionplus.manager;

/**
 * While locked, heading updates are dropped without being stored.
 */
public class ValueNotifier implements HeadingManager.HeadingListener {

    public interface ValueListener {
        public void onValueChanged(float v);
    }

    private float v;
    private boolean isLocked = false;

    private ValueListener l = null;

    @Override
    public void onHeadingChanged(float on) {
        if (!isLocked) {
            v = on;
            if (l != null) {
                l.onValueChanged(on);
            }
        }
    }

    public void reset() {

    }

    public boolean isLocked() {
        return isLocked;
    }

    /**
     * Unlocking re-sends the last value received before the lock, or 0 if none arrived.
     */
    public void setLocked(boolean v) {
        isLocked = v;
        if (!isLocked) {
            if (l != null) {
                l.onValueChanged(this.v);
            }
        }
    }

    public void setListener(ValueListener l) {
        this.l = l;
    }

}

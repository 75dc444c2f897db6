/*
 * Slide-in panel of camera settings that connects a sub view, a sub-sub view and five custom
 * setting panels after inflation, then keeps them in step with the camera. onFinishInflate looks
 * up the children and hands the sub-sub view and the custom panels to their parents. show, hide
 * and toggleVisibility change the visibility, play a slide animation unless the change is initial,
 * and notify the listener. While the view is registered on the event bus, each CameraSettings
 * event refreshes every child on the main thread. Registration therefore only works once inflation
 * has filled those fields.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.alnetra.visionplus.CameraSettings;
import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.VisionPlusActivity;
import com.alnetra.visionplus.manager.CameraOptions;
import com.mibelio.litchifordji.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CameraSettingsView extends RelativeLayout {
    public interface OnVisibilityChangeListener {
        /**
         * Receives each actual visibility change; initial is true when show or hide was asked to
         * skip the slide animation.
         */
        void onVisibilityChanged(boolean shown, boolean initial);
    }

    private CameraSettingsSubView subView = null;
    private CameraSettingsSubSubView subSubView = null;
    private Animation slideOutAnimation;
    private Animation slideInAnimation;
    private OnVisibilityChangeListener visibilityListener = null;
    private IntervalSettingsView intervalView = null;
    private TimerSettingsView timerView = null;
    private AEBSettingsView aebView = null;
    private BurstSettingsView burstView = null;
    private WhiteBalanceSettingsView whiteBalanceView = null;

    public CameraSettingsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Initialises the shared CameraOptions singleton with this view's context as soon as the
        // view is constructed, before onFinishInflate runs.
        CameraOptions.getInstance().init(context);
    }

    private void initAnimations() {
        Context context = getContext();
        slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
        slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
    }

    public void registerBus() {
        Litchi.getEventBus().register(this);
    }

    public void unregisterBus() {
        Litchi.getEventBus().unregister(this);
    }

    public void toggleVisibility() {
        if (this.getVisibility() != VISIBLE)
            show(false);
        else
            hide(false);
    }

    /**
     * Sets the sub-sub view's modeType to -1 and hides all its content; hide calls this every
     * time, so a reopened panel starts with that view emptied.
     */
    public void resetSubSubView() {
        subSubView.modeType = -1;
        subSubView.hideAll();
    }

    /**
     * Returns early when the view is already GONE, so the listener is not told twice. Otherwise it
     * clears the sub view's display flag and resets the sub-sub view before hiding.
     */
    public void hide(boolean initial) {
        if (getVisibility() == GONE)
            return;

        subView.setDisplayFlag(false);
        resetSubSubView();
        setVisibility(GONE);

        if (!initial)
            startAnimation(slideOutAnimation);

        if (visibilityListener != null)
            visibilityListener.onVisibilityChanged(false, initial);
    }

    /**
     * Does not hide anything itself: it only posts a HideSettingsEvent on the shared bus.
     */
    public void postHideRequest() {
        Litchi.getEventBus().post(new VisionPlusActivity.HideSettingsEvent());
    }

    /**
     * Acts only when the view is not already VISIBLE, so repeated calls neither restart the
     * slide-in animation nor notify the listener again.
     */
    public void show(boolean initial) {
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
            subView.setDisplayFlag(true);

            if (!initial)
                startAnimation(slideInAnimation);

            if (visibilityListener != null)
                visibilityListener.onVisibilityChanged(true, initial);
        }
    }

    public void clearSubSubView() {
        if (subSubView != null) {
            subSubView.refreshIfShown();
        }
    }

    /**
     * Any CameraSettings post reaches this handler on the main thread while the view is
     * registered. It dereferences every child field, so it relies on onFinishInflate having run.
     */
    @Subscribe(priority = 0, sticky = false, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CameraSettings settings) {
        subView.refreshItems();
        subSubView.markSelectedCell();
        intervalView.refreshInterval();
        timerView.refreshInterval();
        aebView.refreshFromCamera();
        burstView.refreshFromCamera();
        whiteBalanceView.syncColorFromCamera();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        if (isInEditMode())
            return;

        initAnimations();

        // Get sub views
        subView = (CameraSettingsSubView) findViewById(R.id.camera_settings_sub_ly);
        subSubView = (CameraSettingsSubSubView) findViewById(R.id.camera_setting_subsub_ly);
        // The sub view receives both this parent and the sub-sub view, so it can reach them
        // directly.
        subView.setParentView(this);
        subView.setSubView(subSubView);
        subView.setBackgroundResource(R.drawable.rectangle_rightcorner_black);

        // Initialize controls in sub-sub sections
        intervalView = (IntervalSettingsView) findViewById(R.id.camera_settings_interval_ly);

        timerView = (TimerSettingsView) findViewById(R.id.camera_settings_timer_ly);

        aebView = (AEBSettingsView) findViewById(R.id.camera_settings_aeb_ly);

        burstView = (BurstSettingsView) findViewById(R.id.camera_settings_burst_ly);

        whiteBalanceView = (WhiteBalanceSettingsView) findViewById(R.id.camera_settings_wb_ly);

        // Hands the five custom panels to the sub-sub view, so that it holds references to each of
        // them.
        subSubView.setIntervalCustomView(intervalView);
        subSubView.setTimerCustomView(timerView);
        subSubView.setAEBCustomView(aebView);
        subSubView.setBurstCustomView(burstView);
        subSubView.setWBCustomView(whiteBalanceView);
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener listener) {
        visibilityListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Consumes every touch, so taps on empty areas of the panel do not fall through to views
        // underneath.
        return true; // Gobble gobble
    }
}

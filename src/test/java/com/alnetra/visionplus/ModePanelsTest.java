package com.alnetra.visionplus;

import static com.alnetra.visionplus.CoreTest.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import com.mibelio.litchifordji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The mode panels, opened from the main screen's mode buttons, and the modes they run. */
@RunWith(RobolectricTestRunner.class)
public class ModePanelsTest {
    static VisionPlusActivity start() throws Exception {
        VisionPlusActivity activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        await(() -> Litchi.getFlightController() != null);
        return activity;
    }

    /** Taps the mode button and gives the panel it opens. */
    static View open(VisionPlusActivity activity, int button) {
        activity.findViewById(button).performClick();
        activity.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag("mode_panel")).getView();
    }

    static void tap(View panel, int id, int times) {
        for (int i = 0; i < times; i++) {
            panel.findViewById(id).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void trackSettingsAreSaved() throws Exception {
        VisionPlusActivity activity = start();
        View panel = open(activity, R.id.track_btn);
        int speed = (int) VisionPlusActivity.settings.trackJoySpeed;
        tap(panel, R.id.track_maxjoystickspeed_minus, 3);
        ((Spinner) panel.findViewById(R.id.track_courselock_sp)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        ((Litchi) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(speed - 3, (int) VisionPlusActivity.settings.trackJoySpeed);
        assertEquals(2, VisionPlusActivity.settings.trackJoyRef);
    }
}

package com.alnetra.visionplus;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.mibelio.litchifordji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.function.BooleanSupplier;

/**
 * The core jobs through the app as it starts: the aircraft connects and its model shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /** Waits for the aircraft stand-in's SDK thread, then runs what it handed to the main thread. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    @Test
    public void startShowsTheConnectedAircraftsModel() throws Exception {
        VisionPlusActivity activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        TextView status = activity.findViewById(R.id.status_tv);
        await(() -> status.getText().toString().equals("Mavic 2 Pro"));
    }
}

package com.alnetra.visionplus;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mibelio.litchifordji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherActivityShowsTheMainScreen() {
        VisionPlusActivity activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        assertNotNull(Litchi.getEventBus());
        assertTrue(activity.findViewById(R.id.map_container).isShown());
        assertTrue(activity.findViewById(R.id.video_container).isShown());
    }
}

/*
 * Robolectric tests of the main screen at launch. One checks that the launcher activity has an
 * event bus and shows the map and video containers. The other runs at a landscape phone size: it
 * scrolls the mode list so each button in turn is in view, then checks that the button is whole,
 * inside the window and clear of the video buttons and the radar.
 */
package com.alnetra.visionplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.mibelio.litchifordji.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherActivityShowsTheMainScreen() {
        VisionPlusActivity activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        assertNotNull(Litchi.getEventBus());
        assertTrue(activity.findViewById(R.id.map_container).isShown());
        assertTrue(activity.findViewById(R.id.video_container).isShown());
    }

    @Test
    @Config(qualifiers = "w820dp-h400dp-land")
    public void everyModeButtonCanBeTappedOnAPhoneInLandscape() {
        VisionPlusActivity activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        // Idles the main looper so layout work posted after setup has run before any positions are
        // measured.
        shadowOf(Looper.getMainLooper()).idle();
        ScrollView scroll = activity.findViewById(R.id.mode_scroll);
        ViewGroup buttons = activity.findViewById(R.id.mode_buttons);
        // Measured once, before the loop. The test treats these rectangles as fixed while the mode
        // list scrolls.
        Rect window = onScreen(activity.getWindow().getDecorView());
        Rect videoButtons = onScreen(activity.findViewById(R.id.video_buttons));
        Rect radar = onScreen(activity.findViewById(R.id.radar_view));
        for (int i = 0; i < buttons.getChildCount(); i++) {
            View button = buttons.getChildAt(i);
            // Scrolled to, as a finger does, the whole button shows, clear of the controls below.
            scroll.scrollTo(0, Math.max(0, button.getBottom() - scroll.getHeight()));
            shadowOf(Looper.getMainLooper()).idle();
            Rect at = new Rect();
            assertTrue(button.getGlobalVisibleRect(at));
            // A visible height equal to the full height means the scroll view clips no part of the
            // button.
            assertEquals(button.getHeight(), at.height());
            assertTrue(window.contains(at));
            assertFalse(Rect.intersects(at, videoButtons));
            assertFalse(Rect.intersects(at, radar));
        }
    }

    /**
     * Ignores getGlobalVisibleRect's result, so a view with no visible part leaves the rectangle
     * as constructed.
     */
    private static Rect onScreen(View view) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        return rect;
    }
}

package com.alnetra.visionplus;

import static com.alnetra.visionplus.CoreTest.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alnetra.visionplus.manager.CameraModeManager;
import com.alnetra.visionplus.util.LitchiCaptureMode;
import com.alnetra.visionplus.view.CameraSettingsGridView;
import com.mibelio.litchifordji.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import dji.common.camera.SettingsDefinitions.CameraColor;
import dji.common.camera.SettingsDefinitions.ExposureCompensation;
import dji.common.camera.SettingsDefinitions.FlatCameraMode;
import dji.common.camera.SettingsDefinitions.PhotoAEBCount;
import dji.common.camera.SettingsDefinitions.PhotoBurstCount;
import dji.common.camera.SettingsDefinitions.PhotoFileFormat;
import dji.common.camera.SettingsDefinitions.ShootPhotoMode;
import dji.common.camera.SettingsDefinitions.WhiteBalancePreset;
import dji.common.camera.WhiteBalance;
import dji.common.mission.waypoint.Waypoint;
import dji.common.mission.waypoint.WaypointAction;
import dji.common.mission.waypoint.WaypointActionType;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.sdk.camera.Camera;

/**
 * The camera settings panel as a pilot uses it: opened from the main screen, its choices reach
 * the camera stand-in and its icons follow; its AEB, burst, interval and white balance panels;
 * and the rules its grid rests on (options per model, the contrast and sharpness tables).
 */
@RunWith(RobolectricTestRunner.class)
public class CameraPanelTest {
    /**
     * Set by start or by Flights.start; every view helper reads from it, so one of those must run
     * first.
     */
    private VisionPlusActivity activity;

    /** Runs the main thread, its clock included, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The 5 s limit is wall-clock time, not the looper's clock. Each pass moves the main
        // looper's clock 20 ms and runs what is due, so a post delayed by 300 ms has run after
        // about 15 passes.
        long end = System.currentTimeMillis() + 5000;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        // Reached only when the condition never held within 5 s of real time.
        throw new AssertionError("timed out");
    }

    /** What the camera stand-in answers now. */
    static <T> T ask(Consumer<CommonCallbacks.CompletionCallbackWith<T>> getter) {
        try {
            // Turns query's InterruptedException into an AssertionError, so ask fits inside
            // BooleanSupplier lambdas, which cannot throw checked exceptions.
            return query(getter);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @After
    public void defaultModel() {
        System.clearProperty("dji.model");
    }

    private Camera start(Model model) throws InterruptedException {
        // setup() takes the activity through create, start and resume before any model is
        // connected.
        activity = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        CoreTest.connect(model);
        return showPanel();
    }

    private Camera showPanel() throws InterruptedException {
        // The button opens and closes the panel (the tests click it twice to close and reopen it),
        // so this must be called while the panel is closed, or the await times out.
        activity.findViewById(R.id.camera_settings_btn).performClick();
        await(() -> activity.findViewById(R.id.camera_settings_view).isShown());
        // Read once the panel shows, so it is the camera of the model connected just before.
        return Litchi.getCurrentCamera();
    }

    /** Opens a category of the list (1..12). */
    private void open(int item) throws InterruptedException {
        // The item is 1-based: open(5) uses ITEMS[4], camera_setting_sub_item_5; 0 or 13 throw
        // ArrayIndexOutOfBoundsException.
        View category = activity.findViewById(ITEMS[item - 1]);
        // performClick returns true only when the view has a click listener, so a category that
        // opens nothing fails here.
        assertTrue(category.performClick());
        // The same grid view serves every category, so this only proves the grid shows, not which
        // category fills it.
        await(() -> activity.findViewById(R.id.camera_setting_subsub_ly).isShown());
    }

    /** The grid's cells that show, by their label. */
    private View cell(String label) {
        ViewGroup grid = activity.findViewById(R.id.camera_setting_subsub_ly);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            // Hidden cells are skipped, so a label left on a cell the model does not offer cannot
            // match; the first visible match wins.
            if (cell.getVisibility() == View.VISIBLE
                    && label.equals(((TextView) cell.findViewById(R.id.camera_advance_item_tv)).getText().toString())) {
                return cell;
            }
        }
        throw new AssertionError("no cell " + label);
    }

    private int cellCount() {
        ViewGroup grid = activity.findViewById(R.id.camera_setting_subsub_ly);
        int count = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            // Only visible cells count, matching what cell can find.
            count += grid.getChildAt(i).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return count;
    }

    private boolean marked(String label) {
        // A cell is chosen when its selection image is visible.
        return cell(label).findViewById(R.id.camera_advance_item_selected_img).getVisibility() == View.VISIBLE;
    }

    private boolean showsIcon(int item, int drawable) {
        ImageView icon = activity.findViewById(ITEMS[item - 1]).findViewById(R.id.camera_setting_more_item_img);
        // Drawables loaded from the same resource are distinct objects but share a ConstantState,
        // so the states are compared.
        return icon.getDrawable().getConstantState().equals(activity.getDrawable(drawable).getConstantState());
    }

    /** Drags a slider from its start to the given fraction of its width, as a finger does. */
    private static void drag(SeekBar seekBar, float fraction) {
        long t = SystemClock.uptimeMillis();
        float y = seekBar.getHeight() / 2f;
        // Maps the fraction onto the track between the paddings: width 300 with paddings 20 and 20
        // gives x 20 for 0 and 280 for 1.
        float x = seekBar.getPaddingLeft() + fraction * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        // The finger goes down at the track's left end, so the drag always starts from there,
        // whatever the slider showed.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, seekBar.getPaddingLeft(), y, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        // The UP ends the gesture, which the panels' sliders see as the drag finished.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Index 0 holds category 1; open and showsIcon subtract one from the item.
     */
    private static final int[] ITEMS = {
            R.id.camera_setting_sub_item_1, R.id.camera_setting_sub_item_2, R.id.camera_setting_sub_item_3,
            R.id.camera_setting_sub_item_4, R.id.camera_setting_sub_item_5, R.id.camera_setting_sub_item_6,
            R.id.camera_setting_sub_item_7, R.id.camera_setting_sub_item_8, R.id.camera_setting_sub_item_9,
            R.id.camera_setting_sub_item_10, R.id.camera_setting_sub_item_11, R.id.camera_setting_sub_item_12,
    };

    @Test
    public void choicesInThePanelReachTheCameraAndItsIcons() throws Exception {
        Camera camera = start(Model.MAVIC_2_PRO);

        open(5);
        cell("RAW").performClick();
        await(() -> ask(camera::getPhotoFileFormat) == PhotoFileFormat.RAW);
        await(() -> showsIcon(5, R.drawable.raw) && marked("RAW"));

        open(7);
        cell("Sunny").performClick();
        await(() -> ask(camera::getWhiteBalance).getWhiteBalancePreset() == WhiteBalancePreset.SUNNY);
        await(() -> showsIcon(7, R.drawable.whitebalance_outdoor) && marked("Sunny"));

        open(8);
        cell("D-Log").performClick();
        await(() -> ask(camera::getColor) == CameraColor.D_LOG && marked("D-Log"));

        // Burst opens its panel; the slider dragged to its end is 5 photos on this camera.
        open(1);
        cell("Burst").performClick();
        await(() -> activity.findViewById(R.id.camera_settings_burst_ly).isShown());
        // Checked directly, once the burst panel has been awaited.
        assertEquals(ShootPhotoMode.BURST, query(camera::getShootPhotoMode));
        // Fraction 1 drags to the end of the track, which on this camera is 5 photos.
        drag(activity.findViewById(R.id.camera_setting_burst_value_sb), 1);
        activity.findViewById(R.id.burst_ok_btn).performClick();
        // The count reaches the camera only after OK.
        await(() -> ask(camera::getPhotoBurstCount) == PhotoBurstCount.BURST_COUNT_5);
        assertEquals("5", ((TextView) activity.findViewById(R.id.camera_setting_burst_value_tv)).getText().toString());

        open(1);
        cell("AEB").performClick();
        await(() -> activity.findViewById(R.id.camera_settings_aeb_ly).isShown());
        // The AEB slider at its end is 5 shots on this camera.
        drag(activity.findViewById(R.id.camera_setting_aeb_value_sb), 1);
        activity.findViewById(R.id.aeb_ok_btn).performClick();
        await(() -> ask(camera::getPhotoAEBCount) == PhotoAEBCount.AEB_COUNT_5);
        assertEquals(ShootPhotoMode.AEB, query(camera::getShootPhotoMode));

        // The interval: 100 ms up from where it was, kept in the settings and shown again.
        int interval = VisionPlusActivity.settings.intervalValue;
        open(1);
        cell("Interval").performClick();
        await(() -> activity.findViewById(R.id.camera_settings_interval_ly).isShown());
        View intervalPanel = activity.findViewById(R.id.camera_settings_interval_ly);
        intervalPanel.findViewById(R.id.timer_plus).performClick();
        // One click on plus changes the stored value by 100 ms at once, before OK is pressed.
        await(() -> VisionPlusActivity.settings.intervalValue == interval + 100);
        intervalPanel.findViewById(R.id.timer_ok_btn).performClick();
        // OK closes the interval panel and shows the grid again.
        await(() -> !intervalPanel.isShown() && activity.findViewById(R.id.camera_setting_subsub_ly).isShown());
        assertEquals(ShootPhotoMode.INTERVAL, query(camera::getShootPhotoMode));
        // A new Settings loaded from the preferences shows the value was stored, not only held in
        // memory.
        Settings reloaded = new Settings(activity);
        reloaded.loadPreferences();
        assertEquals(interval + 100, reloaded.intervalValue);
        cell("Interval").performClick();
        // Shown in seconds with two decimals: an interval of 2000 ms becomes 2100 ms, shown as
        // "2.10s".
        await(() -> ((TextView) intervalPanel.findViewById(R.id.camera_setting_timer_value_tv)).getText().toString()
                .equals(String.format("%.2fs", (interval + 100) / 1000f)));
    }

    @Test
    @Config(shadows = FlightClock.class)
    public void aWaypointsPhotoTakesTheEmulatedAebsBracketUntilAnotherModeIsChosen() throws Exception {
        activity = Flights.start("MAVIC_AIR_2");
        // The finally lets Flights.end stop the mission and the clock even when an assertion
        // fails.
        try {
            Camera camera = showPanel();
            // AEB with an offset is more than this camera shoots: the app takes single photos for it.
            open(1);
            cell("AEB").performClick();
            await(() -> activity.findViewById(R.id.camera_settings_aeb_ly).isShown());
            // Count slider at its lowest, offset slider at its highest.
            drag(activity.findViewById(R.id.camera_setting_aeb_value_sb), 0);
            drag(activity.findViewById(R.id.camera_setting_aeb_offset_value_sb), 1);
            activity.findViewById(R.id.aeb_ok_btn).performClick();
            CameraModeManager modes = Litchi.refreshEvent.cameraModeManager;
            // The app keeps PHOTO_AEB as its own capture mode while the camera itself is in
            // single-photo mode.
            await(() -> Litchi.refreshEvent.emulatedAeb && modes.getCaptureMode() == LitchiCaptureMode.PHOTO_AEB
                    && ask(camera::getFlatMode) == FlatCameraMode.PHOTO_SINGLE);

            // A waypoint's photo is the bracket: three shots, the offset's spacing apart (in 1/3 EV
            // steps) around the exposure compensation, which is then as before.
            VisionPlusActivity.settings.setGsFinishAction(0);
            // The aircraft starts at home, 10 m up.
            Flights.airborne(0, 0, 10);
            // Two waypoints, 5 m and 10 m north; only the first carries a photo action.
            Waypoint photo = Flights.waypoint(5, 0, 10);
            photo.addAction(new WaypointAction(WaypointActionType.START_TAKE_PHOTO, 0));
            Flights.plan(activity, new MissionWaypoint(photo));
            Flights.plan(activity, new MissionWaypoint(Flights.waypoint(10, 0, 10)));
            activity.startMission();
            // Runs until the mission ends; 60 s of the app's clock are 20 s of real time at
            // Flights.RATE 3.
            Flights.fly(() -> !activity.isMissionRunning(), 60);
            // With aebOffset 1 the spacing is 3 and the expected shots are find(13), N_0_0 and
            // find(19).
            int spacing = VisionPlusActivity.settings.aebOffset + 2;
            assertEquals(List.of(ExposureCompensation.find(16 - spacing), ExposureCompensation.N_0_0,
                    ExposureCompensation.find(16 + spacing)), camera.getShotExposures());
            // After the bracket the compensation is back at N_0_0.
            assertEquals(ExposureCompensation.N_0_0, ask(camera::getExposureCompensation));

            // Another photo mode ends the emulation: the same waypoint takes one photo.
            open(1);
            cell("Single").performClick();
            await(() -> !Litchi.refreshEvent.emulatedAeb && modes.getCaptureMode() == LitchiCaptureMode.PHOTO_SINGLE);
            activity.startMission();
            Flights.fly(() -> !activity.isMissionRunning(), 60);
            // The list keeps the earlier mission's shots: 3 from the bracket plus 1 single photo
            // make 4.
            assertEquals(4, camera.getShotExposures().size());
        } finally {
            Flights.end(activity);
        }
    }

    @Test
    public void customWhiteBalanceFollowsTheSliderWhileItIsDragged() throws Exception {
        Camera camera = start(Model.MAVIC_2_PRO);
        open(7);
        cell("Custom").performClick();
        await(() -> activity.findViewById(R.id.camera_settings_wb_ly).isShown());
        SeekBar slider = activity.findViewById(R.id.camera_setting_wb_value_sb);
        long t = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        // Down and move with no UP: the finger stays on the slider.
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, slider.getPaddingLeft(), y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, slider.getWidth() - slider.getPaddingRight(), y, 0));
        // Still held: the value goes to the camera once the drag rests.
        await(() -> {
            WhiteBalance balance = ask(camera::getWhiteBalance);
            // The label shows 100 times the camera's value: 100 here, "10000" below.
            return balance.getWhiteBalancePreset() == WhiteBalancePreset.CUSTOM && balance.getColorTemperature() == 100;
        });
        assertEquals("10000", ((TextView) activity.findViewById(R.id.camera_setting_wb_value_tv)).getText().toString());
    }

    @Test
    public void theGridOffersWhatTheModelHas() throws Exception {
        // The Mini 2's capture category shows 4 cells.
        Camera camera = start(Model.DJI_MINI_2);
        open(1);
        assertEquals(4, cellCount());
        cell("Video").performClick();
        await(() -> ask(camera::getFlatMode) == FlatCameraMode.VIDEO_NORMAL);
        await(() -> showsIcon(1, R.drawable.capturemode_video));

        // Contrast and sharpness take the camera's own values (+3 .. -3), marked where it stands.
        open(11);
        // Seven cells, +3 down to -3.
        assertEquals(7, cellCount());
        cell("-3").performClick();
        await(() -> ask(camera::getContrast) == -3 && marked("-3"));
        open(10);
        cell("+2").performClick();
        await(() -> ask(camera::getSharpness) == 2 && marked("+2"));

        // The Air 2 offers three contrasts.
        CoreTest.connect(Model.MAVIC_AIR_2);
        // The camera is read again after the new connection, so the Mini 2's camera is not checked
        // by mistake.
        Camera air2 = Litchi.getCurrentCamera();
        open(11);
        // The Air 2's contrast grid holds 3 cells.
        assertEquals(3, cellCount());
        cell("-1").performClick();
        await(() -> ask(air2::getContrast) == -1 && marked("-1"));

        // A burst panel left open is closed with the panel.
        open(1);
        cell("Burst").performClick();
        await(() -> activity.findViewById(R.id.camera_settings_burst_ly).isShown());
        // Closing and reopening the panel must not bring back the burst panel that was left open.
        activity.findViewById(R.id.camera_settings_btn).performClick();
        activity.findViewById(R.id.camera_settings_btn).performClick();
        await(() -> activity.findViewById(R.id.camera_settings_view).isShown());
        assertFalse(activity.findViewById(R.id.camera_settings_burst_ly).isShown());

        // The Spark has no photo format to choose.
        CoreTest.connect(Model.Spark);
        // Reopening the panel rebuilds the categories for the Spark.
        activity.findViewById(R.id.camera_settings_btn).performClick();
        activity.findViewById(R.id.camera_settings_btn).performClick();
        await(() -> activity.findViewById(R.id.camera_settings_view).isShown());
        // ITEMS[4] is the photo format item; false means it has no click listener on this model.
        assertFalse(activity.findViewById(ITEMS[4]).performClick());
        assertTrue(activity.findViewById(ITEMS[0]).performClick());
    }

    @Test
    public void theGridScrollsFromTheLineBetweenItsCellsAndClosesUpOverAHiddenCell() throws Exception {
        // Category 8 of this model holds 14 colours, more than the grid shows at once.
        start(Model.PHANTOM_4_PRO);
        open(8);
        CameraSettingsGridView grid = activity.findViewById(R.id.camera_setting_subsub_ly);
        // Its 14 colours overflow the grid: a finger put down on the line under the first row and
        // moved up scrolls it.
        assertEquals(14, cellCount());
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        // x is the centre of the first column.
        float x = at[0] + grid.getChildAt(0).getWidth() / 2f;
        // Child 2 starts the second row, so half a pixel above its top lies on the line between
        // rows, not on a cell.
        float y = at[1] + grid.getChildAt(2).getTop() - 0.5f;
        View window = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // Sent through the decor view, so the window finds the grid by position, as with a finger.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // A 100 px move up, with no UP after it; the scroll has already happened during the move.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y - 100, 0));
        assertTrue(grid.getScrollY() > 0);

        // A hidden cell leaves no hole: the next one takes its place.
        grid.getChildAt(0).setVisibility(View.GONE);
        // Child 1 moves to the grid's origin once child 0 is gone.
        await(() -> grid.getChildAt(1).getLeft() == 0 && grid.getChildAt(1).getTop() == 0);
    }
}

/*
 * Robolectric tests that put MediaFile entries into the current camera's MediaManager and then
 * drive the gallery and viewer activities as a user would. Photos are real JPEG bytes from photo,
 * videos are 70,000 empty bytes from video, and at times each file relative to the local day.
 * aircraftMedia waits until Litchi's product has settled before any file goes in, so the files
 * land in the manager the gallery will read. The list fills asynchronously, so listed and row poll
 * the adapter and the RecyclerView, and touch sends raw gestures at a row. Results are checked on
 * the adapter's items, the MediaStore, a share intent or the playback states the manager reports.
 * The After hook clears the dji.model system property.
 */
package com.alnetra.visionplus;

import static com.alnetra.visionplus.CoreTest.await;
import static com.alnetra.visionplus.CoreTest.query;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.slider.Slider;
import com.mibelio.litchifordji.R;
import com.mibelio.litchipilot.media.model.DataItem;
import com.mibelio.litchipilot.media.model.LitchiMediaFileGalleryAdapter;
import com.mibelio.litchipilot.media.view.MediaDetailActivity;
import com.mibelio.litchipilot.media.view.MediaGalleryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import dji.common.camera.SettingsDefinitions.CameraMode;
import dji.common.camera.SettingsDefinitions.ShootPhotoMode;
import dji.common.camera.SettingsDefinitions.StorageLocation;
import dji.common.camera.SettingsDefinitions.VideoFrameRate;
import dji.common.camera.SettingsDefinitions.VideoResolution;
import dji.common.product.Model;
import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaManager;

/**
 * The media jobs from the main screen: the gallery lists the aircraft's photos and videos by day,
 * deletes, downloads and shares them; the viewer shows a photo with its EXIF and XMP values,
 * pages and plays a video; the storage switch of a model with internal storage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaTest {
    /**
     * The viewer test expects these attributes back in its description. Latitude, longitude and
     * relative altitude show as "46.948, 7.4474, 52.3 m". The angles lose their "+" sign and a
     * trailing ".0", so "+52.30" shows as 52.3 and "-90.0" as -90.
     */
    static final String XMP = "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
            + "<rdf:Description xmlns:drone-dji=\"http://www.dji.com/drone-dji/1.0/\""
            + " drone-dji:GpsLatitude=\"46.948\" drone-dji:GpsLongitude=\"7.4474\" drone-dji:RelativeAltitude=\"+52.30\""
            + " drone-dji:FlightYawDegree=\"+12.3\" drone-dji:FlightPitchDegree=\"-4.0\" drone-dji:FlightRollDegree=\"+0.1\""
            + " drone-dji:GimbalYawDegree=\"+12.3\" drone-dji:GimbalPitchDegree=\"-90.0\" drone-dji:GimbalRollDegree=\"0.0\"/>"
            + "</rdf:RDF></x:xmpmeta>";

    /** A JPEG of one colour with a camera's EXIF values and the given XMP packet. */
    static byte[] photo(int color, String xmp) throws Exception {
        // 64x48 matches the pixel dimensions written into the EXIF below, and the "64x48" the
        // viewer shows.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // ExifInterface rewrites its attributes inside a file, so the JPEG goes through a
        // temporary file instead of staying in memory.
        File file = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The attributes are added to the already compressed file, so the bytes returned carry
        // both the pixels and these values.
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, "64");
        exif.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, "48");
        exif.setAttribute(ExifInterface.TAG_PHOTOGRAPHIC_SENSITIVITY, "100");
        // The viewer test expects these values back as "1/250s" (0.004 s), "f/2.8", "Auto" for
        // program 2, "EV +0.7" (7/10) and "10.3mm" (103/10).
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "0.004");
        exif.setAttribute(ExifInterface.TAG_F_NUMBER, "2.8");
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_PROGRAM, "2");
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE, "7/10");
        exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "103/10");
        // With null, the photo has no XMP packet at all. The tests pass null wherever XMP values
        // are not checked.
        if (xmp != null) {
            exif.setAttribute(ExifInterface.TAG_XMP, xmp);
        }
        exif.saveAttributes();
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Gives local time daysAgo days before today, at hour:minute, keeping the current seconds and
     * milliseconds. For example, at(1, 10, 0) is yesterday at 10:00 and at(0, 9, 2) is today at
     * 09:02. The gallery groups files under day headers by these dates.
     */
    static long at(int daysAgo, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, -daysAgo);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    /**
     * The media of the aircraft the app connected at its start: the product it holds once that
     * has not changed for a while (one left from an earlier test is replaced by the new one).
     */
    static MediaManager aircraftMedia() throws InterruptedException {
        // One-element arrays let the polled lambda keep state between calls, since it can only
        // capture effectively final locals.
        Object[] last = {null};
        long[] since = {0};
        await(() -> {
            // The comparison is by identity, so a newly connected product restarts the quiet
            // period even if it equals the old one.
            if (Litchi.getProduct() != last[0]) {
                last[0] = Litchi.getProduct();
                since[0] = System.currentTimeMillis();
            }
            // The product counts as settled only once it is non-null and has gone unchanged for
            // more than 300 ms.
            return last[0] != null && System.currentTimeMillis() - since[0] > 300;
        });
        return Litchi.getCurrentCamera().getMediaManager();
    }

    /**
     * The first setVideo argument, 12, is the value the viewer test expects as the playback
     * slider's end, and it expects half of it, 6, for the middle. The 70,000 bytes are all zero.
     */
    static MediaFile video(String name, long time) {
        return new MediaFile(name, MediaFile.MediaType.MP4, time, new byte[70_000])
                .setVideo(12, VideoResolution.RESOLUTION_3840x2160, VideoFrameRate.FRAME_RATE_30_FPS,
                        MediaFile.VideoFileType.NORMAL, MediaFile.MediaEncodeType.H264);
    }

    /** The main screen, then its media button: the gallery it opens. */
    static ActivityController<MediaGalleryActivity> openGallery() throws InterruptedException {
        // The main screen must exist before the media button can be clicked. Building it can
        // connect a product, so the wait below follows it.
        VisionPlusActivity main = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        aircraftMedia();
        main.findViewById(R.id.media_btn).performClick();
        // The click only records the started intent. The gallery is built from that intent below,
        // so it receives whatever extras the main screen put in it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MediaGalleryActivity.class.getName(), intent.getComponent().getClassName());
        // What the main screen started before (its location permission request) is not the gallery's.
        shadowOf(main).clearNextStartedActivities();
        return Robolectric.buildActivity(MediaGalleryActivity.class, intent).setup();
    }

    /**
     * Polls until the adapter holds exactly count items, day headers included. For example, two
     * days with three entries give 5.
     */
    static List<DataItem> listed(Activity gallery, int count) throws InterruptedException {
        RecyclerView list = gallery.findViewById(R.id.recycler_view);
        LitchiMediaFileGalleryAdapter adapter = (LitchiMediaFileGalleryAdapter) list.getAdapter();
        await(() -> adapter.getCurrentList().size() == count);
        return adapter.getCurrentList();
    }

    /**
     * A position has no view holder until the list has laid it out, so this waits for one rather
     * than returning null.
     */
    static View row(Activity gallery, int position) throws InterruptedException {
        RecyclerView list = gallery.findViewById(R.id.recycler_view);
        await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger on the row: a tap, or a long press when held. */
    static void touch(Activity gallery, int position, boolean hold) throws InterruptedException {
        // A row's left and top are relative to the RecyclerView, so the centre computed here is in
        // the coordinates of the events dispatched to the list.
        RecyclerView list = gallery.findViewById(R.id.recycler_view);
        View row = row(gallery, position);
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Advancing the paused main looper by a second lets the long-press timeout fire before
        // ACTION_UP, turning the gesture into a long press. Without it the gesture is a tap.
        if (hold) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        // The same down time as ACTION_DOWN makes both events one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handlers the gesture posted, so the selection is visible to the caller's
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void defaultModel() {
        System.clearProperty("dji.model");
    }

    @Test
    public void galleryListsTheAircraftsMediaByDay() throws Exception {
        VisionPlusActivity main = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        // A camera with a media download mode (the default aircraft's camera enters playback).
        CoreTest.connect(Model.MAVIC_2_PRO);
        MediaManager media = aircraftMedia();
        // The assertions read each file's id as the number in its name, for example 1 for
        // DJI_0001.JPG and 5 for DJI_0005.MP4.
        media.putFile(StorageLocation.SDCARD, new MediaFile("DJI_0001.JPG", MediaFile.MediaType.JPEG, at(1, 10, 0), photo(Color.RED, null)));
        for (int i = 0; i < 3; i++) {
            // Three photos at 09:00, 09:01 and 09:02 today share group 9001. The gallery lists
            // them as one entry with id 9001 and three sub-medias.
            media.putFile(StorageLocation.SDCARD, new MediaFile("DJI_000" + (2 + i) + ".JPG", MediaFile.MediaType.JPEG, at(0, 9, i), photo(Color.BLUE, null))
                    .setPhotoGroup(9001, ShootPhotoMode.BURST));
        }
        media.putFile(StorageLocation.SDCARD, video("DJI_0005.MP4", at(0, 11, 0)));
        // Sets a known mode, so the test can check that closing the gallery restores it.
        Litchi.refreshEvent.updateCameraMode(CameraMode.SHOOT_PHOTO);
        main.findViewById(R.id.media_btn).performClick();
        ActivityController<MediaGalleryActivity> controller = Robolectric.buildActivity(MediaGalleryActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        MediaGalleryActivity gallery = controller.get();

        // today: the video, then the burst as one entry; yesterday: the single photo
        List<DataItem> items = listed(gallery, 5);
        // Newest day first and newest first within a day. That gives today's header, then the
        // 11:00 video (5), then the 09:00 burst (9001), then yesterday's header, then the photo
        // (1).
        assertTrue(items.get(0) instanceof DataItem.DateHeader);
        assertEquals(5, ((DataItem.MediaFileItem) items.get(1)).getMediaFile().getId());
        assertEquals(9001, ((DataItem.MediaFileItem) items.get(2)).getMediaFile().getId());
        assertEquals(3, ((DataItem.MediaFileItem) items.get(2)).getMediaFile().getSubMedias().size());
        assertTrue(items.get(3) instanceof DataItem.DateHeader);
        assertEquals(1, ((DataItem.MediaFileItem) items.get(4)).getMediaFile().getId());
        // While the gallery is open, the camera is in MEDIA_DOWNLOAD mode.
        assertEquals(CameraMode.MEDIA_DOWNLOAD, query(Litchi.getCurrentCamera()::getMode));
        TextView burst = row(gallery, 2).findViewById(R.id.mediafile_text);
        // The row text is built as type, shoot mode and count, for example "JPG - BURSTx3".
        assertEquals("JPG - BURSTx3", burst.getText().toString());
        android.widget.ImageView thumbnail = row(gallery, 2).findViewById(R.id.mediafile_image);
        // The thumbnail arrives after the row is bound, so the test waits for a bitmap.
        await(() -> thumbnail.getDrawable() instanceof BitmapDrawable);

        // leaving the gallery puts the camera back into the mode the main screen had
        controller.pause().stop().destroy();
        assertEquals(CameraMode.SHOOT_PHOTO, query(Litchi.getCurrentCamera()::getMode));
    }

    /** Two photos of yesterday and a burst of three today on the SD card; the gallery open on them. */
    static ActivityController<MediaGalleryActivity> galleryWithPhotos(MediaManager media) throws Exception {
        // Only DJI_0001 carries the XMP packet.
        media.putFile(StorageLocation.SDCARD, new MediaFile("DJI_0001.JPG", MediaFile.MediaType.JPEG, at(1, 10, 0), photo(Color.RED, XMP)));
        media.putFile(StorageLocation.SDCARD, new MediaFile("DJI_0002.JPG", MediaFile.MediaType.JPEG, at(1, 10, 5), photo(Color.GREEN, null)));
        for (int i = 0; i < 3; i++) {
            media.putFile(StorageLocation.SDCARD, new MediaFile("DJI_000" + (3 + i) + ".JPG", MediaFile.MediaType.JPEG, at(0, 9, i), photo(Color.BLUE, null))
                    .setPhotoGroup(9001, ShootPhotoMode.AEB));
        }
        // The gallery then lists five items. Position 0 is today's header and 1 the AEB group
        // 9001. Position 2 is yesterday's header, 3 is DJI_0002 (10:05) and 4 is DJI_0001 (10:00).
        // The other tests touch these positions.
        ActivityController<MediaGalleryActivity> controller = openGallery();
        listed(controller.get(), 5);
        return controller;
    }

    @Test
    public void selectedMediaAreDeletedFromTheAircraft() throws Exception {
        MediaManager media = aircraftMedia();
        MediaGalleryActivity gallery = galleryWithPhotos(media).get();
        // a long press on yesterday's header selects its two photos, a tap takes one out again
        touch(gallery, 2, true);
        touch(gallery, 4, false);
        assertTrue(row(gallery, 3).findViewById(R.id.mediafile_selected).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, row(gallery, 4).findViewById(R.id.mediafile_selected).getVisibility());

        // The action-mode callback is called directly, with no action mode, as the menu item
        // would.
        gallery.onActionItemClicked(null, new RoboMenuItem(R.id.action_delete));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deletion runs asynchronously, so the test polls until the five stored files drop to
        // four.
        await(() -> media.getStoredFiles(StorageLocation.SDCARD).size() == 4);
        assertFalse(media.getStoredFiles(StorageLocation.SDCARD).stream().anyMatch(f -> f.getFileName().equals("DJI_0002.JPG")));
        // Left are today's header, the group, yesterday's header and DJI_0001.
        List<DataItem> items = listed(gallery, 4);
        assertEquals(9001, ((DataItem.MediaFileItem) items.get(1)).getMediaFile().getId());
        assertEquals(1, ((DataItem.MediaFileItem) items.get(3)).getMediaFile().getId());
    }

    @Test
    public void downloadedMediaAreSavedToTheDevice() throws Exception {
        MediaManager media = aircraftMedia();
        MediaGalleryActivity gallery = galleryWithPhotos(media).get();
        // the burst: all its three photos
        touch(gallery, 1, true);
        gallery.onActionItemClicked(null, new RoboMenuItem(R.id.action_download));
        // The confirmation is a view in the gallery's window, found by its text.
        await(() -> text(gallery, "Saved to the device"));
        String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH};
        try (Cursor saved = gallery.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)) {
            // Each photo of the group is saved as its own MediaStore row, so three rows appear.
            assertEquals(3, saved.getCount());
            while (saved.moveToNext()) {
                assertTrue(saved.getString(2).startsWith("DCIM/Litchi"));
                Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getString(0));
                try (InputStream in = gallery.getContentResolver().openInputStream(uri)) {
                    // The saved display name must equal the aircraft file name, since it is used
                    // to fetch the original bytes for comparison.
                    assertArrayEquals(read(media, saved.getString(1)), in.readAllBytes());
                }
            }
        }
    }

    @Test
    public void sharedMediaGoOutThroughTheFileProvider() throws Exception {
        MediaManager media = aircraftMedia();
        MediaGalleryActivity gallery = galleryWithPhotos(media).get();
        // The long press on position 3 selects DJI_0002 alone.
        touch(gallery, 3, true);
        gallery.onActionItemClicked(null, new RoboMenuItem(R.id.action_share));
        await(() -> shadowOf(gallery).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Even one file goes out as ACTION_SEND_MULTIPLE, wrapped in a chooser.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        List<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, streams.size());
        // The stream's authority is the app's file provider. The file's bytes are read back
        // through the content resolver.
        assertEquals("com.mibelio.fileprovider", streams.get(0).getAuthority());
        try (InputStream in = gallery.getContentResolver().openInputStream(streams.get(0))) {
            assertArrayEquals(read(media, "DJI_0002.JPG"), in.readAllBytes());
        }
    }

    static byte[] read(MediaManager media, String name) throws Exception {
        // Each call uses a new temporary directory, so copies of different files never share a
        // path.
        File dir = java.nio.file.Files.createTempDirectory("aircraft").toFile();
        // The get throws if the SD card holds no file with this name.
        MediaFile file = media.getStoredFiles(StorageLocation.SDCARD).stream().filter(f -> f.getFileName().equals(name)).findFirst().get();
        // The fetch reports through callbacks, so a latch blocks until either success or failure
        // counts it down. After a failure, the read below finds no file and throws.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        file.fetchFileData(dir, "copy", new dji.sdk.media.DownloadListener<String>() {
            public void onStart() {}
            public void onRateUpdate(long total, long current, long persize) {}
            public void onRealtimeDataUpdate(byte[] data, long position, boolean isLastPack) {}
            public void onProgress(long total, long current) {}
            public void onSuccess(String path) { done.countDown(); }
            public void onFailure(dji.common.error.DJIError error) { done.countDown(); }
        });
        done.await();
        // The copy is read as "copy.JPG", the name given to the fetch plus the JPG extension, so
        // this reads photos only.
        return Files.readAllBytes(new File(dir, "copy.JPG").toPath());
    }

    /** Whether a view of the window shows this text. */
    static boolean text(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // With FIND_VIEWS_WITH_TEXT, this matches views whose text contains the given text,
        // ignoring case.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void viewerShowsAPhotoWithItsExifAndXmpPagesAndPlaysAVideo() throws Exception {
        MediaManager media = aircraftMedia();
        // The 10:00 photo comes before the 09:00 video under today's header. That gives three
        // items: the header, the photo at 1 and the video at 2.
        media.putFile(StorageLocation.SDCARD, new MediaFile("DJI_0001.JPG", MediaFile.MediaType.JPEG, at(0, 10, 0), photo(Color.RED, XMP)));
        media.putFile(StorageLocation.SDCARD, video("DJI_0002.MP4", at(0, 9, 0)));
        MediaGalleryActivity gallery = openGallery().get();
        listed(gallery, 3);
        row(gallery, 1).performClick();
        Intent open = shadowOf(gallery).getNextStartedActivity();
        // The viewer is built from the intent the row click started, so it opens on that file.
        ActivityController<MediaDetailActivity> viewerController = Robolectric.buildActivity(MediaDetailActivity.class, open).setup();
        MediaDetailActivity viewer = viewerController.get();

        // the photo: its preview, then its EXIF values and the aircraft's and gimbal's XMP values
        TextView description = viewer.findViewById(R.id.media_text);
        // The EXIF values appear after the preview line, so the test waits until "ISO" is in the
        // text before checking it whole.
        await(() -> description.getText().toString().contains("ISO"));
        String text = description.getText().toString();
        assertTrue(text, text.startsWith("DJI_0001.JPG (preview)"));
        assertTrue(text, text.contains("Auto - ISO 100 1/250s f/2.8 EV +0.7"));
        assertTrue(text, text.contains("NORMAL - 64x48 - 10.3mm"));
        assertTrue(text, text.contains("46.948, 7.4474, 52.3 m"));
        assertTrue(text, text.contains("Drone yaw 12.3°, pitch -4°, roll 0.1°"));
        assertTrue(text, text.contains("Gimbal yaw 12.3°, pitch -90°, roll 0°"));
        ViewPager2 pager = viewer.findViewById(R.id.media_detail_pager);
        // ViewPager2 holds its pages in a RecyclerView as its first child, which lets the test
        // reach page 0's view holder.
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        await(() -> pages.findViewHolderForAdapterPosition(0) != null && ((android.widget.ImageView) pages.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.mediafile_photoview)).getDrawable() instanceof BitmapDrawable);

        // the next page: the video, played on the aircraft, paused and moved to its middle
        List<MediaManager.VideoPlaybackState> states = java.util.Collections.synchronizedList(new ArrayList<>());
        // The listener is registered before play is pressed, so no playback state is missed.
        media.addMediaUpdatedVideoPlaybackStateListener(states::add);
        // Without smooth scrolling, one idle of the main looper runs the page change, and the
        // description switches to the video.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(description.getText().toString().startsWith("DJI_0002.MP4 - "));
        View play = viewer.findViewById(R.id.playback_btn);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        // A position above 0 shows that playback advanced, not only that it started.
        await(() -> !states.isEmpty() && last(states).getPlaybackStatus() == MediaFile.VideoPlaybackStatus.PLAYING
                && last(states).getPlayingPosition() > 0);
        play.performClick();
        await(() -> last(states).getPlaybackStatus() == MediaFile.VideoPlaybackStatus.PAUSED);
        Slider slider = viewer.findViewById(R.id.playback_slider);
        // The slider's end comes from the video's 12, so a tap at its middle should seek to about
        // 6. The check below allows a margin of 1 either side.
        await(() -> slider.getValueTo() == 12f);
        float x = slider.getWidth() / 2f;
        float y = slider.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up at the same point, 50 ms apart, make a tap on the track rather than a drag.
        slider.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        await(() -> Math.abs(last(states).getPlayingPosition() - 6f) < 1f);
        // Closed, the viewer's window is gone: work it still finishes reaches no view of the next
        // test.
        viewerController.pause().stop().destroy();
    }

    /**
     * Locks the list's own lock, the one synchronizedList uses, so the size read and the get act
     * as one step. The list must be non-empty. The first wait checks that before calling this.
     */
    static MediaManager.VideoPlaybackState last(List<MediaManager.VideoPlaybackState> states) {
        synchronized (states) {
            return states.get(states.size() - 1);
        }
    }

    @Test
    public void aModelWithInternalStorageSwitchesBetweenItAndTheSdCard() throws Exception {
        Robolectric.buildActivity(VisionPlusActivity.class).setup();
        // This model has internal storage, so the gallery shows the storage menu.
        CoreTest.connect(Model.MAVIC_AIR);
        MediaManager media = aircraftMedia();
        media.putFile(StorageLocation.SDCARD, new MediaFile("DJI_0001.JPG", MediaFile.MediaType.JPEG, at(0, 10, 0), photo(Color.RED, null)));
        // Internal storage holds DJI_0002 (11:00) and DJI_0003 (12:00). The SD card holds DJI_0001
        // alone.
        media.putFile(StorageLocation.INTERNAL_STORAGE, new MediaFile("DJI_0002.JPG", MediaFile.MediaType.JPEG, at(0, 11, 0), photo(Color.GREEN, null)));
        media.putFile(StorageLocation.INTERNAL_STORAGE, new MediaFile("DJI_0003.JPG", MediaFile.MediaType.JPEG, at(0, 12, 0), photo(Color.BLUE, null)));
        MediaGalleryActivity gallery = openGallery().get();

        // The gallery opens on the SD card, so it lists a header and DJI_0001.
        assertEquals(1, ((DataItem.MediaFileItem) listed(gallery, 2).get(1)).getMediaFile().getId());
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.storage_menu).getVisibility());
        AutoCompleteTextView storage = gallery.findViewById(R.id.storage_dropdown);
        assertEquals("SD card", storage.getText().toString());
        storage.showDropDown();
        // The item listener is called directly. Position 0 of the drop-down is internal storage.
        storage.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Newest first, so DJI_0003 comes before DJI_0002.
        List<DataItem> items = listed(gallery, 3);
        assertEquals(3, ((DataItem.MediaFileItem) items.get(1)).getMediaFile().getId());
        assertEquals(2, ((DataItem.MediaFileItem) items.get(2)).getMediaFile().getId());
        assertEquals("Internal storage", storage.getText().toString());
    }
}

/*
 * Tests the media rules. Photo groups are built by MediaViewModel into MediaFileStore and then
 * removed one photo at a time. Day headers and grid spacing are checked in the gallery, EXIF text
 * in the detail viewer, and partial packets in XmpParser. The last test runs an export that the
 * MediaStore never takes. Files go into the aircraft media from MediaTest.aircraftMedia and are
 * read through the gallery from openGallery. RefusingMediaStore blocks its insert on a latch, so
 * the test can see the export's progress before the insert returns null.
 */
package com.alnetra.visionplus;

import static com.alnetra.visionplus.CoreTest.await;
import static com.alnetra.visionplus.MediaTest.at;
import static com.alnetra.visionplus.MediaTest.listed;
import static com.alnetra.visionplus.MediaTest.openGallery;
import static com.alnetra.visionplus.MediaTest.photo;
import static com.alnetra.visionplus.MediaTest.row;
import static com.alnetra.visionplus.MediaTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.mibelio.litchifordji.R;
import com.mibelio.litchipilot.media.model.DataItem;
import com.mibelio.litchipilot.media.model.LitchiMediaManager;
import com.mibelio.litchipilot.media.model.MediaViewModel;
import com.mibelio.litchipilot.media.view.MediaDetailActivity;
import com.mibelio.litchipilot.media.view.MediaGalleryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.media.MediaFile2;
import app.media.MediaFileStore;
import dji.common.camera.SettingsDefinitions.ShootPhotoMode;
import dji.common.camera.SettingsDefinitions.StorageLocation;
import dji.sdk.media.MediaFile;
import dji.sdk.media.MediaManager;
import xmp.XmpParser;

/**
 * The rules the media jobs rest on: photo groups and their deletion, day headers at midnight,
 * the grid's spacing after a header, a manual photo's EXIF, XMP packets, and an export the
 * device's MediaStore refuses.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaRulesTest {
    /** A MediaStore that takes no file (once the test lets it answer). */
    public static class RefusingMediaStore extends ContentProvider {
        /**
         * Count 1: the first insert waits until the test counts down once, and every insert after
         * that returns at once. It is static so that the test and the provider instance share it.
         */
        static final CountDownLatch answer = new CountDownLatch(1);

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Returning null is the refusal; an interrupted wait becomes an IllegalStateException.
         */
        @Override public Uri insert(Uri uri, ContentValues values) {
            try {
                answer.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return null;
        }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * The content is 100 + group bytes long, so each photo of group 7001 is 7101 bytes. A positive
     * group is a burst and group 0 a single shot.
     */
    private static MediaFile file(String name, long time, int group) {
        return new MediaFile(name, MediaFile.MediaType.JPEG, time, new byte[100 + group])
                .setPhotoGroup(group, group > 0 ? ShootPhotoMode.BURST : ShootPhotoMode.SINGLE);
    }

    @Test
    public void photosOfOneGroupAreOneEntryUntilTheirDeletionEmptiesIt() throws Exception {
        MediaManager media = MediaTest.aircraftMedia();
        // A, B and C share group 7001, with times in the order A, C, B. D alone holds 7002 and E
        // has no group.
        List<MediaFile> files = Arrays.asList(
                media.putFile(StorageLocation.SDCARD, file("A.JPG", at(0, 9, 0), 7001)),
                media.putFile(StorageLocation.SDCARD, file("B.JPG", at(0, 9, 2), 7001)),
                media.putFile(StorageLocation.SDCARD, file("C.JPG", at(0, 9, 1), 7001)),
                // a group id only one photo holds stays a plain photo
                media.putFile(StorageLocation.SDCARD, file("D.JPG", at(0, 8, 0), 7002)),
                media.putFile(StorageLocation.SDCARD, file("E.JPG", at(0, 10, 0), 0)));
        MediaFileStore store = MediaFileStore.Companion.getOrCreate();
        MediaViewModel model = new MediaViewModel(store);
        model.submitMediaFiles(files);

        List<MediaFile2> entries = store.getMedias().getValue();
        // The five files become three entries: E, the 7001 group and D. This order matches newest
        // first: E at 10:00, the group at about 9:00, D at 8:00.
        assertEquals(3, entries.size());
        assertEquals(files.get(4).getIndex(), entries.get(0).getId());
        MediaFile2 group = entries.get(1);
        assertTrue(group.isGroup());
        // A group's id is its group number, not a file index.
        assertEquals(7001, group.getId());
        assertEquals(3 * 7101, group.getFileSize());
        // The group takes the name of its earliest photo, and its photos are ordered by time: A,
        // then C, then B.
        assertEquals("A.JPG", group.getFileName());
        assertEquals(Arrays.asList("A.JPG", "C.JPG", "B.JPG"), Arrays.asList(group.getSubMedias().get(0).getFileName(),
                group.getSubMedias().get(1).getFileName(), group.getSubMedias().get(2).getFileName()));
        assertFalse(entries.get(2).isGroup());
        assertEquals("D.JPG", entries.get(2).getFileName());
        // no sub index: the group's selected photo
        assertEquals("A.JPG", store.findMedia(7001L, null).getFileName());

        // a photo deleted from the group leaves the rest and their size; the last one takes the group
        store.update(Collections.singletonList(group.getSubMedias().get(1)));
        MediaFile2 rest = store.findMedia(7001L, -1);
        assertEquals(2, rest.getSubMedias().size());
        // Two photos left: 2 × 7101 = 14202 bytes.
        assertEquals(2 * 7101, rest.getFileSize());
        store.update(Collections.singletonList(rest.getSubMedias().get(0)));
        store.update(Collections.singletonList(store.findMedia(7001L, -1).getSubMedias().get(0)));
        // Once the last photo is removed, the group is gone and only E and D remain.
        assertNull(store.findMedia(7001L, -1));
        assertEquals(2, store.getMedias().getValue().size());
    }

    @Test
    public void aDayHeaderStartsAtLocalMidnightAndTheGridSpacingFollowsIt() throws Exception {
        MediaManager media = MediaTest.aircraftMedia();
        media.putFile(StorageLocation.SDCARD, new MediaFile("LATE.JPG", MediaFile.MediaType.JPEG, at(1, 23, 59), photo(Color.RED, null)));
        for (int i = 0; i < 7; i++) {
            media.putFile(StorageLocation.SDCARD, new MediaFile("EARLY" + i + ".JPG", MediaFile.MediaType.JPEG, at(0, 0, 1 + i), photo(Color.BLUE, null)));
        }
        MediaGalleryActivity gallery = openGallery().get();
        // Ten items: two headers and eight photos. Item 0 is a header, items 1–7 are the EARLY
        // photos, item 8 is a header and item 9 is LATE.
        List<DataItem> items = listed(gallery, 10);
        assertTrue(items.get(0) instanceof DataItem.DateHeader);
        assertTrue(items.get(8) instanceof DataItem.DateHeader);
        assertEquals("LATE.JPG", ((DataItem.MediaFileItem) items.get(9)).getMediaFile().getFileName());

        // each first photo of a row, after a header or after six photos, has the full left spacing
        RecyclerView list = gallery.findViewById(R.id.recycler_view);
        RecyclerView.LayoutManager grid = list.getLayoutManager();
        // Row 1 follows the first header, row 7 is the seventh photo after six, and row 9 follows
        // the second header; each gets a 10 px left spacing.
        assertEquals(10, grid.getLeftDecorationWidth(row(gallery, 1)));
        assertEquals(10, grid.getLeftDecorationWidth(row(gallery, 7)));
        assertEquals(10, grid.getLeftDecorationWidth(row(gallery, 9)));
        assertEquals(0, grid.getTopDecorationHeight(row(gallery, 1)));
    }

    @Test
    public void exifOfAManualPhotoWithoutPixelSizeTakesTheImageSizeAndANegativeBias() throws Exception {
        // A temporary JPEG whose pixel-size tags are removed, with manual exposure, a 2 s shutter
        // and a -1/3 bias written back into it.
        File jpeg = File.createTempFile("manual", ".jpg");
        Files.write(jpeg.toPath(), photo(Color.RED, null));
        ExifInterface exif = new ExifInterface(jpeg);
        exif.setAttribute(ExifInterface.TAG_PIXEL_X_DIMENSION, null);
        exif.setAttribute(ExifInterface.TAG_PIXEL_Y_DIMENSION, null);
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_PROGRAM, "1");
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_TIME, "2");
        exif.setAttribute(ExifInterface.TAG_EXPOSURE_BIAS_VALUE, "-1/3");
        exif.saveAttributes();
        MediaTest.aircraftMedia().putFile(StorageLocation.SDCARD,
                new MediaFile("DJI_0001.JPG", MediaFile.MediaType.JPEG, at(0, 10, 0), Files.readAllBytes(jpeg.toPath())));
        MediaGalleryActivity gallery = openGallery().get();
        listed(gallery, 2);
        row(gallery, 1).performClick();
        ActivityController<MediaDetailActivity> viewerController = Robolectric.buildActivity(
                MediaDetailActivity.class, shadowOf(gallery).getNextStartedActivity()).setup();
        TextView description = viewerController.get().findViewById(R.id.media_text);
        // Waits because the text only appears once the photo's data has been read.
        await(() -> description.getText().toString().contains("ISO"));
        String text = description.getText().toString();
        // The 64x48 size comes from the image itself, as the pixel-size tags were removed.
        assertTrue(text, text.contains("NORMAL - 64x48 - 10.3mm"));
        // The -1/3 bias shows as -0.33.
        assertTrue(text, text.contains("\nM - ISO 100 2s f/2.8 M.M -0.33"));
        // Closed, the viewer's window is gone: a photo it still decodes reaches no view of the next
        // test.
        viewerController.pause().stop().destroy();
    }

    @Test
    public void xmpValuesComeFromAttributesAndElementsAndABrokenPacketKeepsWhatWasRead() {
        XmpParser.XmpData data = XmpParser.INSTANCE.parse(("<?xpacket begin=\"\uFEFF\" id=\"W5M0MpCehiHzreSzNTczkc9d\"?>"
                + "<x:xmpmeta xmlns:x=\"adobe:ns:meta/\"><rdf:RDF xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\">"
                + "<rdf:Description xmlns:drone-dji=\"http://www.dji.com/drone-dji/1.0/\" drone-dji:GimbalPitchDegree=\"-45.5\">"
                + "<drone-dji:GpsLatitude> 46.1 </drone-dji:GpsLatitude></rdf:Description></rdf:RDF></x:xmpmeta>"
                + "<?xpacket end=\"w\"?>").getBytes());
        // One value comes from an attribute and one from an element, with the element's
        // surrounding spaces trimmed.
        assertEquals("-45.5", data.get("GimbalPitchDegree"));
        assertEquals("46.1", data.get("GpsLatitude"));
        assertNull(data.get("GpsLongitude"));

        // The elements are never closed, yet the attribute read before the break is kept.
        XmpParser.XmpData broken = XmpParser.INSTANCE.parse("<a:b xmlns:a=\"x\" a:Yaw=\"3\"><a:c>".getBytes());
        assertEquals("3", broken.get("Yaw"));
    }

    @Test
    public void anExportTheMediaStoreRefusesEndsAndTakesItsProgressAway() throws Exception {
        // Registers the refusing provider under the authority "media", so the app's MediaStore
        // inserts reach it.
        Robolectric.setupContentProvider(RefusingMediaStore.class, "media");
        MediaTest.aircraftMedia();
        MediaGalleryActivity gallery = openGallery().get();
        File photo = File.createTempFile("DJI_0001", ".JPG");
        Files.write(photo.toPath(), photo(Color.RED, null));
        // over 50 MB in all: the export shows its progress
        LitchiMediaManager.INSTANCE.copyFilesToGallery(gallery, Collections.singletonList(photo),
                Collections.singletonList("DJI_0001.JPG"), 60_000_000L);
        // The progress text shows while the insert is blocked on the latch.
        await(() -> text(gallery, "Saving to the device…"));
        RefusingMediaStore.answer.countDown();
        // Once the insert returns null, the progress text goes away and no success message
        // appears.
        await(() -> !text(gallery, "Saving to the device…"));
        assertFalse(text(gallery, "Saved to the device"));
    }
}

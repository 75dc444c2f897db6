/*
 * Drives the flight chooser screen end to end under Robolectric. Each test signs in, builds the
 * main screen and saves flights through its view model, then opens the chooser from the main
 * screen's flights button and works its list, menu, dialogs and file picker the way a user would.
 * FlightSyncTest also uses the static helpers (openChooser, names, tap, select, act, createFolder,
 * dialog, saveFlightsOneByOne, flightFile), so changing them affects both classes. Work that
 * finishes later is not awaited directly: most checks poll with waitFor until the list,
 * breadcrumb, snackbar or dialog reaches the expected state.
 */
package com.mibelio.litchipilot.ui.activity;

import static com.alnetra.visionplus.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alnetra.visionplus.CloudTestSupport;
import com.alnetra.visionplus.VisionPlusActivity;
import com.mibelio.litchifordji.R;
import com.mibelio.litchipilot.ui.viewmodel.ListItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;

import com.google.android.material.textfield.TextInputLayout;

import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import adapter.FlightListAdapter;

/** The flight chooser, opened from the main screen, on a signed-in user's flights. */
@RunWith(RobolectricTestRunner.class)
public class FlightChooserTest {
    /**
     * The main screen, built and set up before each test; its view model is where flights are
     * saved and where the current flight is read.
     */
    private ActivityController<VisionPlusActivity> main;

    @Before
    public void setUp() throws Exception {
        // The sync preference is written with commit, which stores it synchronously, so it is in
        // place before the activity below is built.
        CloudTestSupport.setUp().getSharedPreferences("flightchooser_preferences", 0).edit()
                .putBoolean("pref_sync_local_flights", true).commit();
        // Signing in comes before the main screen is built, so the user exists when the screen is
        // created.
        CloudTestSupport.signIn();
        main = Robolectric.buildActivity(VisionPlusActivity.class).setup();
    }

    /**
     * Builds an 80-byte flight file: the header's bytes from offset 0, then two big-endian doubles
     * filling bytes 64 to 79, and zeros elsewhere. A header longer than 64 bytes would be partly
     * overwritten by the doubles, and one longer than 80 bytes throws BufferOverflowException.
     */
    static byte[] flightFile(String header) {
        ByteBuffer bytes = ByteBuffer.allocate(80);
        bytes.put(header.getBytes());
        bytes.position(64);
        bytes.putDouble(46.5).putDouble(7.5);
        return bytes.array();
    }

    private FlightChooserActivity openChooser() {
        return openChooser(main.get());
    }

    /**
     * Clicks the main screen's flights button and builds the chooser from the intent that click
     * started for result. The chooser's getIntent() is therefore that request, and its result can
     * later be handed back to the main screen with receiveResult.
     */
    public static FlightChooserActivity openChooser(VisionPlusActivity main) {
        // What the main screen started before (its location permission request) is not the chooser.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.flights_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(FlightChooserActivity.class, intent).setup().get();
    }

    /**
     * Reads the names from the adapter's current list rather than from the views, so it also
     * counts items that are not laid out yet; the order matches the adapter's order.
     */
    public static List<String> names(FlightChooserActivity chooser) {
        List<String> names = new ArrayList<>();
        RecyclerView list = chooser.findViewById(R.id.recycler_view);
        for (ListItem item : ((FlightListAdapter) list.getAdapter()).getCurrentList()) names.add(item.getName());
        return names;
    }

    /**
     * Taps an item by sending a down event and, 50 ms later, an up event at its center. getLeft
     * and getTop are relative to the RecyclerView, so the events go to the list and not to the
     * item. A name not in the list gives position -1, for which no view holder ever appears, so
     * the wait cannot succeed.
     */
    public static void tap(FlightChooserActivity chooser, String name) throws Exception {
        RecyclerView list = chooser.findViewById(R.id.recycler_view);
        int position = names(chooser).indexOf(name);
        // The adapter can hold the item before the RecyclerView has bound a view holder for it.
        waitFor("item view", () -> list.findViewHolderForAdapterPosition(position) != null);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void saveFlightsOneByOne(String... names) throws Exception {
        saveFlightsOneByOne(main.get(), names);
    }

    /**
     * Saves the flights one after the other. A save makes its flight the current one a moment after
     * storing it; waiting for that keeps it from landing after a later choice of the test's.
     */
    static void saveFlightsOneByOne(VisionPlusActivity main, String... names) throws Exception {
        for (String name : names) {
            // Every flight gets the same header, which the import test shows is a form the app
            // accepts.
            main.mainViewModel.saveNewFlight(name, flightFile("lchm"));
            waitFor(name, () -> name.equals(main.mainViewModel.getCurrentFlightName()));
            // Keeps successive saves a few milliseconds apart; the newest-first order checked in
            // sortingTogglesBetweenNewestFirstAndByName must follow the save order.
            Thread.sleep(5);
        }
    }

    /**
     * The dialog shown most recently, whether or not it is still showing; callers read it right
     * after the action that opens one.
     */
    static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The options menu may not exist yet right after the chooser is set up, so the caller waits
     * for it.
     */
    private static Menu menu(FlightChooserActivity chooser) throws Exception {
        waitFor("options menu", () -> shadowOf(chooser).getOptionsMenu() != null);
        return shadowOf(chooser).getOptionsMenu();
    }

    /**
     * Fills the folder name field of the latest dialog and confirms. The create and rename dialogs
     * both use this field, so this one helper serves both.
     */
    private static void nameFolder(String name) {
        ((TextInputLayout) dialog().findViewById(R.id.folder_name_input)).getEditText().setText(name);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /**
     * Creates a folder in the folder now shown and returns only once its name is in the list.
     */
    static void createFolder(FlightChooserActivity chooser, String name) throws Exception {
        shadowOf(chooser).clickMenuItem(R.id.action_create_folder);
        nameFolder(name);
        waitFor("folder " + name, () -> names(chooser).contains(name));
    }

    /**
     * Enters selection mode from the menu and then taps each named item; the items must already be
     * in the list.
     */
    static void select(FlightChooserActivity chooser, String... names) throws Exception {
        shadowOf(chooser).clickMenuItem(R.id.action_select);
        for (String name : names) tap(chooser, name);
    }

    /**
     * Calls the action-mode handler directly, with a null mode and a fake menu item that carries
     * the action's id, without going through the contextual action bar.
     */
    static void act(FlightChooserActivity chooser, int action) {
        chooser.onActionItemClicked(null, new RoboMenuItem(action));
    }

    /**
     * Opens a folder by tapping it, then waits until the breadcrumb ends with the folder's name.
     */
    private static void open(FlightChooserActivity chooser, String folder) throws Exception {
        tap(chooser, folder);
        waitFor("folder path", () -> breadcrumb(chooser).endsWith(folder));
    }

    /**
     * Joins the text of the TextView children of the folder path in the action bar's custom view.
     * Other children are skipped, such as the rename icon used in aFolderIsCreatedAndRenamed.
     * After opening A and then B, the text ends with B.
     */
    private static String breadcrumb(FlightChooserActivity chooser) {
        LinearLayout path = chooser.getSupportActionBar().getCustomView().findViewById(R.id.folderPathContainer);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < path.getChildCount(); i++) {
            if (path.getChildAt(i) instanceof TextView) text.append(((TextView) path.getChildAt(i)).getText());
        }
        return text.toString();
    }

    /**
     * Text of the snackbar now shown, or null when no snackbar is shown.
     */
    private static String snackbar(FlightChooserActivity chooser) {
        TextView text = chooser.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Hands the chooser's file picker a file. */
    private static void importFile(FlightChooserActivity chooser, String name, byte[] data) {
        FlightFiles.FILES.put(name, data);
        // Registers the provider under the authority used in the result URI below.
        Robolectric.setupContentProvider(FlightFiles.class, "test.files");
        // The import item must start a document picker. The test checks the picker's action, then
        // answers it as the picker would, with a content URI whose last path segment is the file
        // name.
        shadowOf(chooser).clickMenuItem(R.id.action_import);
        Intent picker = shadowOf(chooser).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        shadowOf(chooser).receiveResult(picker, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://test.files/" + name)));
    }

    /** The documents a person picks in the file picker. */
    public static class FlightFiles extends ContentProvider {
        /**
         * Document contents keyed by file name; the provider looks entries up by the URI's last
         * path segment.
         */
        static final Map<String, byte[]> FILES = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), FILES.get(uri.getLastPathSegment()).length});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                File file = File.createTempFile("pick", ".bin");
                Files.write(file.toPath(), FILES.get(uri.getLastPathSegment()));
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        /**
         * The chooser needs nothing else from this provider: it has no type and does no inserts,
         * deletes or updates.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void theMainScreenOpensTheChooserAndGetsTheChosenFlight() throws Exception {
        saveFlightsOneByOne("Alpha", "Beta");
        // Closing the flight first means that Beta can become current only through the chooser's
        // result.
        main.get().mainViewModel.closeFlight();
        waitFor("no flight", () -> main.get().mainViewModel.getCurrentFlightName() == null);
        FlightChooserActivity chooser = openChooser();
        waitFor("list", () -> names(chooser).contains("Alpha") && names(chooser).contains("Beta"));
        tap(chooser, "Beta");
        // Choosing a flight finishes the chooser with RESULT_OK.
        waitFor("result", chooser::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        Intent result = shadowOf(chooser).getResultIntent();
        // The chooser's own request: a permission request the main screen starts meanwhile is not it.
        shadowOf(main.get()).receiveResult(chooser.getIntent(), Activity.RESULT_OK, result);
        waitFor("chosen flight", () -> "Beta".equals(main.get().mainViewModel.getCurrentFlightName()));
    }

    @Test
    public void aFolderIsCreatedAndRenamed() throws Exception {
        FlightChooserActivity chooser = openChooser();
        createFolder(chooser, "Trips");
        open(chooser, "Trips");
        ImageView edit = null;
        LinearLayout path = chooser.getSupportActionBar().getCustomView().findViewById(R.id.folderPathContainer);
        // The last ImageView in the path is taken as the edit icon.
        for (int i = 0; i < path.getChildCount(); i++) {
            if (path.getChildAt(i) instanceof ImageView) edit = (ImageView) path.getChildAt(i);
        }
        edit.performClick();
        nameFolder("Tours");
        waitFor("renamed folder", () -> breadcrumb(chooser).endsWith("Tours"));
    }

    @Test
    public void aFlightIsMovedIntoAFolder() throws Exception {
        saveFlightsOneByOne("Alpha");
        FlightChooserActivity chooser = openChooser();
        createFolder(chooser, "Trips");
        waitFor("list", () -> names(chooser).contains("Alpha"));
        select(chooser, "Alpha");
        act(chooser, R.id.action_move);
        ListView destinations = dialog().findViewById(R.id.move_destinations_list);
        // Trips is the only folder, so the first destination is taken to be Trips.
        destinations.setItemChecked(0, true);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("moved", () -> !names(chooser).contains("Alpha"));
        open(chooser, "Trips");
        waitFor("flight in folder", () -> names(chooser).equals(Arrays.asList("Alpha")));
    }

    @Test
    public void flightsAreCopied() throws Exception {
        saveFlightsOneByOne("Alpha", "Beta");
        FlightChooserActivity chooser = openChooser();
        waitFor("list", () -> names(chooser).size() == 2);
        select(chooser, "Alpha", "Beta");
        act(chooser, R.id.action_copy);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("copies", () -> names(chooser).containsAll(Arrays.asList("Alpha Copy", "Beta Copy")));
    }

    @Test
    public void flightsAreDeleted() throws Exception {
        saveFlightsOneByOne("Alpha", "Beta");
        FlightChooserActivity chooser = openChooser();
        waitFor("list", () -> names(chooser).size() == 2);
        select(chooser, "Alpha");
        act(chooser, R.id.action_delete);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> names(chooser).equals(Arrays.asList("Beta")));
        assertEquals(false, main.get().mainViewModel.existsFlight("Alpha"));
    }

    @Test
    public void aFlightFileIsImportedAndOneWithABadHeaderRefused() throws Exception {
        FlightChooserActivity chooser = openChooser();
        importFile(chooser, "Lake.lch2", flightFile("lch2"));
        waitFor("imported", () -> names(chooser).contains("Lake.lch2"));
        importFile(chooser, "notes.txt", flightFile("note"));
        String refusal = chooser.getString(R.string.dialog_flight_import_error_invalid_file_msg);
        waitFor("refusal", () -> dialog() != null && dialog().isShowing()
                && refusal.equals(((TextView) dialog().findViewById(android.R.id.message)).getText().toString()));
        assertEquals(Arrays.asList("Lake.lch2"), names(chooser));
    }

    @Test
    public void searchingFiltersTheList() throws Exception {
        saveFlightsOneByOne("Alpine lake", "Beach", "Alps");
        FlightChooserActivity chooser = openChooser();
        waitFor("list", () -> names(chooser).size() == 3);
        ((SearchView) menu(chooser).findItem(R.id.action_search).getActionView()).setQuery("alp", false);
        waitFor("results", () -> names(chooser).size() == 2
                && names(chooser).containsAll(Arrays.asList("Alpine lake", "Alps")));
    }

    @Test
    public void sortingTogglesBetweenNewestFirstAndByName() throws Exception {
        saveFlightsOneByOne("Charlie", "Alpha", "Bravo");
        FlightChooserActivity chooser = openChooser();
        waitFor("newest first", () -> names(chooser).equals(Arrays.asList("Bravo", "Alpha", "Charlie")));
        shadowOf(chooser).clickMenuItem(R.id.action_sort);
        waitFor("by name", () -> names(chooser).equals(Arrays.asList("Alpha", "Bravo", "Charlie")));
    }

    @Test
    public void foldersNestTwoLevelsDeepAtMost() throws Exception {
        FlightChooserActivity chooser = openChooser();
        createFolder(chooser, "A");
        open(chooser, "A");
        assertEquals(true, menu(chooser).findItem(R.id.action_create_folder).isVisible());
        createFolder(chooser, "B");
        open(chooser, "B");
        waitFor("no deeper folder", () -> !menu(chooser).findItem(R.id.action_create_folder).isVisible());
    }

    @Test
    public void atMostThreeFlightsAreCopiedAtOnce() throws Exception {
        saveFlightsOneByOne("A1", "A2", "A3", "A4");
        FlightChooserActivity chooser = openChooser();
        waitFor("list", () -> names(chooser).size() == 4);
        select(chooser, "A1", "A2", "A3", "A4");
        act(chooser, R.id.action_copy);
        String limit = chooser.getString(R.string.error_copy_limit_reached);
        waitFor("limit", () -> limit.equals(snackbar(chooser)));
        assertEquals(4, names(chooser).size());
    }

    @Test
    public void aFolderNameTakenInTheFolderIsRefused() throws Exception {
        FlightChooserActivity chooser = openChooser();
        createFolder(chooser, "Trips");
        shadowOf(chooser).clickMenuItem(R.id.action_create_folder);
        TextInputLayout input = dialog().findViewById(R.id.folder_name_input);
        input.getEditText().setText("Trips");
        assertEquals(chooser.getString(R.string.error_name_already_exists), input.getError().toString());
        assertEquals(false, dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        input.getEditText().setText("Trips 2");
        assertEquals(true, dialog().getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
    }
}

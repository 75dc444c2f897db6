package com.alnetra.visionplus;

import static com.alnetra.visionplus.CloudTestSupport.rest;
import static com.alnetra.visionplus.CloudTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.location.Location;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.mapbox.geojson.Point;
import com.mibelio.litchifordji.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app-update check against the server's AppBuild rows, and ground elevations. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateAndElevationTest {
    @Before
    public void setUp() throws Exception {
        CloudTestSupport.setUp();
        JSONArray builds = rest("GET", "classes/AppBuild", null).optJSONArray("results");
        for (int i = 0; builds != null && i < builds.length(); i++) {
            rest("DELETE", "classes/AppBuild/" + builds.getJSONObject(i).getString("objectId"), null);
        }
    }

    private static void putBuild(int versionCode, String versionName) throws Exception {
        rest("POST", "classes/AppBuild", new JSONObject().put("applicationId", "com.mibelio.litchifordji")
                .put("channel", "production").put("versionCode", versionCode).put("versionName", versionName)
                .put("changes", "Faster maps").put("fileUrl", CloudTestSupport.URL + "files/litchi.apk"));
    }

    private static AlertDialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void aNewerBuildIsOfferedAndDownloadedFromItsUrl() throws Exception {
        putBuild(30005100, "5.1.0_beta3");
        VisionPlusActivity main = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        String title = main.getString(R.string.new_version_title, "5.1.0");
        waitFor("new version dialog", () -> shownDialog() != null
                && title.equals(((TextView) shownDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString()));
        shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor("download", () -> shadowOf(downloads).getRequestCount() == 1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        assertEquals(CloudTestSupport.URL + "files/litchi.apk", shadowOf(request).getUri().toString());
    }

    @Test
    public void withoutANewerBuildOnlyAManualCheckSaysSo() throws Exception {
        putBuild(30005025, "5.0.2_l");
        VisionPlusActivity main = Robolectric.buildActivity(VisionPlusActivity.class).setup().get();
        main.mainViewModel.latestAppBuildCheck(true);
        String latest = main.getString(R.string.info_already_on_latest_version);
        waitFor("already on latest", () -> latest.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shownDialog());
    }

    @Test
    public void elevationsComeBackOnePerPointAsked() throws Exception {
        CloudTestSupport.signIn();
        ArrayList<Point> points = new ArrayList<>(Arrays.asList(
                Point.fromLngLat(7.5, 46.5), Point.fromLngLat(7.51, 46.52), Point.fromLngLat(-120.2, 38.5)));
        List<Location> result = new ArrayList<>();
        int[] code = {-2};
        new ElevationService().fetchElevations(CloudTestSupport.app(), points, (errorCode, elevations) -> {
            code[0] = errorCode;
            if (elevations != null) result.addAll(elevations);
        });
        waitFor("elevations", () -> code[0] != -2);
        assertEquals(0, code[0]);
        assertEquals(3, result.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(points.get(i).latitude(), result.get(i).getLatitude(), 1e-5);
            assertEquals(points.get(i).longitude(), result.get(i).getLongitude(), 1e-5);
        }
    }

    @Test
    public void elevationsNeedAnAccount() throws Exception {
        int[] code = {-2};
        new ElevationService().fetchElevations(CloudTestSupport.app(),
                new ArrayList<>(Arrays.asList(Point.fromLngLat(7.5, 46.5))), (errorCode, elevations) -> code[0] = errorCode);
        waitFor("answer", () -> code[0] != -2);
        assertEquals(R.string.elevation_error_account_required, code[0]);
    }
}

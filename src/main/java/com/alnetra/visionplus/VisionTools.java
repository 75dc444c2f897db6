/*
 * Static helpers used across the app, with no instances and almost no state of their own. They
 * cover planar and spherical geometry (distances, bearings, offsets, midpoints, angle wrapping and
 * path simplification), gimbal pitch and pan limits chosen from the model code returned by Litchi,
 * text drawn onto bitmaps, and alert dialogs shown without taking focus from an immersive host
 * window. They also cover permission and network probes, plus display strings for camera settings
 * and for distances and speeds in the unit chosen in VisionPlusActivity.settings. Some methods
 * chain: simplifyPath recurses through markSimplifyPoints into pointLineDistance,
 * computeBracketValues reads minTiltAngle and modelMaxTilt, and both dialog entry points funnel
 * into buildAlertDialog and then showImmersiveDialog. The only shared mutable state held here is
 * the scratch array used by distanceMeters; other inputs are read from VisionPlusActivity and
 * Litchi at call time.
 */
package com.alnetra.visionplus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.util.Log;
import android.util.Patterns;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.parse.ParseException;
import com.parse.ParseUser;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.airlink.WiFiLink;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.flightlist.LinkSpan;

/*
 * Methods that don't really modify anything but are good to have around.
 */
public abstract class VisionTools {

    /**
     * Characters whose presence in a value makes csvEscape wrap it in quotes: the field separator,
     * the quote itself, and both line-break characters.
     */
    private static final char[] csvSpecialChars = { ',', '"', '\n', '\r' };
    /**
     * The double quote as a String, used both as the wrapper around an escaped value and, doubled,
     * as the escaped form of an embedded quote.
     */
    private static final String quote = String.valueOf('"');
    /**
     * Two-slot buffer reused by every distanceMeters call so no array is allocated per call; each
     * call overwrites it.
     */
    private static final float[] distanceScratch = new float[2];

    /**
     * Receives the outcome of fetchAvailableChannels: code -1 with null channels when there is no
     * link or the query fails, otherwise 1 if channel 12 is in the list and 0 if it is not.
     */
    public interface ChannelListCallback {
        void onResult(int code, Integer[] channels);
    }

    /**
     * Slant distance that combines the surface distance from Location.distanceBetween with the
     * altitude difference by Pythagoras; results needs at least two slots. For example, 30 m over
     * ground and a 40 m height change give results[0] = 50. results[1] receives the initial
     * bearing that distanceBetween reports.
     */
    public static void distance3d(final LatLng origin, final float originAltitude,
            final LatLng destination, final float destinationAltitude, final float[] results) {
        // Local buffer so that results is written only with final values: slot 0 gets the surface
        // distance in meters and slot 1 the initial bearing in degrees.
        float[] tmpResults = new float[2];
        Location.distanceBetween(
                origin.latitude, origin.longitude,
                destination.latitude, destination.longitude,
                tmpResults);

        float distance = tmpResults[0];

        // The sign is irrelevant because the value is squared below; abs only keeps the
        // intermediate readable as a height difference.
        float altitudeChange = Math.abs(originAltitude - destinationAltitude);

        results[0] = (float) Math.sqrt(Math.pow(distance, 2) + Math.pow(altitudeChange, 2));
        results[1] = tmpResults[1];
    }

    // distance in meters, computed into a shared scratch buffer
    public static float distanceMeters(double lat1, double lng1, double lat2, double lng2) {
        // Clears whatever the previous call left before the shared buffer is refilled.
        Arrays.fill(distanceScratch, 0);
        Location.distanceBetween(lat1, lng1, lat2, lng2, distanceScratch);
        return distanceScratch[0];
    }

    /**
     * Null and empty input come back unchanged. A value containing any special character is
     * wrapped in quotes with embedded quotes doubled, so a,b becomes "a,b" and He said "hi"
     * becomes "He said ""hi""". Anything else is returned as it is.
     */
    public static String csvEscape(String s) {
        if (s == null || s.isEmpty()) {
            return s;
        }
        // One special character is enough to require quoting, so the scan returns at the first
        // match.
        for (int i = 0, length = csvSpecialChars.length; i < length; i++) {
            if (s.indexOf(csvSpecialChars[i]) != -1) {
                return quote + s.replace(quote, quote + quote) + quote;
            }
        }
        return s;
    }

    /**
     * Worked example: with children A, V, B and V as the argument, A and then B are brought to the
     * front, so the order goes A,V,B to V,B,A to V,A,B.
     */
    public static void bringSiblingsToFront(View view) {
        ViewGroup parent = (ViewGroup) view.getParent();
        // Index of the view itself, the only child left out of the list of children to move.
        int topIndex = parent.indexOfChild(view);
        // Siblings are collected before any move because bringChildToFront reorders the children,
        // which would shift indices mid-loop. Moving each one in original order leaves view at
        // the back and keeps the others' stacking order. view must sit directly in a ViewGroup.
        ArrayList<View> children = new ArrayList<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (i != topIndex) {
                children.add(parent.getChildAt(i));
            }
        }
        for (View child: children) {
            parent.bringChildToFront(child);
        }
    }

    /**
     * A Ramer-Douglas-Peucker implementation.
     *
     * @param points input
     * @param distanceInMeters error tolerance
     * @return new collection with less points
     */
    public static ArrayList simplifyPath(ArrayList points, double distanceInMeters) {
        // Every element must be a PointF. The tolerance is compared with pointLineDistance, which
        // works directly on x and y, so it is in the same units as the point coordinates.
        int numPoints = points.size();

        // nothing interesting or weird input? return
        if (distanceInMeters <= 0 || numPoints < 3) {
            // In these cases the input list object itself is returned, not a copy.
            return points;
        }

        // keep[i] records whether point i survives; markSimplifyPoints only ever sets entries to
        // true.
        boolean[] keep = new boolean[numPoints];
        for (int i = 1, last = numPoints - 1; i < last; i++) {
            keep[i] = false;
        }
        // Both endpoints are always kept, so the simplified path starts and ends where the input
        // does.
        keep[numPoints - 1] = true;
        keep[0] = true;

        // Starts the recursion over the whole path; it marks the interior points that must stay.
        markSimplifyPoints(points, keep, distanceInMeters, 0, numPoints - 1);

        // Kept points are collected in their original order. Example: (0,0), (1,0.1), (2,0) with
        // tolerance 0.5 keeps only the two endpoints because the middle point lies 0.1 from the
        // chord; with tolerance 0.05 all three are kept.
        ArrayList retVal = new ArrayList<>(numPoints);
        for (int i = 0; i < numPoints; i++) {
            if (keep[i]) {
                retVal.add((PointF) points.get(i));
            }
        }

        return retVal;
    }

    /**
     * @param ptA simplify between
     * @param ptB this ptA and ptB
     * @param dist tolerance
     * @param points all raw
     * @param keep which points to keep
     */
    private static void markSimplifyPoints(ArrayList points, boolean[] keep,
            double dist, int ptA, int ptB) {
        // First interior index of the span. When ptA and ptB are adjacent there is nothing between
        // them and the recursion ends.
        int index = ptA + 1;
        if (ptB <= index) {
            return;
        }

        PointF a = (PointF) points.get(ptA);
        PointF b = (PointF) points.get(ptB);

        // Starting at 0 means a split happens only for a point strictly off the chord; on a fully
        // collinear span maxDist stays 0 and no point is marked.
        double maxDist = 0;
        int splitPointIndex = 0;

        for (int i = index; i < ptB; i++) {
            PointF p = (PointF) points.get(i);
            double currDist = pointLineDistance(p, a, b);

            if (currDist > maxDist) {
                maxDist = currDist;
                splitPointIndex = i;
            }
        }

        // Only a point farther than the tolerance splits the span; otherwise every interior point
        // between ptA and ptB stays unmarked and is dropped.
        if (maxDist > dist) {
            // The farthest point is kept.
            keep[splitPointIndex] = true;
            // Divide and conquer.
            markSimplifyPoints(points, keep, dist, ptA, splitPointIndex);
            // The split point is the shared endpoint of both halves, so it is never measured
            // again.
            markSimplifyPoints(points, keep, dist, splitPointIndex, ptB);
        }
    }

    /**
     * Perpendicular distance from a point to a line.
     * @param point
     *            A PointF object
     * @param lineStart
     *            The start point of the line
     * @param lineEnd
     *            The end point of the line
     * @return double
     */
    public static double pointLineDistance(PointF point, PointF lineStart,
                                             PointF lineEnd) {
        // Length of the segment from lineStart to lineEnd. When the two coincide it is 0 and the
        // result is 0/0, which is NaN; NaN never compares greater in markSimplifyPoints, so such a
        // span keeps no interior point.
        double normalLength = Math.sqrt((lineEnd.x - lineStart.x) * (lineEnd.x - lineStart.x)
                + (lineEnd.y - lineStart.y) * (lineEnd.y - lineStart.y));
        // The numerator is the absolute 2D cross product of (point - start) and (end - start),
        // twice the triangle's area; dividing by the base gives its height. Example: point (1,1)
        // against the line (0,0)-(2,0) gives |1*0 - 1*2| / 2 = 1.
        return Math
                .abs((point.x - lineStart.x) * (lineEnd.y - lineStart.y)
                        - (point.y - lineStart.y) * (lineEnd.x - lineStart.x))
                / normalLength;
    }

    /**
     * Upper pitch limit in degrees, chosen by the model code from Litchi.getModelCode(true); codes
     * not listed get 30. computeBracketValues uses it as the top of the allowed pitch range.
     */
    public static float modelMaxTilt() {
        int code = Litchi.getModelCode(true);
        switch (code) {
            case 13:
            case 26:
            case 27:
            case 28:
            case 30:
            case 39:
                return 25.0f;
            case 36:
            case 40:
            case 41:
                return 15.0f;
            case 21:
                return 0.0f;
            case 22:
                return 17.0f;
            case 38:
            case 42:
                return 24.0f;
            default:
                return 30.0f;
        }
    }

    /**
     * Lower pitch limit in degrees: -85 for model code 21 and -90 for every other code. Paired
     * with modelMaxTilt as the range that computeBracketValues stays within.
     */
    public static float minTiltAngle() {
        return Litchi.getModelCode(true) == 21 ? -85.0f : -90.0f;
    }

    /**
     * Litchi.isInspireOrMatriceModel() is checked before the switch, so 180 wins for those models
     * whatever their code. The listed codes get 80 and all others get 0.
     */
    public static float panLimit() {
        if (Litchi.isInspireOrMatriceModel())
            return 180f;

        switch (Litchi.getModelCode(true)) {
            case 26:
            case 27:
            case 28:
            case 30:
            case 38:
            case 39:
            case 42:
                return 80f;
            default:
                return 0f;
        }

    }

    public static double maxOrbitAngularVelocity(double radius) {
        final double z = 10;
        final double lowerY = 25.24;
        final double upperY = 37.2;
        final double lowerFactor = -0.01428;
        final double upperFactor = -0.2168;
        final double upperLimit = 40.0;

        // Below 40 the angle is the sum of two decaying exponentials. From 40 up it is z/radius
        // radians in degrees. Near 40 both pieces give about 14.3. Examples: radius 0 gives 62.4,
        // radius 10 gives 21.88 + 4.26 = 26.1, and radius 40 gives toDegrees(0.25) = 14.3.
        double lower = Math.exp(lowerFactor * radius) * lowerY;
        double upper = Math.exp(upperFactor * radius) * upperY;
        // Computed for every radius but used only from 40 up, so the division by a zero radius
        // never reaches the result.
        double calc = Math.toDegrees(z / radius);
        double angle = radius < upperLimit ? upper + lower : calc;
        return Math.floor(angle * 10) / 10; // floor degrees down to 1 decimal
    }

    public static Integer[] scaleByCosine(Integer[] pitches, int gridPattern, int columns) {
        // Scaling applies only with gridPattern 1 and at least two entries; otherwise every entry is
        // columns. Entries are angles in degrees and must be non-null. Example: {0, 45} with
        // columns 10 gives {10, 8}, because ceil rounds 7.07 up.
        boolean curve = (gridPattern == 1) && (pitches.length > 1);
        Integer[] counts = new Integer[pitches.length];
        for (int i = 0; i < pitches.length; i++) {
            int value = pitches[i];
            counts[i] = curve ? (int) Math.ceil(Math.cos(Math.toRadians(value)) * columns)
                    : columns;
        }
        return counts;
    }

    /**
     * Index 0 holds the remaining seconds and index 1 the whole minutes: 125 gives {5, 2}. Java's
     * % keeps the sign, so -5 gives {-5, 0}.
     */
    public static int[] secondsToMinutesAndSeconds(int seconds) {
        return new int[] {
            seconds % 60, seconds / 60
        };
    }

    /**
     * Given the center pitch value (optionally specified) an nadirCount and # of
     * frames, computes a discrete set of pitch values kept within the gimbal's
     * pitch limits.
     */
    public static Integer[] computeBracketValues(int arcpoints, int arc, int nadirCount,
                                                 int fov, int optCenter) {
        // Stops are spread fov / arcpoints degrees apart, counting down from center. Only a
        // 360-degree arc with a positive nadirCount takes the full-pan branch. With one stop,
        // optCenter is used as given. Zero stops yields an empty array.
        int stops = arcpoints;

        // Index 0 is the lowest allowed pitch and index 1 the highest, both from the
        // model-dependent limits.
        float[] pitchLimits = new float[] {
            minTiltAngle(), modelMaxTilt()
        };
        boolean fullPan = arc == 360 && nadirCount > 0;
        float incr = (float) fov / stops;

        float center = optCenter;
        if (stops > 1) {
            if (fullPan) {
                // In full-pan mode the top stop sits fov degrees above the lower limit, capped at
                // the maximum tilt. With limits -90 and 30 and fov 90, center = min(30, 0) = 0.
                center = Math.min(pitchLimits[1], pitchLimits[0] + fov);
            } else {
                float halfFov = (float) fov / 2;
                float halfIncr = incr / 2.f;

                float lowestPitchIfCenter = center - halfFov;

                // Worked example with limits -90 and 30, 3 stops and fov 60 (incr 20): center 0
                // gives lowest -30, which is in range, so it moves down to min(30, 0+30-10) = 20
                // and the stops are 20, 0, -20. Center -80 gives lowest -110, which is too low, so
                // center = 2*20 + max(-90, -100) = -50 and the stops are -50, -70, -90.
                if (lowestPitchIfCenter < pitchLimits[0]) {
                    // reposition up:
                    center = (stops - 1) * incr
                            + Math.max(pitchLimits[0], lowestPitchIfCenter + halfIncr);
                } else {
                    // reposition down:
                    center = Math.min(pitchLimits[1], center + halfFov - halfIncr);
                }
            }
        }

        Integer[] stack = new Integer[stops];
        for (int i = 0; i < stops; i++) {
            // Stop i lies i*fov/stops below the center, computed in float and rounded to the
            // nearest int. Example: center 0, fov 50 and 3 stops give 0, -17, -33.
            stack[i] = Math.round(center - i * fov * 1.f / stops);
        }
        // Leaves the array ordered from the highest pitch to the lowest.
        Arrays.sort(stack, Collections.reverseOrder());
        return stack;
    }

    private static class FsSwitchTask extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... args) {
            Log.d("Tools", "s V to FS");
            return null;
        }
    }

    private static void executeSwitchTask(boolean liftoff, boolean force) {
        new FsSwitchTask().execute(new Boolean[] {
            liftoff
        });
    }

    public static void switchToFs(boolean liftoff, boolean force) {
        executeSwitchTask(liftoff, force);
    }

    public static void showImmersiveDialog(Dialog dialog, Window hostWindow) {
        // The dialog is made non-focusable before show() so that appearing does not take focus
        // from the immersive host window and bring the system bars back. The host's system UI
        // flags, taken from hostWindow, are copied after show(). Focusability is restored last so the
        // dialog can take input.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView()
        .setSystemUiVisibility(hostWindow.getDecorView().getSystemUiVisibility());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public static Bitmap drawTextOnResource(int drawableRes, String text, Context context, float y_pos,
                                            int size) {
        Resources resources = context.getResources();
        Bitmap decoded = BitmapFactory.decodeResource(resources, drawableRes);
        // Bitmaps decoded from resources can be immutable, and a Canvas can only draw into a
        // mutable bitmap, so the text goes onto a mutable ARGB_8888 copy.
        Bitmap bitmap = decoded.copy(Bitmap.Config.ARGB_8888, true);
        return drawTextOnBitmap(bitmap, text, context, y_pos, size);
    }

    public static Bitmap drawTextOnBitmap(Bitmap bitmap, String text, Context context, float y_pos,
                                          int size) {
        // Draws in place on bitmap, which must be mutable, and returns that same bitmap.

        Typeface font = Typeface.create("Helvetica", Typeface.BOLD);

        // White, bold, left-aligned fill paint; the size is set in dp and converted to pixels so
        // the text scales with screen density.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTypeface(font);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(dpToPx(context, size));

        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        Canvas canvasText = new Canvas(bitmap);

        // Text that would leave less than 2 px of margin on each side is redrawn at a fixed 7 dp
        // and measured again. On a 200 px wide bitmap, a 197 px wide text triggers the shrink.
        if (textBounds.width() >= canvasText.getWidth() - 4) { // the padding on
            // either sides

            // here You can reduce font size

            paint.setTextSize(dpToPx(context, 7));
            paint.getTextBounds(text, 0, text.length(), textBounds);
        }

        // x centers the measured text using integer halves of both widths. y_pos is the fraction
        // of the height where the baseline sits: 0.5 on a 100 px bitmap puts it at 50.
        canvasText.drawText(text, canvasText.getWidth() / 2 - textBounds.width() / 2,
                canvasText.getHeight() * y_pos, paint);

        return bitmap;
    }

    /**
     * Draws the first offset characters in yellow and the rest in white, with the whole string
     * centered as one run. offset must lie between 0 and text.length(), or substring throws
     * StringIndexOutOfBoundsException.
     */
    public static Bitmap drawTwoColorText(Bitmap bitmap, String text, int offset, Context context, float y_pos,
                                          int textSize) {

        Typeface font = Typeface.create("Helvetica", Typeface.BOLD);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(font);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setTextSize(dpToPx(context, textSize));

        Rect textBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        Canvas canvasText = new Canvas(bitmap);

        // textBounds is not measured again after the shrink. The centering below uses measureText,
        // which reads the reduced size, so the shrunk width is what gets centered.
        if (textBounds.width() >= canvasText.getWidth() - 4) { // the padding on
            // either sides

            // here You can reduce font size

            paint.setTextSize(dpToPx(context, 7));
        }

        float y = canvasText.getHeight() * y_pos;

        String firstWord = text.substring(0, offset);
        String secondWord = text.substring(offset, text.length());

        // The second piece starts at the first piece's advance width, so the two colors join with
        // no gap or overlap.
        float firstLen = paint.measureText(firstWord);
        float len = paint.measureText(text);

        float x = canvasText.getWidth() / 2 - len / 2;

        paint.setColor(Color.YELLOW);
        canvasText.drawText(firstWord, x, y, paint);
        paint.setColor(Color.WHITE);
        canvasText.drawText(secondWord, x + firstLen, y, paint);

        return bitmap;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 7 dp at density 1.5 gives 10.5 +
     * 0.5 = 11 px.
     */
    public static int dpToPx(Context ctx, int dp) {
        float density = ctx.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /**
     * Midpoint of the great-circle path between two points given in degrees. Example: (0,0) to
     * (0,90) gives Bx = 0, By = 1, lat3 = atan2(0, sqrt(2)) = 0 and lng3 = 45. The returned
     * longitude is lngFrom plus an offset in (-180, 180] and is not wrapped.
     */
    public static LatLng greatCircleMidpoint(double latFrom, double lngFrom, double latTo,
                                             double lngTo) {

        // dLon is taken from the degree values before the in-place conversion below; computed
        // afterwards it would mix radians and degrees.
        double dLon = Math.toRadians(lngTo - lngFrom);

        // convert to radians
        latFrom = Math.toRadians(latFrom);
        latTo = Math.toRadians(latTo);
        // lngTo is left in degrees because only dLon and lngFrom are used from here on.
        lngFrom = Math.toRadians(lngFrom);

        double Bx = Math.cos(latTo) * Math.cos(dLon);
        double By = Math.cos(latTo) * Math.sin(dLon);
        double lat3 = Math.atan2(Math.sin(latFrom) + Math.sin(latTo), Math.sqrt((Math.cos(latFrom) + Bx) * (Math.cos(latFrom) + Bx) + By * By));
        double lng3 = lngFrom + Math.atan2(By, (Math.cos(latFrom) + Bx));

        return new LatLng(Math.toDegrees(lat3), Math.toDegrees(lng3));
    }

    /**
     * Point reached from origin after travelling the given distance (meters)
     * along the given bearing (degrees), or null if the result is not a valid
     * coordinate.
     */
    public static LatLng computeOffset(LatLng origin, double distance, double bearing) {
        // Meters become an angle in radians by dividing by a mean Earth radius of 6,371,000 m.
        // Example: origin (10,10), 111195 m at bearing 0 gives an angle of about 1 degree, so lat2
        // = 11 and lng2 stays 10.
        double angularDistance = distance / 6.371E06;
        double bearingRad = Math.toRadians(bearing);
        double lat1 = Math.toRadians(origin.latitude);
        double lng1 = Math.toRadians(origin.longitude);
        double lat2 = Math.asin(Math.sin(lat1) * Math.cos(angularDistance)
                + Math.cos(lat1) * Math.sin(angularDistance) * Math.cos(bearingRad));
        double lng2 = lng1 + Math.atan2(Math.sin(bearingRad) * Math.sin(angularDistance) * Math.cos(lat1),
                Math.cos(angularDistance) - Math.sin(lat1) * Math.sin(lat2));
        double lat = Math.toDegrees(lat2);
        double lng = Math.toDegrees(lng2);
        // The validity checks require a magnitude above 1e-6, so a result exactly on the equator
        // or the prime meridian also comes back as null.
        if (isValidLatitude(lat) && isValidLongitude(lng)) {
            return new LatLng(lat, lng);
        }
        return null;
    }

    /**
     * Trims, then removes every space character and lowercases, so " Max Speed " becomes
     * "maxspeed". Other whitespace inside the key is left in place.
     */
    public static String normalizeKey(String key) {
        return key.trim().replace(" ", "").toLowerCase();
    }

    /**
     * Quadratic Bezier curve on raw latitude and longitude with apex as the control point: t = 0
     * gives base, t = 1 gives destination, and t = 0.5 gives 0.25 base + 0.5 apex + 0.25
     * destination. The interpolation is linear in degrees, not along the sphere.
     */
    public static LatLng bezierPoint(LatLng base, LatLng apex, LatLng destination, double t) {
        return new LatLng(Math.pow(1 - t, 2) * base.latitude + 2 * (1 - t) * t * apex.latitude
                + Math.pow(t, 2) * destination.latitude, Math.pow(1 - t, 2) * base.longitude + 2
                * (1 - t) * t * apex.longitude + Math.pow(t, 2) * destination.longitude);
    }

    /**
     * True only when exactly one service in the package set on the intent answers the TTS service
     * action and that match carries serviceInfo. Zero or several matches give false.
     */
    public static boolean hasGoogleTts(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        Intent i = new Intent("android.intent.action.TTS_SERVICE");
        i.setPackage("com.google.android.tts");
        List<ResolveInfo> infos = pm.queryIntentServices(i, PackageManager.MATCH_DEFAULT_ONLY);
        boolean tts = infos != null && infos.size() == 1;
        if (tts) {
            tts = infos.get(0).serviceInfo != null;
        }
        return tts;
    }

    /**
     * Returns true at once when the permission is granted or the API level is below 23, where
     * permissions are granted at install time. Otherwise it posts a PermissionRequestRunnable on
     * the event bus and returns false without waiting, so the result says nothing about the
     * outcome of that request.
     */
    public static boolean requestPermissionIfNeeded(Context ctx, final String perm) {
        if (Build.VERSION.SDK_INT >= 23 /* M */
                && ContextCompat.checkSelfPermission(ctx, perm) != android.content.pm.PackageManager.PERMISSION_GRANTED) {
            Litchi.getEventBus().post(new VisionPlusActivity.PermissionRequestRunnable(perm));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same test as requestPermissionIfNeeded, with no side effect.
     */
    public static boolean hasPermission(Context ctx, final String perm) {
        return Build.VERSION.SDK_INT < 23 /* M */
                || ContextCompat.checkSelfPermission(ctx, perm) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Locks the activity to the orientation it is in right now. The rotation is combined with the
     * stored VisionPlusActivity screen size, read at call time, to tell landscape from portrait.
     * Example: ROTATION_90 with width greater than height requests SCREEN_ORIENTATION_LANDSCAPE.
     */
    public static void applyScreenOrientation(Activity act) {
        int orientation = act.getWindowManager().getDefaultDisplay().getRotation();
        int height = VisionPlusActivity.screenHeight;
        int width = VisionPlusActivity.screenWidth;
        switch (orientation) {
            case Surface.ROTATION_90:
                act.setRequestedOrientation(width > height ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;
            case Surface.ROTATION_180:
                act.setRequestedOrientation(height > width ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                        : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            case Surface.ROTATION_270:
                act.setRequestedOrientation(width > height ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                        : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            // ROTATION_0 and any other value choose portrait or landscape only by which stored
            // side is longer.
            default:
                if (height > width) {
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
        }
    }

    /**
     * With a link present, the callback fires later from the SDK's completion callback. Without
     * one, it fires at once on the calling thread with -1.
     */
    public static void fetchAvailableChannels(final ChannelListCallback callback) {
        WiFiLink wifiLink = Litchi.getWiFiLink();
        if (wifiLink != null) {
            wifiLink.getAvailableChannelNumbers(new CommonCallbacks.CompletionCallbackWith<Integer[]>() {
                @Override
                public void onSuccess(Integer[] channels) {
                    boolean auto = false;
                    // Each channel is unboxed, and the scan stops at the first 12.
                    for (int channel: channels) {
                        if (channel == 12) {
                            auto = true;
                            break;
                        }
                    }
                    callback.onResult(auto ? 1 : 0, channels);
                }

                @Override
                public void onFailure(DJIError err) {
                    // err can be null here, so its description is read only after a null check.
                    Log.d("Tools", String.format("failed to getAvailableChannelNumbers: %s",
                            err == null ? "null" : err.getDescription()));
                    callback.onResult(-1, null);
                }
            });
        } else {
            callback.onResult(-1, null);
        }
    }

    public static boolean isDebugBuild() {
        return false;
    }

    /**
     * Accepts magnitudes above 1e-6 up to 180 inclusive: -180 and 180 pass, while 0 and 180.5 do
     * not.
     */
    public static boolean isValidLongitude(double lng) {
        lng = Math.abs(lng);
        return 1e-06 < lng && lng <= 180;
    }

    /**
     * Resource ids of 0 mean no title or no button text. msg is always resolved and must be a real
     * string id. A button is shown only when its listener is non-null, because buildAlertDialog
     * decides on the listener, not on the text.
     */
    public static AlertDialog showAlertDialogFromRes(Activity ctx,
            int titleRes, int msg, int positiveText,
            int negativeText, DialogInterface.OnClickListener onPositive,
            DialogInterface.OnClickListener onNegative, boolean shouldDismiss) {

        String title = titleRes == 0 ? null : ctx.getString(titleRes);
        String message = ctx.getString(msg);
        String positive = positiveText == 0 ? null : ctx.getString(positiveText);
        String negative = negativeText == 0 ? null : ctx.getString(negativeText);

        return buildAlertDialog(ctx, title, message, positive, negative, null,
                onPositive, onNegative, null, shouldDismiss, 0, null);
    }

    /**
     * Same as buildAlertDialog with no neutral button, no icon and no custom view.
     */
    public static AlertDialog showAlertDialog(Activity ctx, String title,
            CharSequence msg, String positiveText, String negativeText,
            DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative,
            boolean shouldDismiss) {
        return buildAlertDialog(ctx, title, msg, positiveText, negativeText, null, onPositive, onNegative,
                null, shouldDismiss, 0, null);
    }

    /**
     * Builds the dialog, shows it at once through showImmersiveDialog, and returns it already
     * showing. It returns null without showing anything when the activity is null or finishing.
     * Each button is added only when its listener is non-null. msg, title, icon and layout are
     * applied only when set.
     */
    public static AlertDialog buildAlertDialog(Activity ctx, String title,
                                                CharSequence msg, String positiveText, String negativeText,
                                                String neutralText, DialogInterface.OnClickListener onPositive,
                                                DialogInterface.OnClickListener onNegative,
                                                DialogInterface.OnClickListener onNeutral,
                                                boolean shouldDismiss, int icon, View layout) {
        // A finishing Activity's window can no longer host a new dialog, so the request is logged
        // and dropped.
        if (ctx == null || ctx.isFinishing()) {
            Log.d("Tools", String.format("Err in alertDialog: activity context is %s, not showing dialog...",
                    ctx == null ? "null" : "finishing"));
            return null;
        }

        AlertDialog.Builder bldr = new MaterialAlertDialogBuilder(ctx);
        if (onPositive != null) {
            bldr.setPositiveButton(positiveText, onPositive);
        }
        if (onNegative != null) {
            bldr.setNegativeButton(negativeText, onNegative);
        }
        if (onNeutral != null) {
            bldr.setNeutralButton(neutralText, onNeutral);
        }
        if (msg != null) bldr.setMessage(msg);
        if (title != null) bldr.setTitle(title);
        if (icon != 0) bldr.setIcon(icon);

        if (layout != null) bldr.setView(layout);

        AlertDialog ad = bldr.create();
        showImmersiveDialog(ad, ctx.getWindow());
        // Both flags come from shouldDismiss: false means neither the back key nor a touch outside
        // closes the dialog.
        ad.setCancelable(shouldDismiss);
        ad.setCanceledOnTouchOutside(shouldDismiss);
        return ad;
    }

    /**
     * Blocks for the name lookup plus up to timeoutMs. Lookup failures surface as
     * UnknownHostException and probe failures as IOException.
     */
    public static boolean isHostReachable(String host, int timeoutMs) throws IOException {
        return InetAddress.getByName(host).isReachable(timeoutMs);
    }

    /**
     * Runs three sequential probes of up to 1000 ms each and averages their wall-clock times only
     * if all three succeed: 30, 40 and 50 ms give 120 / 3 = 40. An unreachable result or any
     * exception stops the loop and yields 0.
     */
    public static int averagePingMs(String host) {
        final int NUM_ATTEMPTS = 3;
        final int TIMEOUT_MS = 1000;
        long elapsed = 0;
        int successful = 0;
        for (int i = 0; i < NUM_ATTEMPTS; i++) {
            long mark = System.currentTimeMillis();
            try {
                if (isHostReachable(host, TIMEOUT_MS)) {
                    elapsed += System.currentTimeMillis() - mark;
                    ++successful;
                } else {
                    successful = 0;
                    break;
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
                successful = 0;
                break;
            } catch (Exception e) {
                e.printStackTrace();
                successful = 0;
                break;
            }
        }
        int avgMs = 0; // unknown
        if (successful == NUM_ATTEMPTS) {
            avgMs = (int) elapsed / NUM_ATTEMPTS;
        }
        return avgMs;
    }

    /**
     * Accepts magnitudes above 1e-6 up to 90 inclusive, so both poles pass and the equator does
     * not.
     */
    public static boolean isValidLatitude(double lat) {
        lat = Math.abs(lat);
        return 1e-06 < lat && lat <= 90;
    }

    public static float stepsToEv(int steps) {
        float stops = ((float) steps) / 3;
        return stops + 0.6666667f;
    }

    /**
     * Modes not listed map to null. A null mode throws NullPointerException at the switch.
     */
    public static String formatFocusMode(SettingsDefinitions.FocusMode mode) {
        switch (mode) {
            case AFC:
                return "AFC";
            case MANUAL:
                return "MF";
            case AUTO:
                return "AF";
            default:
                return null;
        }
    }

    /**
     * Null and any value not listed both fall back to "f/2.8".
     */
    public static String formatAperture(SettingsDefinitions.Aperture fStop) {
        if (fStop == null) {
            return "f/2.8";
        }
        switch (fStop) {
            case F_1:
                return "f/1";
            case F_1_DOT_2:
                return "f/1.2";
            case F_1_DOT_3:
                return "f/1.3";
            case F_1_DOT_4:
                return "f/1.4";
            case F_1_DOT_6:
                return "f/1.6";
            case F_1_DOT_7:
                return "f/1.7";
            case F_1_DOT_8:
                return "f/1.8";
            case F_2:
                return "f/2.0";
            case F_2_DOT_2:
                return "f/2.2";
            case F_2_DOT_4:
                return "f/2.4";
            case F_2_DOT_5:
                return "f/2.5";
            case F_2_DOT_6:
                return "f/2.6";
            case F_2_DOT_8:
                return "f/2.8";
            case F_3_DOT_4:
                return "f/3.4";
            case F_3_DOT_5:
                return "f/3.5";
            case F_3_DOT_2:
                return "f/3.2";
            case F_4:
                return "f/4.0";
            case F_4_DOT_5:
                return "f/4.5";
            case F_4_DOT_8:
                return "f/4.8";
            case F_5:
                return "f/5.0";
            case F_5_DOT_6:
                return "f/5.6";
            case F_6_DOT_3:
                return "f/6.3";
            case F_6_DOT_8:
                return "f/6.8";
            case F_7_DOT_1:
                return "f/7.1";
            case F_8:
                return "f/8.0";
            case F_9:
                return "f/9.0";
            case F_9_DOT_6:
                return "f/9.6";
            case F_10:
                return "f/10";
            case F_11:
                return "f/11";
            case F_13:
                return "f/13";
            case F_14:
                return "f/14";
            case F_16:
                return "f/16";
            case F_18:
                return "f/18";
            case F_19:
                return "f/19";
            case F_22:
                return "f/22";
            case F_20:
                return "f/20";
            case F_25:
                return "f/25";
            case F_28:
                return "f/28";
            case F_32:
                return "f/32";
            case F_37:
                return "f/37";
            case F_45:
                return "f/45";
            case F_58:
                return "f/58";
            case F_64:
                return "f/64";
            case F_41:
                return "f/41";
            case F_52:
                return "f/52";
            default:
                return "f/2.8";
        }

    }

    /**
     * Direction of the vector (x, y) in degrees within (-180, 180]: (0,1) gives 90 and (-1,0)
     * gives 180.
     */
    public static double angleDegrees(float x, float y) {
        return Math.toDegrees(Math.atan2(y, x));
    }

    /**
     * Avoids printing the manufacturer twice when the model already starts with it, using a
     * case-sensitive check. With manufacturer Acme and device x1, model "Acme X1" and model "X1"
     * both give "Acme X1 (x1)".
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String device = Build.DEVICE;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return String.format("%s (%s)", model, device);
        }
        return String.format("%s %s (%s)", manufacturer, model, device);
    }

    /**
     * Null and any value not listed both give "+0.0"; FIXED gives "Fixed".
     */
    public static String formatExposure(SettingsDefinitions.ExposureCompensation ev) {
        if (ev == null) {
            return "+0.0";
        }
        switch (ev) {
            case N_5_0:
                return "-5.0";
            case N_4_7:
                return "-4.7";
            case N_4_3:
                return "-4.3";
            case N_4_0:
                return "-4.0";
            case N_3_7:
                return "-3.7";
            case N_3_3:
                return "-3.3";
            case N_3_0:
                return "-3.0";
            case N_2_7:
                return "-2.7";
            case N_2_3:
                return "-2.3";
            case N_2_0:
                return "-2.0";
            case N_1_7:
                return "-1.7";
            case N_1_3:
                return "-1.3";
            case N_1_0:
                return "-1.0";
            case N_0_7:
                return "-0.7";
            case N_0_3:
                return "-0.3";
            case N_0_0:
                return "+0.0";
            case P_0_3:
                return "+0.3";
            case P_0_7:
                return "+0.7";
            case P_1_0:
                return "+1.0";
            case P_1_3:
                return "+1.3";
            case P_1_7:
                return "+1.7";
            case P_2_0:
                return "+2.0";
            case P_2_3:
                return "+2.3";
            case P_2_7:
                return "+2.7";
            case P_3_0:
                return "+3.0";
            case P_3_3:
                return "+3.3";
            case P_3_7:
                return "+3.7";
            case P_4_0:
                return "+4.0";
            case P_4_3:
                return "+4.3";
            case P_4_7:
                return "+4.7";
            case P_5_0:
                return "+5.0";
            case FIXED:
                return "Fixed";
            default:
                return "+0.0";
        }
    }

    /**
     * Null and any value not listed both give "1.0s"; AUTO gives "Auto".
     */
    public static String formatShutterSpeed(SettingsDefinitions.ShutterSpeed ss) {
        if (ss == null) {
            return "1.0s";
        }
        switch (ss) {
            case SHUTTER_SPEED_1_20000:
                return "1/20000s";
            case SHUTTER_SPEED_1_16000:
                return "1/16000s";
            case SHUTTER_SPEED_1_12800:
                return "1/12800s";
            case SHUTTER_SPEED_1_10000:
                return "1/10000s";
            case SHUTTER_SPEED_1_8000:
                return "1/8000s";
            case SHUTTER_SPEED_1_6400:
                return "1/6400s";
            case SHUTTER_SPEED_1_6000:
                return "1/6000s";
            case SHUTTER_SPEED_1_5000:
                return "1/5000s";
            case SHUTTER_SPEED_1_4000:
                return "1/4000s";
            case SHUTTER_SPEED_1_3200:
                return "1/3200s";
            case SHUTTER_SPEED_1_3000:
                return "1/3000s";
            case SHUTTER_SPEED_1_2500:
                return "1/2500s";
            case SHUTTER_SPEED_1_2000:
                return "1/2000s";
            case SHUTTER_SPEED_1_1600:
                return "1/1600s";
            case SHUTTER_SPEED_1_1500:
                return "1/1500s";
            case SHUTTER_SPEED_1_1250:
                return "1/1250s";
            case SHUTTER_SPEED_1_1000:
                return "1/1000s";
            case SHUTTER_SPEED_1_800:
                return "1/800s";
            case SHUTTER_SPEED_1_725:
                return "1/725s";
            case SHUTTER_SPEED_1_640:
                return "1/640s";
            case SHUTTER_SPEED_1_500:
                return "1/500s";
            case SHUTTER_SPEED_1_400:
                return "1/400s";
            case SHUTTER_SPEED_1_350:
                return "1/350s";
            case SHUTTER_SPEED_1_320:
                return "1/320s";
            case SHUTTER_SPEED_1_250:
                return "1/250s";
            case SHUTTER_SPEED_1_240:
                return "1/240s";
            case SHUTTER_SPEED_1_200:
                return "1/200s";
            case SHUTTER_SPEED_1_180:
                return "1/180s";
            case SHUTTER_SPEED_1_160:
                return "1/160s";
            case SHUTTER_SPEED_1_125:
                return "1/125s";
            case SHUTTER_SPEED_1_120:
                return "1/120s";
            case SHUTTER_SPEED_1_100:
                return "1/100s";
            case SHUTTER_SPEED_1_90:
                return "1/90s";
            case SHUTTER_SPEED_1_80:
                return "1/80s";
            case SHUTTER_SPEED_1_60:
                return "1/60s";
            case SHUTTER_SPEED_1_50:
                return "1/50s";
            case SHUTTER_SPEED_1_40:
                return "1/40s";
            case SHUTTER_SPEED_1_30:
                return "1/30s";
            case SHUTTER_SPEED_1_25:
                return "1/25s";
            case SHUTTER_SPEED_1_20:
                return "1/20s";
            case SHUTTER_SPEED_1_15:
                return "1/15s";
            case SHUTTER_SPEED_1_12_DOT_5:
                return "1/12.5s";
            case SHUTTER_SPEED_1_10:
                return "1/10s";
            case SHUTTER_SPEED_1_8:
                return "1/8s";
            case SHUTTER_SPEED_1_6_DOT_25:
                return "1/6.25s";
            case SHUTTER_SPEED_1_5:
                return "1/5s";
            case SHUTTER_SPEED_1_4:
                return "1/4s";
            case SHUTTER_SPEED_1_3:
                return "1/3s";
            case SHUTTER_SPEED_1_2_DOT_5:
                return "1/2.5s";
            case SHUTTER_SPEED_1_2:
                return "1/2s";
            case SHUTTER_SPEED_1_1_DOT_67:
                return "1/1.67s";
            case SHUTTER_SPEED_1_1_DOT_25:
                return "1/1.25s";
            case SHUTTER_SPEED_1:
                return "1.0s";
            case SHUTTER_SPEED_1_DOT_3:
                return "1.3s";
            case SHUTTER_SPEED_1_DOT_6:
                return "1.6s";
            case SHUTTER_SPEED_2:
                return "2.0s";
            case SHUTTER_SPEED_2_DOT_5:
                return "2.5s";
            case SHUTTER_SPEED_3:
                return "3.0s";
            case SHUTTER_SPEED_3_DOT_2:
                return "3.2s";
            case SHUTTER_SPEED_4:
                return "4.0s";
            case SHUTTER_SPEED_5:
                return "5.0s";
            case SHUTTER_SPEED_6:
                return "6.0s";
            case SHUTTER_SPEED_7:
                return "7.0s";
            case SHUTTER_SPEED_8:
                return "8.0s";
            case SHUTTER_SPEED_9:
                return "9.0s";
            case SHUTTER_SPEED_10:
                return "10.0s";
            case SHUTTER_SPEED_13:
                return "13.0s";
            case SHUTTER_SPEED_15:
                return "15.0s";
            case SHUTTER_SPEED_20:
                return "20.0s";
            case SHUTTER_SPEED_25:
                return "25.0s";
            case SHUTTER_SPEED_30:
                return "30.0s";
            case AUTO:
                return "Auto";
            default:
                return "1.0s";

        }
    }

    /**
     * Returns two lines: the resolution, then an optional field-of-view prefix followed by the
     * frame rate. Example: 3840x2160, 30 fps and WIDE give "3840x2160\nFull FOV 30fps". A null
     * argument throws at its switch.
     */
    public static String formatVideoMode(SettingsDefinitions.VideoResolution resolution,
            SettingsDefinitions.VideoFrameRate rate, SettingsDefinitions.VideoFov fov) {
        // This initial text stays for RESOLUTION_5280x2972, RESOLUTION_MAX and any value the
        // switch does not list, since the switch has no default.
        String resolutionText = "5280x2972";
        switch (resolution) {
            case RESOLUTION_336x256:
                resolutionText = "336x256";
                break;
            case RESOLUTION_640x360:
                resolutionText = "640x360";
                break;
            case RESOLUTION_640x480:
                resolutionText = "640x480";
                break;
            case RESOLUTION_640x512:
                resolutionText = "640x512";
                break;
            case RESOLUTION_720x576:
                resolutionText = "720x576";
                break;
            case RESOLUTION_1280x720:
                resolutionText = "1280x720";
                break;
            case RESOLUTION_1920x1080:
                resolutionText = "1920x1080";
                break;
            case RESOLUTION_2048x1080:
                resolutionText = "2048x1080";
                break;
            case RESOLUTION_2688x1512:
                resolutionText = "2688x1512";
                break;
            case RESOLUTION_2704x1520:
                resolutionText = "2704x1520";
                break;
            case RESOLUTION_2720x1530:
                resolutionText = "2720x1530";
                break;
            case RESOLUTION_3840x1572:
                resolutionText = "3840x1572";
                break;
            case RESOLUTION_3840x2160:
                resolutionText = "3840x2160";
                break;
            case RESOLUTION_3712x2088:
                resolutionText = "3712x2088";
                break;
            case RESOLUTION_3944x2088:
                resolutionText = "3944x2088";
                break;
            case RESOLUTION_4096x2160:
                resolutionText = "4096x2160";
                break;
            case RESOLUTION_4608x2160:
                resolutionText = "4608x2160";
                break;
            case RESOLUTION_4608x2592:
                resolutionText = "4608x2592";
                break;
            case RESOLUTION_5280x2160:
                resolutionText = "5280x2160";
                break;
            case RESOLUTION_5280x2972:
            case RESOLUTION_MAX:
                break;
            case RESOLUTION_5472x3078:
                resolutionText = "5472x3078";
                break;
            case RESOLUTION_5760X3240:
                resolutionText = "5760x3240";
                break;
            case RESOLUTION_6016X3200:
                resolutionText = "6016x3200";
                break;
            case RESOLUTION_7680x4320:
                resolutionText = "7680x4320";
                break;
            case NO_SSD_VIDEO:
                resolutionText = "Off";
                break;
            case UNKNOWN:
                resolutionText = "Unk.res";
                break;
        }
        String rateText;
        switch (rate) {
            case FRAME_RATE_7_DOT_5_FPS:
                rateText = "7.5fps";
                break;
            case FRAME_RATE_8_DOT_7_FPS:
                rateText = "8.7fps";
                break;
            case FRAME_RATE_23_DOT_976_FPS:
                rateText = "23.976fps";
                break;
            case FRAME_RATE_24_FPS:
                rateText = "24fps";
                break;
            case FRAME_RATE_25_FPS:
                rateText = "25fps";
                break;
            case FRAME_RATE_29_DOT_970_FPS:
                rateText = "29.97fps";
                break;
            case FRAME_RATE_30_FPS:
                rateText = "30fps";
                break;
            case FRAME_RATE_47_DOT_950_FPS:
                rateText = "47.950fps";
                break;
            case FRAME_RATE_48_FPS:
                rateText = "48fps";
                break;
            case FRAME_RATE_50_FPS:
                rateText = "50fps";
                break;
            case FRAME_RATE_59_DOT_940_FPS:
                rateText = "59.940fps";
                break;
            case FRAME_RATE_60_FPS:
                rateText = "60fps";
                break;
            case FRAME_RATE_90_FPS:
                rateText = "90fps";
                break;
            case FRAME_RATE_96_FPS:
                rateText = "96fps";
                break;
            case FRAME_RATE_100_FPS:
                rateText = "100fps";
                break;
            case FRAME_RATE_120_FPS:
                rateText = "120fps";
                break;
            case FRAME_RATE_240_FPS:
                rateText = "240fps";
                break;
            default:
                rateText = "Unk.fps";
                break;
        }
        String fovText;
        // Only WIDE and NARROW add a prefix. Each prefix ends in a space so that it joins the rate
        // text.
        switch (fov) {
            case WIDE:
                fovText = "Full FOV ";
                break;
            case NARROW:
                fovText = "HQ ";
                break;
            default:
                fovText = "";
                break;
        }
        return String.format("%s\n%s%s", resolutionText, fovText, rateText);
    }

    /**
     * Null, AUTO and any value not listed all give "Auto".
     */
    public static String formatIso(SettingsDefinitions.ISO iso) {
        if (iso == null) {
            return "Auto";
        }
        switch (iso) {
            case ISO_50:
                return "50";
            case AUTO:
                return "Auto";
            case ISO_100:
                return "100";
            case ISO_200:
                return "200";
            case ISO_400:
                return "400";
            case ISO_800:
                return "800";
            case ISO_1600:
                return "1600";
            case ISO_3200:
                return "3200";
            case ISO_6400:
                return "6400";
            case ISO_12800:
                return "12800";
            case ISO_25600:
                return "25600";
            case FIXED:
                return "Fixed";
            default:
                return "Auto";
        }

    }

    /**
     * Above 60 seconds the value is rounded to the nearest minute, so 89 gives "1min" and 90 gives
     * "2min". Exactly 60 still prints "60s".
     */
    public static String formatDuration(int secs) {
        if (secs > 60)
            return String.format("%dmin", Math.round(secs / 60.0f));
        return String.format("%ds", secs);
    }

    /**
     * 125 gives "2:05". Minutes are not folded into hours, so 3600 gives "60:00".
     */
    public static String formatMinutesSeconds(int secs) {
        int mins = secs / 60;
        secs %= 60;
        return String.format("%d:%02d", mins, secs);
    }

    /**
     * distance to string in the selected unit system
     * 
     * @param meters
     * @return String
     */
    public static String formatDistance(double meters) {
        // Unit setting 2 means feet and every other value means meters. Locale.US fixes the
        // decimal point: 10 m gives "32.8ft" or "10.0m".
        boolean feet = VisionPlusActivity.settings.unit == 2;
        String format = "%.1fm";
        if (feet) {
            meters *= 3.2808f;
            format = "%.1fft";
        }
        return String.format(Locale.US, format, meters);
    }

    /**
     * The cast truncates toward zero instead of rounding: 10.9 m gives "10m", and 10 m in feet is
     * 32.808, which gives "32ft".
     */
    public static String formatDistanceRounded(double meters) {
        boolean feet = VisionPlusActivity.settings.unit == 2;
        String format = "%dm";
        if (feet) {
            meters *= 3.2808f;
            format = "%dft";
        }
        return String.format(Locale.US, format, (int) meters);
    }

    /**
     * Unit 2 gives whole mph, unit 1 gives whole km/h (both truncated), and any other value gives
     * m/s with one decimal. 10 m/s gives "22mph", "36km/h" or "10.0m/s".
     */
    public static String formatSpeed(double speedMps) {
        int type = VisionPlusActivity.settings.unit;
        if (type == 2) {
            speedMps *= 2.2369;
            return String.format(Locale.US, "%dmph", (int) speedMps);
        } else if (type == 1) {
            speedMps *= 3.6;
            return String.format(Locale.US, "%dkm/h", (int) speedMps);
        }
        return String.format(Locale.US, "%.1fm/s", speedMps);
    }

    /**
     * Same unit choice as formatSpeed, but with one decimal everywhere: 5 m/s gives "11.2mph" or
     * "18.0km/h".
     */
    public static String formatSpeedPrecise(double speedMps) {
        int type = VisionPlusActivity.settings.unit;
        if (type == 2) {
            speedMps *= 2.2369f;
            return String.format(Locale.US, "%.1fmph", speedMps);
        } else if (type == 1) {
            speedMps *= 3.6;
            return String.format(Locale.US, "%.1fkm/h", speedMps);
        }
        return String.format(Locale.US, "%.1fm/s", speedMps);
    }

    /**
     * Initial great-circle bearing in degrees within (-180, 180], with 0 north and 90 east.
     * Example: (0,0) to (0,1) gives y = sin(1 degree) and x = 0, so the result is 90.
     */
    public static double bearingBetween(Location begin, Location end) {
        double lat1 = Math.toRadians(begin.getLatitude());
        double lon1 = Math.toRadians(begin.getLongitude());

        double lat2 = Math.toRadians(end.getLatitude());
        double lon2 = Math.toRadians(end.getLongitude());

        double y = Math.sin(lon2 - lon1) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2)
                * Math.cos(lon2 - lon1);
        return Math.toDegrees(Math.atan2(y, x));
    }

    // vector[0] is the smaller turn in degrees, vector[1] its direction (-1 or 1)
    public static void shortestTurn(float begin, float end, float[] vector) {
        float turn;
        float spin;

        // turn is the way round with the angle decreasing and spin the way round with it
        // increasing. Begin 350 and end 10 give spin 20 and turn 340, so {20, 1}; begin 10 and end
        // 350 give {20, -1}. Equal angles give {0, -1} and a 180 tie gives direction 1. Inputs are
        // expected in [0, 360).
        if (begin >= end) {
            turn = begin - end;
            spin = 360 - turn;
        } else {
            spin = end - begin;
            turn = 360 - spin;
        }
        vector[0] = (turn < spin) ? turn : spin;
        vector[1] = (turn < spin) ? -1 : 1;
    }

    /**
     * Maps negative angles into [0, 360) first: -10 becomes 350.
     */
    public static void shortestTurnPositive(float begin, float end, float[] vector) {
        shortestTurn(toPositiveAngle(begin), toPositiveAngle(end), vector);
    }

    /**
     * Signed shortest difference after both angles are made non-negative: positive when end lies
     * clockwise in the increasing direction.
     */
    public static double angleDifference(double begin, double end) {
        return signedAngleDiff(toPositiveAngle(begin), toPositiveAngle(end));
    }

    /**
     * 350 to 10 gives +20 and 10 to 350 gives -20. An exact half-turn, such as 0 to 180, comes out
     * as +180 because the tie takes the positive branch.
     */
    public static double signedAngleDiff(double begin, double end) {
        double direction;
        double turn;

        if (begin >= end) {
            turn = begin - end;
            direction = 360 - turn;
        } else {
            direction = end - begin;
            turn = 360 - direction;
        }
        turn = (turn < direction) ? turn * -1 : direction;
        return turn;
    }

    /**
     * For negative input this is 360 + angle: -90 gives 270. Only one wrap is applied, so -450
     * gives -90, and values at or above 360 pass through unchanged.
     */
    public static double toPositiveAngle(double angle) {
        return angle < 0 ? 180 - Math.abs(angle) + 180 : angle;
    }

    /**
     * Wraps value into [min, max) by subtracting whole periods with floor. With -180 and 180, 190
     * gives offset 370, floor(370/360) = 1 and 10 - 180 = -170, while 180 itself gives -180. A
     * zero-width range divides by zero.
     */
    public static double wrapToRange(double value, double min, double max) {
        double dist = max - min;
        double offset = value - min;
        double result = offset - (Math.floor(offset / dist) * dist) + min;
        return result;
    }

    /**
     * Maps any longitude into [-180, 180): 190 becomes -170 and 180 becomes -180.
     */
    public static double normalizeLongitude(double lng) {
        return wrapToRange(lng, -180, 180);
    }

    /**
     * One subtraction only: 270 gives -90, 180 stays 180, negatives pass through, and values above
     * 540 stay above 180.
     */
    public static float normalizeAngle180(float degrees) {
        return degrees > 180 ? degrees - 360 : degrees;
    }

    /**
     * Float twin of the double toPositiveAngle with the same single wrap: -30 gives 330.
     */
    public static float toPositiveAngle(float angle) {
        return angle < 0 ? 180 - Math.abs(angle) + 180 : angle;
    }

    /**
     * Applies the same bounds as isValidLatitude and isValidLongitude in one test, so a location
     * at exactly 0 latitude or 0 longitude is rejected. Null gives false.
     */
    public static boolean isValidLocation(Location loc) {
        if (loc != null) {
            double lat = Math.abs(loc.getLatitude());
            double lng = Math.abs(loc.getLongitude());
            return 1e-06 < lat && lat <= 90 && 1e-06 < lng && lng <= 180;
        }
        return false;
    }

    /**
     * Logs out the current Parse user and runs next when done.
     */
    public static void logOut(Runnable next) {
        // Returns at once; the logout runs in the background and its completion is handed to
        // LogOutRunnableCallback, which holds next.
        ParseUser.logOutInBackground(new LogOutRunnableCallback(next));
    }

    /**
     * Null and empty input give false; otherwise the whole sequence must match Android's
     * EMAIL_ADDRESS pattern.
     */
    public static boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * callback with optional exception parameter called unconditionally upon
     * finish.
     */
    public static void runCallback(Runnable callback, ParseException e) {
        // A null callback is skipped. e is never read, so success and failure run the same
        // callback.
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Makes the first occurrence of linkText in the view's text clickable.
     */
    public static void addLinkSpan(TextView view, String linkText, LinkSpan.Listener listener) {
        // Only the first occurrence of linkText gets the span, and nothing changes when it is
        // absent. end is computed up front but used only once start is known to be valid.
        CharSequence text = view.getText();
        String plain = text.toString();
        LinkSpan span = new LinkSpan(listener);
        int start = plain.indexOf(linkText);
        int end = linkText.length() + start;
        if (start != -1) {
            // An existing Spannable receives the span directly with no setText call. Plain text is
            // copied into a SpannableString and set back on the view.
            if (text instanceof Spannable) {
                ((Spannable) text).setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                SpannableString spannable = SpannableString.valueOf(text);
                spannable.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                view.setText(spannable);
            }
            MovementMethod movementMethod = view.getMovementMethod();
            // LinkMovementMethod is what lets a TextView pass taps on to clickable spans; an
            // existing instance is left as it is.
            if (movementMethod == null || !(movementMethod instanceof LinkMovementMethod)) {
                view.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    /**
     * Sticky immersive mode: hides the status and navigation bars.
     */
    public static void hideSystemUi(View view) {
        // The LAYOUT flags lay the content out as if the bars were already hidden, so it does not
        // shift when they appear or disappear. IMMERSIVE_STICKY hides bars again on their own
        // after the user swipes them in.
        final int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                | View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar

        view.setSystemUiVisibility(flags);
    }

    public static SettingsDefinitions.CameraColor toFilmColor(SettingsDefinitions.CameraColor color) {
        // DELTA and BLACK_AND_WHITE both map to FILM_B. A null color throws at the switch.
        switch (color) {
            case DELTA:
                return SettingsDefinitions.CameraColor.FILM_B;
            case TRUE_COLOR:
                return SettingsDefinitions.CameraColor.TRUE_COLOR_EXT;
            case BLACK_AND_WHITE:
                return SettingsDefinitions.CameraColor.FILM_B;
            case BRIGHT:
                return SettingsDefinitions.CameraColor.FILM_A;
            case M_31:
                return SettingsDefinitions.CameraColor.FILM_C;
            case K_DX:
                return SettingsDefinitions.CameraColor.FILM_D;
            case PRISMO:
                return SettingsDefinitions.CameraColor.FILM_E;
            case JUGO:
                return SettingsDefinitions.CameraColor.FILM_F;
        }
        // Any color without a mapping above is returned unchanged.
        return color;
    }
}

/*
 * Lays out a radar panel whose centre is the aircraftLatitude/aircraftLongitude point. The
 * aircraft icon is placed at the target point's distance and bearing from there, and the rc icon
 * at the home point's. Everything is rotated so the current heading points up. updateFromTelemetry
 * and onHeadingChanged only store values and schedule message 4096. RadarHandler delivers that
 * message after 200 ms, and updateLayout then recomputes icon margins, rotation and scale and
 * hands the plotted range to RadarAttitudeView so its rings follow. onFinishInflate must run
 * before any update, because it binds the child views that updateLayout uses.
 */
package com.alnetra.visionplus.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alnetra.visionplus.VisionTools;
import com.alnetra.visionplus.manager.HeadingManager;
import com.mibelio.litchifordji.R;

import java.lang.ref.WeakReference;

public class RadarView extends RelativeLayout implements HeadingManager.HeadingListener {

    /**
     * Holds the view weakly so a queued delayed message does not keep a detached view alive. It is
     * bound to the constructing thread's looper, which therefore runs every layout update.
     */
    private static final class RadarHandler extends Handler {
        private final WeakReference<RadarView> viewRef;

        public RadarHandler(RadarView view) {
            super(Looper.myLooper());
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            RadarView view = this.viewRef.get();
            if (view != null && msg.what == 4096) {
                RadarView.forceLayout(view, false);
            }
        }
    }

    private float aircraftHeading;
    private ImageView aircraftImage;
    private Drawable aircraftDrawable;
    private double aircraftLatitude;
    private double aircraftLongitude;
    private RelativeLayout attitudeLeftLayout;
    private RadarAttitudeView attitudeView;
    private Context context;
    /**
     * Output of Location.distanceBetween: [0] is metres and [1] is the initial bearing in degrees.
     * The home and target calculations share this array, so each result is read right after its
     * own call.
     */
    private float[] distanceResults = new float[2];
    private Handler handler;
    /**
     * Degrees from onHeadingChanged. It is subtracted from every bearing and from aircraftHeading
     * so the screen's up direction follows it.
     */
    private float heading;
    private float homeBearing;
    private float homeDistance;
    /**
     * Set by the first valid home fix and cleared only by resetState. It gates both the rc icon's
     * visibility and the home distance calculation.
     */
    private boolean homeSet;
    private double homeLatitude;
    private double homeLongitude;
    private ImageView rcImage;
    private float targetBearing;
    private float targetDistance;
    private double targetLatitude;
    private double targetLongitude;

    public RadarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.attitudeLeftLayout = null;
        this.rcImage = null;
        this.aircraftImage = null;
        this.attitudeView = null;
        this.handler = null;
        this.heading = 0.0f;
        this.aircraftHeading = 0.0f;
        this.aircraftDrawable = null;
        this.homeLatitude = 0.0d;
        this.homeLongitude = 0.0d;
        this.targetLatitude = 0.0d;
        this.targetLongitude = 0.0d;
        this.aircraftLatitude = 0.0d;
        this.aircraftLongitude = 0.0d;
        this.homeSet = false;
        this.targetBearing = 0.0f;
        this.targetDistance = 0.0f;
        this.homeBearing = 0.0f;
        this.homeDistance = 0.0f;
        this.distanceResults = new float[2];
        this.context = context;
        initialize();
    }

    private void computeDistance(double lat1, double lon1, double lat2, double lon2) {
        this.distanceResults[0] = 0.0f;
        this.distanceResults[1] = 0.0f;
        Location.distanceBetween(lat1, lon1, lat2, lon2, this.distanceResults);
    }

    /**
     * Icon scale is 1.0 up to 400 m and 0.6 from 2000 m. 1200 m gives 800 / 1600 * 0.4 + 0.6 =
     * 0.8.
     */
    private float scaleForDistance(float distance) {
        if (distance >= 2000.0f) {
            return 0.6f;
        }
        if (distance > 400.0f) {
            return (2000.0f - distance) / 1600.0f * 0.4f + 0.6f;
        }
        return 1.0f;
    }

    /**
     * Zeroing the stored pairs makes any later nonzero fix count as a change and trigger a
     * recompute.
     */
    private void resetState() {
        this.homeLatitude = 0.0d;
        this.homeLongitude = 0.0d;
        this.targetLatitude = 0.0d;
        this.targetLongitude = 0.0d;
        this.aircraftLatitude = 0.0d;
        this.aircraftLongitude = 0.0d;
        this.homeSet = false;
        this.targetBearing = 0.0f;
        this.targetDistance = 0.0f;
        this.homeBearing = 0.0f;
        this.homeDistance = 0.0f;
    }

    private void initialize() {
        this.aircraftDrawable = this.context.getResources().getDrawable(R.drawable.radar_aircraft_icon);
        this.handler = new RadarHandler(this);
    }

    /**
     * The resetOnly path of updateLayout reads no stored state, so clearing the state afterwards
     * only affects later layouts.
     */
    private void resetLayout() {
        updateLayout(true);
        resetState();
    }

    private void updateLayout(boolean resetOnly) {
        int parentSize;
        float aircraftBearing;
        float maxDistance;
        double homeCenterLeft;
        double homeCenterTop;
        double homeRadians;
        double homeDistanceRatio;
        double homeRadiusFraction;
        int aircraftCenterLeft;
        int aircraftCenterTop;
        double aircraftRadians;
        double targetDistanceRatio;
        double aircraftRadiusFraction;
        // The parent's measured width serves as both horizontal and vertical extent.
        parentSize = this.attitudeLeftLayout.getMeasuredWidth();
        // Before the parent is measured, or on reset, both icons are centred. Ring distance 0
        // restores default ring spacing.
        if (parentSize <= 0 || resetOnly) {
            RelativeLayout.LayoutParams aircraftLp = (RelativeLayout.LayoutParams) this.aircraftImage.getLayoutParams();
            aircraftLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.aircraftImage.setLayoutParams(aircraftLp);
            this.aircraftImage.setRotation(0.0f);
            this.aircraftImage.setScaleX(1.0f);
            this.aircraftImage.setScaleY(1.0f);

            RelativeLayout.LayoutParams rcLp = (RelativeLayout.LayoutParams) this.rcImage.getLayoutParams();
            rcLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.rcImage.setLayoutParams(rcLp);
            this.attitudeView.setDistance(0.0f);
            return;
        }

        // The aircraft icon is plotted with the target's bearing and distance.
        aircraftBearing = this.targetBearing;
        maxDistance = this.targetDistance;
        if (this.homeDistance > maxDistance) {
            maxDistance = this.homeDistance;
        }
        // Range is the larger of the two distances and at least 400 m, so the farther icon lands
        // on the rim. For example, target 300 m and home 1000 m give range 1000, with the aircraft
        // icon at 0.3 of the radius.
        if (maxDistance < 400.0f) {
            maxDistance = 400.0f;
        }
        if (this.homeSet) {
            this.rcImage.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams rcLp = (RelativeLayout.LayoutParams) this.rcImage.getLayoutParams();
            // The centring rule left by a reset is cleared so the margins below decide the
            // position.
            rcLp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
            // These offsets are the margins that centre the icon; a 300 px parent and a 40 px icon
            // give 130.
            homeCenterLeft = Math.round(((float) (parentSize - this.rcImage.getWidth())) / 2.0f);
            homeCenterTop = Math.round(((float) (parentSize - this.rcImage.getHeight())) / 2.0f);
            homeRadians = Math.toRadians(this.homeBearing - this.heading);
            homeDistanceRatio = this.homeDistance / maxDistance;
            homeRadiusFraction = Math.min(homeDistanceRatio, 1.0d);
            // Bearing runs clockwise from north once heading is subtracted. With offset 130, angle
            // 90° and fraction 1, the margins are left 260 and top 130, which is the right edge;
            // angle 0 gives top 0, the top edge.
            rcLp.leftMargin = (int) ((homeCenterLeft * Math.sin(homeRadians) * homeRadiusFraction) + homeCenterLeft);
            rcLp.topMargin = (int) (homeCenterTop - ((homeCenterTop * Math.cos(homeRadians)) * homeRadiusFraction));
            this.rcImage.setLayoutParams(rcLp);
        } else {
            this.rcImage.setVisibility(View.GONE);
        }

        RelativeLayout.LayoutParams aircraftLp = (RelativeLayout.LayoutParams) this.aircraftImage.getLayoutParams();
        aircraftLp.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        // The aircraft offsets use the drawable's intrinsic size, whereas the rc offsets use the
        // view's laid-out size.
        aircraftCenterLeft = Math.round(((float) (parentSize - this.aircraftDrawable.getIntrinsicWidth())) / 2.0f);
        aircraftCenterTop = Math.round(((float) (parentSize - this.aircraftDrawable.getIntrinsicHeight())) / 2.0f);
        aircraftRadians = Math.toRadians(aircraftBearing - this.heading);
        targetDistanceRatio = this.targetDistance / maxDistance;
        aircraftRadiusFraction = Math.min(targetDistanceRatio, 1.0d);
        aircraftLp.leftMargin = (int) (aircraftCenterLeft + aircraftCenterLeft * Math.sin(aircraftRadians) * aircraftRadiusFraction);
        aircraftLp.topMargin = (int) (aircraftCenterTop - aircraftCenterTop * Math.cos(aircraftRadians) * aircraftRadiusFraction);
        this.aircraftImage.setLayoutParams(aircraftLp);
        // Turns the icon to aircraftHeading relative to the heading shown as up.
        this.aircraftImage.setRotation(this.aircraftHeading - this.heading);
        float scale = scaleForDistance(this.targetDistance);
        this.aircraftImage.setScaleX(scale);
        this.aircraftImage.setScaleY(scale);
        // At the 400 m minimum the ring reference is also 400, so the quarter-radius rings mark
        // 100 m each. At 800 the log2 is exactly 1, the fraction is 0 again, and each ring marks
        // 200 m.
        this.attitudeView.setDistance(maxDistance);
    }

    @Override
    public void onHeadingChanged(float heading) {
        // A layout is scheduled only if none is pending, so many headings within 200 ms collapse
        // into one layout that uses the latest value.
        this.heading = heading;
        if (!this.handler.hasMessages(4096)) {
            this.handler.sendEmptyMessageDelayed(4096, 200);
        }
    }

    public void updateFromTelemetry(int satelliteCount, double targetLat, double targetLon, float aircraftHeading, double aircraftLat, double aircraftLon, double homeLat, double homeLon) {
        boolean needsUpdate = false;

        // Each pair is stored only when it passes the VisionTools checks and differs from the
        // stored pair, so an invalid fix leaves the last good one in place.
        if (VisionTools.isValidLatitude(homeLat) && VisionTools.isValidLongitude(homeLon)
                && (homeLat != this.homeLatitude || homeLon != this.homeLongitude)) {
            this.homeSet = true;
            this.homeLatitude = homeLat;
            this.homeLongitude = homeLon;
            needsUpdate = true;
        }

        if (VisionTools.isValidLatitude(aircraftLat) && VisionTools.isValidLongitude(aircraftLon)
                && (this.aircraftLatitude != aircraftLat || this.aircraftLongitude != aircraftLon)) {
            this.aircraftLatitude = aircraftLat;
            this.aircraftLongitude = aircraftLon;
            needsUpdate = true;
        }

        if (VisionTools.isValidLatitude(targetLat) && VisionTools.isValidLongitude(targetLon)
                && (this.targetLatitude != targetLat || this.targetLongitude != targetLon)) {
            this.targetLatitude = targetLat;
            this.targetLongitude = targetLon;
            needsUpdate = true;
        }

        if (this.aircraftHeading != aircraftHeading) {
            this.aircraftHeading = aircraftHeading;
            needsUpdate = true;
        }

        if (needsUpdate) {
            // Distances are recomputed only with satellites present and valid stored aircraft and
            // target pairs. Otherwise the layout still runs with the previous distances, as after
            // a heading-only change.
            if (satelliteCount > 0
                    && VisionTools.isValidLatitude(this.aircraftLatitude)
                    && VisionTools.isValidLongitude(this.aircraftLongitude)
                    && VisionTools.isValidLatitude(this.targetLatitude)
                    && VisionTools.isValidLongitude(this.targetLongitude)) {
                if (this.homeSet) {
                    computeDistance(this.aircraftLatitude, this.aircraftLongitude, this.homeLatitude, this.homeLongitude);
                    this.homeDistance = this.distanceResults[0];
                    this.homeBearing = this.distanceResults[1];
                }
                computeDistance(this.aircraftLatitude, this.aircraftLongitude, this.targetLatitude, this.targetLongitude);
                this.targetDistance = this.distanceResults[0];
                this.targetBearing = this.distanceResults[1];
            }

            // Same coalescing as onHeadingChanged: one pending layout at a time.
            if (!this.handler.hasMessages(4096)) {
                this.handler.sendEmptyMessageDelayed(4096, 200);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.attitudeLeftLayout = (RelativeLayout) findViewById(R.id.attitude_left_ly);
        this.rcImage = (ImageView) findViewById(R.id.attitude_rc_img);
        this.aircraftImage = (ImageView) findViewById(R.id.attitude_aircraft_img);
        this.attitudeView = (RadarAttitudeView) findViewById(R.id.attitude_radar_view);
        // 400 / 100 sets a 400 m ring reference, matching the 400 m minimum range in updateLayout.
        // resetLayout needs the children bound just above.
        this.attitudeView.setLineDistance(400);
        resetLayout();
    }

    /**
     * Static entry point used by RadarHandler to run a layout pass.
     */
    static void forceLayout(RadarView view, boolean flag) {
        view.updateLayout(flag);
    }
}

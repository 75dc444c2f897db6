/*
 * The settings setters in this stub store the value in a field and answer success at once, unlike
 * the SDK, which sends each setting to the aircraft and reports the aircraft's answer.
 */
package dji.sdk.flightcontroller;

import dji.common.error.DJIError;
import dji.common.flightcontroller.Attitude;
import dji.common.flightcontroller.ConnectionFailSafeBehavior;
import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.FlightMode;
import dji.common.flightcontroller.LEDsSettings;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.RemoteControllerFlightMode;
import dji.common.flightcontroller.virtualstick.FlightControlData;
import dji.common.flightcontroller.virtualstick.FlightCoordinateSystem;
import dji.common.flightcontroller.virtualstick.RollPitchControlMode;
import dji.common.flightcontroller.virtualstick.VerticalControlMode;
import dji.common.flightcontroller.virtualstick.YawControlMode;
import dji.common.model.LocationCoordinate2D;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseComponent;

import java.util.concurrent.ScheduledFuture;

/**
 * Stand-in for the DJI Mobile SDK's flight controller and the aircraft's flight (the aircraft
 * and its SDK are not available here). It starts on the ground with motors off at its home point.
 * A run sets its state (position, altitude, attitude, velocity, GPS, flight mode, motors, home)
 * through getState()'s setters. Virtual-stick commands move it by plain integration of the
 * commanded velocities and yaw rate, no physics, and it hovers when no command came for
 * COMMAND_TIMEOUT seconds; the state callback reports it at STATE_RATE_HZ.
 * Go home climbs to the go-home height, flies home at GO_HOME_SPEED and lands; landing descends at
 * LANDING_SPEED. As a GPS fix does, the reported position changes with every report, if only in
 * its last digits (FIX_NOISE degrees, about a tenth of a millimetre).
 */
public class FlightController extends BaseComponent {
    private static final double EARTH_RADIUS = 6371000.0;
    public static final double GO_HOME_SPEED = 10;
    public static final double LANDING_SPEED = 3;
    public static final double FIX_NOISE = 1e-9;
    public static final double COMMAND_TIMEOUT = 1;

    private final FlightControllerState state = new FlightControllerState();
    private FlightControllerState.Callback stateCallback;
    private ScheduledFuture<?> ticker;
    private boolean virtualStickEnabled;
    private boolean virtualStickAdvancedModeEnabled;
    private RollPitchControlMode rollPitchControlMode = RollPitchControlMode.ANGLE;
    private YawControlMode yawControlMode = YawControlMode.ANGLE;
    private VerticalControlMode verticalControlMode = VerticalControlMode.VELOCITY;
    private FlightCoordinateSystem rollPitchCoordinateSystem = FlightCoordinateSystem.GROUND;
    private FlightControlData command = new FlightControlData(0, 0, 0, 0);
    private int maxFlightHeight = 120;
    private double lastTick;
    private double lastCommand;
    private double noise = FIX_NOISE;
    private final FlightAssistant flightAssistant = new FlightAssistant();
    private final Compass compass = new Compass();
    private LEDsSettings ledsSettings = new LEDsSettings.Builder().build();
    private ConnectionFailSafeBehavior failSafeBehavior = ConnectionFailSafeBehavior.GO_HOME;
    private boolean smartReturnToHome = true;
    /** Each aircraft's own serial number: 14 characters, digits and capitals. */
    private final String serialNumber = String.format("%014X", new java.util.Random().nextLong() >>> 8);

    public FlightController() {
        state.setAircraftLocation(new LocationCoordinate3D(46.9480, 7.4474, 0));
        state.setHomeLocation(new LocationCoordinate2D(46.9480, 7.4474));
        state.setHomeLocationSet(true);
    }

    /**
     * Gives a random serial made when this object was built, so it changes from run to run, unlike
     * the SDK, which reports the aircraft's fixed serial number.
     */
    public void getSerialNumber(CommonCallbacks.CompletionCallbackWith<String> callback) {
        answer(callback, serialNumber);
    }

    public FlightControllerState getState() {
        return state;
    }

    /** Reports the state at STATE_RATE_HZ on the SDK thread while a callback is set. */
    public synchronized void setStateCallback(FlightControllerState.Callback callback) {
        stateCallback = callback;
        if (callback != null && ticker == null) {
            lastTick = clock();
            ticker = report(this::tick);
        } else if (callback == null && ticker != null) {
            ticker.cancel(false);
            ticker = null;
        }
    }

    /**
     * Any height is accepted here, while the SDK refuses go-home heights outside the allowed range
     * with an error.
     */
    public void setGoHomeHeightInMeters(int height, CommonCallbacks.CompletionCallback<DJIError> callback) {
        state.setGoHomeHeight(height);
        answer(callback, null);
    }

    /**
     * Any height is accepted here, unlike the SDK, which refuses values outside its allowed range;
     * fly() then clamps altitude to whatever was set.
     */
    public void setMaxFlightHeight(int height, CommonCallbacks.CompletionCallback<DJIError> callback) {
        maxFlightHeight = height;
        answer(callback, null);
    }

    public void getMaxFlightHeight(CommonCallbacks.CompletionCallbackWith<Integer> callback) {
        answer(callback, maxFlightHeight);
    }

    public FlightAssistant getFlightAssistant() {
        return flightAssistant;
    }

    public Compass getCompass() {
        return compass;
    }

    public void getLEDsEnabledSettings(CommonCallbacks.CompletionCallbackWith<LEDsSettings> callback) {
        answer(callback, ledsSettings);
    }

    public void setLEDsEnabledSettings(LEDsSettings settings, CommonCallbacks.CompletionCallback<DJIError> callback) {
        ledsSettings = settings;
        answer(callback, null);
    }

    public void getConnectionFailSafeBehavior(CommonCallbacks.CompletionCallbackWith<ConnectionFailSafeBehavior> callback) {
        answer(callback, failSafeBehavior);
    }

    public void setConnectionFailSafeBehavior(ConnectionFailSafeBehavior behavior, CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (behavior == null || behavior == ConnectionFailSafeBehavior.UNKNOWN) {
            answer(callback, DJIError.COMMON_PARAM_INVALID);
            return;
        }
        failSafeBehavior = behavior;
        answer(callback, null);
    }

    public void getSmartReturnToHomeEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        answer(callback, smartReturnToHome);
    }

    /**
     * Only stored here: go home in this stub follows the same climb, fly, land path whatever this
     * flag says.
     */
    public void setSmartReturnToHomeEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        smartReturnToHome = enabled;
        answer(callback, null);
    }

    /** Motors on and up to 1.2 m at once, as the aircraft's automatic take-off ends. */
    public synchronized void startTakeoff(CommonCallbacks.CompletionCallback<DJIError> callback) {
        state.setMotorsOn(true);
        state.setFlying(true);
        LocationCoordinate3D location = state.getAircraftLocation();
        location.setAltitude(Math.max(location.getAltitude(), 1.2f));
        state.setFlightMode(virtualStickEnabled ? FlightMode.JOYSTICK : FlightMode.GPS_ATTI);
        answer(callback, null);
    }

    public synchronized void setVirtualStickModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback<DJIError> callback) {
        virtualStickEnabled = enabled;
        command = new FlightControlData(0, 0, 0, 0);
        state.setVelocityX(0);
        state.setVelocityY(0);
        state.setVelocityZ(0);
        if (state.isFlying() && !isAutomatic()) {
            state.setFlightMode(enabled ? FlightMode.JOYSTICK : FlightMode.GPS_ATTI);
        }
        answer(callback, null);
    }

    /**
     * Only stored here: the stub's virtual-stick movement never reads this flag, whereas on the
     * aircraft it changes how virtual-stick commands are flown.
     */
    public void setVirtualStickAdvancedModeEnabled(boolean enabled) {
        virtualStickAdvancedModeEnabled = enabled;
    }

    public boolean isVirtualStickAdvancedModeEnabled() {
        return virtualStickAdvancedModeEnabled;
    }

    public RollPitchControlMode getRollPitchControlMode() {
        return rollPitchControlMode;
    }

    public void setRollPitchControlMode(RollPitchControlMode mode) {
        rollPitchControlMode = mode;
    }

    public YawControlMode getYawControlMode() {
        return yawControlMode;
    }

    public void setYawControlMode(YawControlMode mode) {
        yawControlMode = mode;
    }

    public VerticalControlMode getVerticalControlMode() {
        return verticalControlMode;
    }

    public void setVerticalControlMode(VerticalControlMode mode) {
        verticalControlMode = mode;
    }

    public FlightCoordinateSystem getRollPitchCoordinateSystem() {
        return rollPitchCoordinateSystem;
    }

    public void setRollPitchCoordinateSystem(FlightCoordinateSystem system) {
        rollPitchCoordinateSystem = system;
    }

    /** Holds the command until the next one; refused while virtual stick is off. */
    public synchronized void sendVirtualStickFlightControlData(FlightControlData data,
            CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (!virtualStickEnabled) {
            answer(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        command = data;
        lastCommand = clock();
        answer(callback, null);
    }

    private void tick() {
        FlightControllerState.Callback callback;
        synchronized (this) {
            double now = clock();
            move(now - lastTick);
            lastTick = now;
            noise = -noise;
            state.getAircraftLocation().setLatitude(state.getAircraftLocation().getLatitude() + noise);
            callback = stateCallback;
        }
        if (callback != null) {
            callback.onUpdate(state);
        }
    }

    private void move(double dt) {
        if (dt <= 0 || !state.isFlying()) {
            return;
        }
        if (state.getFlightMode() == FlightMode.GO_HOME) {
            goHome(dt);
            return;
        }
        if (state.getFlightMode() == FlightMode.AUTO_LANDING) {
            fly(0, 0, -LANDING_SPEED, dt);
            return;
        }
        if (!virtualStickEnabled) {
            return;
        }
        if (clock() - lastCommand > COMMAND_TIMEOUT) {
            command = new FlightControlData(0, 0, 0, 0);
        }
        double north = 0;
        double east = 0;
        double yaw = state.getAttitude().yaw;
        LocationCoordinate3D location = state.getAircraftLocation();
        if (yawControlMode == YawControlMode.ANGULAR_VELOCITY) {
            yaw += command.getYaw() * dt;
        } else {
            // Angle yaw takes effect within one tick here, with none of the turn-rate limit a real
            // aircraft has.
            yaw = command.getYaw();
        }
        yaw = yaw - 360.0 * Math.floor((yaw + 180.0) / 360.0);
        // In ANGLE roll/pitch mode, which is the default, north and east stay zero, so the stub
        // does not move sideways at all, where a real aircraft tilts and moves.
        if (rollPitchControlMode == RollPitchControlMode.VELOCITY) {
            // roll is along x (north, or forward in the body frame), pitch along y (east, or right)
            double x = command.getRoll();
            double y = command.getPitch();
            double heading = rollPitchCoordinateSystem == FlightCoordinateSystem.BODY ? Math.toRadians(yaw) : 0;
            north = x * Math.cos(heading) - y * Math.sin(heading);
            east = x * Math.sin(heading) + y * Math.cos(heading);
        }
        double altitude = location.getAltitude();
        double target = verticalControlMode == VerticalControlMode.VELOCITY
                ? altitude + command.getVerticalThrottle() * dt : command.getVerticalThrottle();
        state.setAttitude(new Attitude(0, 0, yaw));
        fly(north, east, (target - altitude) / dt, dt);
    }

    /** Moves at the velocities (m/s north, east, up) for dt seconds, within the height limits. */
    private void fly(double north, double east, double up, double dt) {
        LocationCoordinate3D location = state.getAircraftLocation();
        double altitude = location.getAltitude();
        double target = Math.max(0, Math.min(maxFlightHeight, altitude + up * dt));
        up = (target - altitude) / dt;
        location.setAltitude((float) target);
        double latitude = location.getLatitude();
        location.setLatitude(latitude + Math.toDegrees(north * dt / EARTH_RADIUS));
        location.setLongitude(location.getLongitude()
                + Math.toDegrees(east * dt / (EARTH_RADIUS * Math.cos(Math.toRadians(latitude)))));
        state.setVelocityX((float) north);
        state.setVelocityY((float) east);
        state.setVelocityZ((float) -up);
        if (state.getFlightMode() == FlightMode.AUTO_LANDING && target <= 0) {
            state.setFlying(false);
            state.setMotorsOn(false);
            state.setFlightMode(FlightMode.GPS_ATTI);
            state.setVelocityZ(0);
        }
    }

    // --- automatic flight: go home, landing, and the remote controller's flight mode switch

    /** Climbs to the go-home height, flies home, then lands. */
    private void goHome(double dt) {
        LocationCoordinate3D location = state.getAircraftLocation();
        double north = Math.toRadians(state.getHomeLocation().getLatitude() - location.getLatitude()) * EARTH_RADIUS;
        double east = Math.toRadians(state.getHomeLocation().getLongitude() - location.getLongitude())
                * EARTH_RADIUS * Math.cos(Math.toRadians(location.getLatitude()));
        double distance = Math.hypot(north, east);
        if (distance < 0.5) {
            state.setFlightMode(FlightMode.AUTO_LANDING);
            fly(0, 0, -LANDING_SPEED, dt);
        } else if (location.getAltitude() < state.getGoHomeHeight()) {
            fly(0, 0, Math.min(GO_HOME_SPEED, (state.getGoHomeHeight() - location.getAltitude()) / dt), dt);
        } else {
            double speed = Math.min(GO_HOME_SPEED, distance / dt);
            fly(north / distance * speed, east / distance * speed, 0, dt);
        }
    }

    private boolean isAutomatic() {
        return state.getFlightMode() == FlightMode.GO_HOME || state.getFlightMode() == FlightMode.AUTO_LANDING;
    }

    /** Refused on the ground. */
    public synchronized void startGoHome(CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (!state.isFlying()) {
            answer(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        state.setFlightMode(FlightMode.GO_HOME);
        answer(callback, null);
    }

    /** Refused on the ground. */
    public synchronized void startLanding(CommonCallbacks.CompletionCallback<DJIError> callback) {
        if (!state.isFlying()) {
            answer(callback, DJIError.COMMON_EXECUTION_FAILED);
            return;
        }
        state.setFlightMode(FlightMode.AUTO_LANDING);
        answer(callback, null);
    }

    /** The flight mode each position of the remote controller's mode switch selects. */
    public void getRCSwitchFlightModeMapping(CommonCallbacks.CompletionCallbackWith<RemoteControllerFlightMode[]> callback) {
        // A fixed P, S, T mapping is given here, not one read from the aircraft's remote
        // controller settings.
        answer(callback, new RemoteControllerFlightMode[] {
                RemoteControllerFlightMode.P, RemoteControllerFlightMode.S, RemoteControllerFlightMode.T});
    }
}

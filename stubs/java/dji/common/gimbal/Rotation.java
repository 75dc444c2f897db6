package dji.common.gimbal;

/**
 * Stand-in for the DJI Mobile SDK's gimbal rotation (the aircraft and its SDK are not available
 * here): a mode, pitch, roll and yaw in degrees (or degrees per second for SPEED), NO_ROTATION
 * for an axis left as it is, and the time the move takes in seconds.
 */
public class Rotation {
    public static final float NO_ROTATION = Float.MAX_VALUE;

    private final RotationMode mode;
    private final float pitch;
    private final float roll;
    private final float yaw;
    private final double time;

    private Rotation(Builder builder) {
        mode = builder.mode;
        pitch = builder.pitch;
        roll = builder.roll;
        yaw = builder.yaw;
        time = builder.time;
    }

    public RotationMode getMode() {
        return mode;
    }

    public float getPitch() {
        return pitch;
    }

    public float getRoll() {
        return roll;
    }

    public float getYaw() {
        return yaw;
    }

    public double getTime() {
        return time;
    }

    public static final class Builder {
        private RotationMode mode = RotationMode.ABSOLUTE_ANGLE;
        private float pitch = NO_ROTATION;
        private float roll = NO_ROTATION;
        private float yaw = NO_ROTATION;
        private double time = 1.0;

        public Builder mode(RotationMode mode) {
            this.mode = mode;
            return this;
        }

        public Builder pitch(float pitch) {
            this.pitch = pitch;
            return this;
        }

        public Builder roll(float roll) {
            this.roll = roll;
            return this;
        }

        public Builder yaw(float yaw) {
            this.yaw = yaw;
            return this;
        }

        public Builder time(double time) {
            this.time = time;
            return this;
        }

        public Rotation build() {
            return new Rotation(this);
        }
    }
}

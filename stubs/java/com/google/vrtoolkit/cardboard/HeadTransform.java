package com.google.vrtoolkit.cardboard;

/**
 * Stand-in for the Cardboard VR toolkit's HeadTransform (the toolkit is not served by the registry
 * here; it needs the phone's motion sensors): the head's rotation as a unit quaternion (x, y, z,
 * w) in OpenGL axes (x right, y up, looking along -z). getEulerAngles gives, in radians, pitch
 * about x (positive looking up), yaw about y (positive turning left) and roll about z, applied in
 * the order yaw, pitch, roll.
 *
 * Test hook: setQuaternion sets the head's rotation (CardboardView.getHeadTransform()).
 */
public class HeadTransform {
    private final float[] quaternion = {0f, 0f, 0f, 1f};

    public void getQuaternion(float[] quaternion, int offset) {
        System.arraycopy(this.quaternion, 0, quaternion, offset, 4);
    }

    public void getEulerAngles(float[] eulerAngles, int offset) {
        double x = quaternion[0], y = quaternion[1], z = quaternion[2], w = quaternion[3];
        eulerAngles[offset] = (float) Math.asin(Math.max(-1.0, Math.min(1.0, 2 * (x * w - y * z))));
        eulerAngles[offset + 1] = (float) Math.atan2(2 * (x * z + y * w), 1 - 2 * (x * x + y * y));
        eulerAngles[offset + 2] = (float) Math.atan2(2 * (x * y + z * w), 1 - 2 * (x * x + z * z));
    }

    /** Test hook: the head's rotation; the quaternion is normalized. */
    public void setQuaternion(float x, float y, float z, float w) {
        float length = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        quaternion[0] = x / length;
        quaternion[1] = y / length;
        quaternion[2] = z / length;
        quaternion[3] = w / length;
    }
}

package com.android.grafika.gles;

/**
 * Stand-in for Grafika's ScaledDrawable2d (Grafika is sample code with no artifact in any
 * registry; it drives OpenGL ES): a Drawable2d whose texture coordinates are scaled about the
 * texture's centre, so a scale below 1 shows the middle part of the texture.
 */
public class ScaledDrawable2d extends Drawable2d {
    private float scale = 1.0f;

    public ScaledDrawable2d(Prefab shape) {
        super(shape);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public float[] getTexCoordArray() {
        float[] coords = super.getTexCoordArray();
        for (int i = 0; i < coords.length; i++) {
            coords[i] = 0.5f + (coords[i] - 0.5f) * scale;
        }
        return coords;
    }
}

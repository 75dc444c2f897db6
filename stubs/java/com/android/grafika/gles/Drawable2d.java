package com.android.grafika.gles;

/**
 * Stand-in for Grafika's Drawable2d (Grafika is sample code with no artifact in any registry; it
 * drives OpenGL ES): a shape's vertices and texture coordinates, kept in memory; nothing is drawn.
 */
public class Drawable2d {
    /** RECTANGLE: a unit square centred on the origin, drawn as a triangle strip. */
    public enum Prefab {
        RECTANGLE
    }

    private static final float[] RECTANGLE_COORDS = {
            -0.5f, -0.5f,
            0.5f, -0.5f,
            -0.5f, 0.5f,
            0.5f, 0.5f,
    };
    private static final float[] RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    private final Prefab prefab;

    public Drawable2d(Prefab shape) {
        prefab = shape;
    }

    public Prefab getPrefab() {
        return prefab;
    }

    /** x, y pairs, one per vertex. */
    public float[] getVertexArray() {
        return RECTANGLE_COORDS.clone();
    }

    /** s, t pairs, one per vertex. */
    public float[] getTexCoordArray() {
        return RECTANGLE_TEX_COORDS.clone();
    }

    public int getVertexCount() {
        return RECTANGLE_COORDS.length / 2;
    }
}

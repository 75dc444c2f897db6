package com.android.grafika.gles;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Grafika's Texture2dProgram (Grafika is sample code with no artifact in any
 * registry; it compiles and runs an OpenGL ES shader program): keeps its type and hands out
 * texture names; nothing is drawn and no GL call is made.
 */
public class Texture2dProgram {
    /** TEXTURE_EXT: an external (SurfaceTexture) texture. */
    public enum ProgramType {
        TEXTURE_EXT
    }

    private static final AtomicInteger lastTextureName = new AtomicInteger();

    private final ProgramType programType;

    public Texture2dProgram(ProgramType programType) {
        this.programType = programType;
    }

    public ProgramType getProgramType() {
        return programType;
    }

    /** A new texture name, as GL would give: positive and not given before. */
    public int createTextureObject() {
        return lastTextureName.incrementAndGet();
    }

    /**
     * Draws vertexCount vertices (x, y pairs) at mvpMatrix with the texture, sampled at the
     * texture coordinates (s, t pairs) turned by texMatrix. There is no GL here: nothing is
     * drawn.
     */
    public void draw(float[] mvpMatrix, float[] vertexArray, int vertexCount, float[] texMatrix,
                     float[] texCoordArray, int textureId) {
    }
}

package gles;

import android.opengl.Matrix;

import com.android.grafika.gles.Drawable2d;
import com.android.grafika.gles.Texture2dProgram;

/**
 * A textured shape placed in the scene: its Drawable2d scaled, turned about its centre and moved
 * to its position, drawn with a texture through a Texture2dProgram.
 */
public class Sprite2d {
    private final Drawable2d drawable;
    private final float[] modelViewMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private final float[] identityMatrix = new float[16];
    private int textureId = -1;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float rotation;
    private float positionX;
    private float positionY;

    public Sprite2d(Drawable2d drawable) {
        this.drawable = drawable;
        Matrix.setIdentityM(identityMatrix, 0);
    }

    public void setTexture(int textureId) {
        this.textureId = textureId;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /** Rotation in degrees, counter-clockwise. */
    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setPosition(float x, float y) {
        positionX = x;
        positionY = y;
    }

    /** Model to scene: scale, then rotate, then move. */
    private float[] getModelViewMatrix() {
        Matrix.setIdentityM(modelViewMatrix, 0);
        Matrix.translateM(modelViewMatrix, 0, positionX, positionY, 0.0f);
        if (rotation != 0.0f) {
            Matrix.rotateM(modelViewMatrix, 0, rotation, 0.0f, 0.0f, 1.0f);
        }
        Matrix.scaleM(modelViewMatrix, 0, scaleX, scaleY, 1.0f);
        return modelViewMatrix;
    }

    public void draw(Texture2dProgram program, float[] projectionMatrix) {
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, getModelViewMatrix(), 0);
        program.draw(mvpMatrix, drawable.getVertexArray(), drawable.getVertexCount(), identityMatrix,
                drawable.getTexCoordArray(), textureId);
    }
}

package com.google.vrtoolkit.cardboard;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import javax.microedition.khronos.egl.EGLConfig;

/**
 * Stand-in for the Cardboard VR toolkit's CardboardView (the toolkit is not served by the registry
 * here; it is a stereo GL renderer fed by the motion sensors): a plain View that keeps its
 * renderer and settings and draws nothing. Its "GL thread" is the main looper: once the view is
 * resumed and attached, the renderer gets onSurfaceCreated (config null) and, for each new size,
 * onSurfaceChanged; each requestRender then gives one frame, onNewFrame with the head transform
 * and onFinishFrame with the full view as viewport. There is no GL surface, so onDrawEye (the
 * app's GL drawing) is not called. onPause drops the surface (created again on onResume), and
 * detaching the view shuts the renderer down.
 *
 * Test hooks: getHeadTransform().setQuaternion(...) sets the head tracking, then requestRender()
 * delivers it in a frame.
 */
public class CardboardView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final HeadTransform headTransform = new HeadTransform();
    private StereoRenderer renderer;
    private int eglContextClientVersion;
    private int renderMode = 1;
    private boolean distortionCorrectionEnabled = true;
    private boolean settingsButtonEnabled = true;
    private boolean alignmentMarkerEnabled = true;
    private boolean resumed;
    private boolean surfaceCreated;
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean framePending;

    public interface StereoRenderer {
        void onNewFrame(HeadTransform headTransform);

        void onDrawEye(Eye eye);

        void onFinishFrame(Viewport viewport);

        void onSurfaceChanged(int width, int height);

        void onSurfaceCreated(EGLConfig config);

        void onRendererShutdown();
    }

    public CardboardView(Context context) {
        super(context);
    }

    public void setRenderer(StereoRenderer renderer) {
        this.renderer = renderer;
    }

    public StereoRenderer getRenderer() {
        return renderer;
    }

    public void setEGLContextClientVersion(int version) {
        eglContextClientVersion = version;
    }

    public int getEGLContextClientVersion() {
        return eglContextClientVersion;
    }

    /** 0 renders when asked (requestRender), 1 continuously; the stand-in renders only when asked. */
    public void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
    }

    public int getRenderMode() {
        return renderMode;
    }

    public void setDistortionCorrectionEnabled(boolean enabled) {
        distortionCorrectionEnabled = enabled;
    }

    public boolean getDistortionCorrectionEnabled() {
        return distortionCorrectionEnabled;
    }

    public void setSettingsButtonEnabled(boolean enabled) {
        settingsButtonEnabled = enabled;
    }

    public boolean getSettingsButtonEnabled() {
        return settingsButtonEnabled;
    }

    public void setAlignmentMarkerEnabled(boolean enabled) {
        alignmentMarkerEnabled = enabled;
    }

    public boolean getAlignmentMarkerEnabled() {
        return alignmentMarkerEnabled;
    }

    /** Test hook: the head transform the next frames report. */
    public HeadTransform getHeadTransform() {
        return headTransform;
    }

    /** Looks straight ahead again. */
    public void resetHeadTracker() {
        headTransform.setQuaternion(0f, 0f, 0f, 1f);
    }

    public void onResume() {
        resumed = true;
        handler.post(this::updateSurface);
    }

    public void onPause() {
        resumed = false;
        surfaceCreated = false;
    }

    public void requestRender() {
        if (!framePending) {
            framePending = true;
            handler.post(this::renderFrame);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        handler.post(this::updateSurface);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        handler.post(this::updateSurface);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (surfaceCreated && renderer != null) {
            renderer.onRendererShutdown();
        }
        surfaceCreated = false;
        super.onDetachedFromWindow();
    }

    private void updateSurface() {
        if (renderer == null || !resumed || !isAttachedToWindow()) {
            return;
        }
        if (!surfaceCreated) {
            surfaceCreated = true;
            surfaceWidth = 0;
            surfaceHeight = 0;
            renderer.onSurfaceCreated(null);
        }
        if (getWidth() > 0 && getHeight() > 0 && (getWidth() != surfaceWidth || getHeight() != surfaceHeight)) {
            surfaceWidth = getWidth();
            surfaceHeight = getHeight();
            renderer.onSurfaceChanged(surfaceWidth, surfaceHeight);
            requestRender();
        }
    }

    private void renderFrame() {
        framePending = false;
        if (!surfaceCreated || renderer == null) {
            return;
        }
        renderer.onNewFrame(headTransform);
        Viewport viewport = new Viewport();
        viewport.setViewport(0, 0, surfaceWidth, surfaceHeight);
        renderer.onFinishFrame(viewport);
    }
}

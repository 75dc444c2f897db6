/*
 * Shows a video stream on a TextureView by passing stream bytes to a decoder bound to the view's
 * surface. The decoder is created when the surface appears and destroyed with it, using the camera
 * or FPV source chosen by attachVideoFeed. setOn attaches or detaches the byte listener and shows
 * or hides the parent view. Whenever the decoded frame size changes, the texture is rescaled to
 * letterbox the video.
 */
package com.alnetra.visionplus.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.util.Log
import android.view.TextureView
import android.view.View
import dji.midware.usb.P3.UsbAccessoryService
import dji.sdk.camera.VideoFeeder.VideoDataListener
import dji.sdk.camera.VideoFeeder.VideoFeed
import dji.sdk.codec.DJICodecManager

class VideoFeedView(
    context: Context,
    attrs: AttributeSet,
) : TextureView(context, attrs), TextureView.SurfaceTextureListener {
    /**
     * Held only between surface availability and destruction; the listener and setOn skip decoder
     * work while it is null.
     */
    private var codecManager: DJICodecManager? = null
    /**
     * Last decoded size applied to the transform; starting at zero makes the first frame with a
     * real size trigger a layout.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private var useCameraSource = false

    private var dataListener: VideoDataListener

    private var videoFeed: VideoFeed? = null

    private val TAG = "VFV"

    init {
        surfaceTextureListener = this

        // Forwards stream bytes to the decoder; dropped while no codec exists, and the source is
        // read per call so attachVideoFeed changes apply.
        dataListener = VideoDataListener { bytes, size -> codecManager?.sendDataToDecoder(bytes, size, videoStreamSource.index) }
    }

    // Scales and centers the texture so the video keeps its aspect ratio inside the view
    private fun updateTextureTransform(width: Int, height: Int) {
        val vw = getWidth()
        val vh = getHeight()

        // Example: a 1000x1000 view and 1920x1080 video give a ratio of 0.5625 and nvh 562; since
        // 1000 > 562 the width fills, x is 0 and y is (1000-562)/2 = 219, leaving bars above and
        // below.
        val ratio = height.toDouble()/width.toDouble()
        var nvh = (vw * ratio).toInt()
        var nvw: Int
        if (vh > nvh) {
            nvw = vw
        } else {
            nvw = (vh / ratio).toInt()
            nvh = vh
        }
        val x = ( vw - nvw ) / 2
        val y = ( vh - nvh ) / 2

        val transform = Matrix()
        getTransform(transform)
        transform.setScale(nvw.toFloat()/vw.toFloat(), nvh.toFloat()/vh.toFloat())
        transform.postTranslate(x.toFloat(), y.toFloat())

        setTransform(transform)
    }

    fun attachVideoFeed(feed: VideoFeed?, useCamera: Boolean) {
        videoFeed = feed
        useCameraSource = useCamera
    }

    val videoStreamSource: UsbAccessoryService.VideoStreamSource
        get() =
            if (useCameraSource)
                UsbAccessoryService.VideoStreamSource.Camera
            else
                UsbAccessoryService.VideoStreamSource.Fpv

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        Log.d(TAG, "VFV onSurfaceTextureAvailable")

        if (codecManager == null) {
            codecManager =
                DJICodecManager(context, surface, width, height, videoStreamSource)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        Log.d(TAG, "VFV onSurfaceTextureDestroyed")
        codecManager?.cleanSurface()
        codecManager?.destroyCodec()
        codecManager = null
        return false
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // Recomputes the transform only when the decoder reports a new frame size, not on every
        // frame.
        if (videoHeight == codecManager!!.videoHeight && videoWidth == codecManager!!.videoWidth) return

        videoWidth = codecManager!!.videoWidth
        videoHeight = codecManager!!.videoHeight
        updateTextureTransform(videoWidth, videoHeight)
    }

    fun setOn(state: Boolean) {
        val parentView = parent as View
        if (state) {
            if (codecManager != null) {
                // Clears the surface and decoder state, then points the decoder at the current
                // source from attachVideoFeed.
                codecManager!!.setSurfaceToBlack()
                codecManager!!.resetDecoder()
                codecManager!!.switchSource(videoStreamSource)
            }
            // The contains check keeps the same listener from being registered twice across
            // repeated setOn(true) calls.
            if (videoFeed != null && videoFeed!!.listeners != null && !videoFeed!!.listeners.contains(dataListener)) videoFeed!!.addVideoDataListener(dataListener)
        } else {
            if (videoFeed != null && videoFeed!!.listeners != null && videoFeed!!.listeners.contains(dataListener)) {
                Log.d(TAG, "VFV removeVideoDataListener")
                videoFeed!!.removeVideoDataListener(dataListener)
            }
        }
        // Visibility is set on the parent, so the parent must be a View that contains this one.
        parentView.setVisibility(if(state) VISIBLE else GONE)
    }
}

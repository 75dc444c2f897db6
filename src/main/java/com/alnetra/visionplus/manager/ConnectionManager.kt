package com.alnetra.visionplus.manager

import android.media.MediaCodec
import android.media.MediaCodecList
import android.media.MediaFormat
import android.view.Surface
import com.alnetra.visionplus.Litchi

/**
 * The hardware H.264 decoder of the native video path: H264Parser hands it the parsed stream,
 * and it decodes onto the output surface. Its output size is posted as DecoderSizeChangedEvent.
 */
object ConnectionManager {
    class DecoderSizeChangedEvent

    private var outputSurface: Surface? = null
    private var decoder: MediaCodec? = null

    var decoderWidth = 0
        private set
    var decoderHeight = 0
        private set

    /** Whether an aircraft is connected to feed the decoder. */
    fun isConnected(): Boolean = Litchi.getProduct() != null

    fun setOutputSurface(surface: Surface) {
        outputSurface = surface
    }

    /** Whether the phone has a hardware H.264 decoder. */
    fun usesHardwareDecoder(): Boolean =
        MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
            !info.isEncoder && info.isHardwareAccelerated &&
                info.supportedTypes.any { it == MediaFormat.MIMETYPE_VIDEO_AVC }
        }

    /** Starts decoding onto the output surface; the size is the stream's until its format says. */
    @Synchronized
    fun startDecoder() {
        val surface = outputSurface ?: return
        stopDecoder()
        val codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        codec.setCallback(object : MediaCodec.Callback() {
            override fun onInputBufferAvailable(codec: MediaCodec, index: Int) {
            }

            override fun onOutputBufferAvailable(codec: MediaCodec, index: Int, info: MediaCodec.BufferInfo) {
                codec.releaseOutputBuffer(index, true)
            }

            override fun onError(codec: MediaCodec, e: MediaCodec.CodecException) {
            }

            override fun onOutputFormatChanged(codec: MediaCodec, format: MediaFormat) {
                decoderWidth = format.getInteger(MediaFormat.KEY_WIDTH)
                decoderHeight = format.getInteger(MediaFormat.KEY_HEIGHT)
                Litchi.getEventBus().post(DecoderSizeChangedEvent())
            }
        })
        codec.configure(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1280, 720), surface, null, 0)
        codec.start()
        decoder = codec
    }

    @Synchronized
    fun stopDecoder() {
        decoder?.let {
            it.stop()
            it.release()
        }
        decoder = null
    }
}

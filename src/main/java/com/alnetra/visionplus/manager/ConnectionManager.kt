package com.alnetra.visionplus.manager

import com.alnetra.visionplus.Litchi

/**
 * The link between the app's video decoder and the aircraft's video feed.
 */
object ConnectionManager {
    /** Whether an aircraft is connected to feed the decoder. */
    fun isConnected(): Boolean = Litchi.getProduct() != null
}

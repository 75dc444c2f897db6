/*
 * After a 300 ms pause, shows the chrome unless zoomed past 1.1, then clears the prefetch job.
 */
package com.mibelio.litchipilot.media.view

import kotlinx.coroutines.delay

suspend fun delayedRefreshAction(activity: MediaDetailActivity) {
    delay(300)
    if (activity.zoomScale < 1.1f) activity.setChromeVisibleFor(true)
    activity.setPrefetchJob(null)
}

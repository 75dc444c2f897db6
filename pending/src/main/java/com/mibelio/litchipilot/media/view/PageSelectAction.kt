package com.mibelio.litchipilot.media.view

/**
 * Replays the page selection for the given item through the activity's page-change callback.
 */
fun pageSelectAction(activity: MediaDetailActivity, currentItem: Int) {
    activity.pageChangeCallback.onPageSelected(currentItem)
}

/*
 * Keeps the latest app builds from Parse in a StateFlow: updateAppBuildsSource runs the query,
 * publishes the result and passes it to an optional callback. The state starts empty until the
 * first update.
 */
package com.mibelio.litchipilot.data

import android.util.Log
import com.mibelio.litchipilot.data.defs.LCParseAppBuild
import com.mibelio.litchipilot.util.ParseUtils
import com.parse.ParseException
import com.parse.ParseQuery
import com.parse.coroutines.suspendFind
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class AppBuildRepository(private val externalScope: CoroutineScope) {

    companion object {
        private val TAG = AppBuildRepository::class.simpleName
    }

    private val appBuildsState = MutableStateFlow<List<LCParseAppBuild>>(emptyList())
    val appBuilds: StateFlow<List<LCParseAppBuild>> = appBuildsState

    private suspend fun fetchAppBuilds(): List<LCParseAppBuild> {
        val query = ParseQuery.getQuery(LCParseAppBuild::class.java).apply {
            whereEqualTo("applicationId", "com.mibelio.litchifordji")
            whereEqualTo("channel", ParseUtils.environmentName)
            orderByDescending("versionCode")
            // Returns at most the five builds with the highest versionCode for the current
            // environment's channel.
            setLimit(5)
        }
        return try {
            query.suspendFind()
        } catch (e: ParseException) {
            Log.d(TAG, "fetchAppBuilds failed")
            e.printStackTrace()
            listOf()
        }
    }

    suspend fun updateAppBuildsSource(callback: ((List<LCParseAppBuild>) -> Unit)?) {
        appBuildsState.value = fetchAppBuilds()
        callback?.invoke(appBuildsState.value)
    }
}

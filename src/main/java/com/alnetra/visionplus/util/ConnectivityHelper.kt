/*
 * Groups Context-based helpers: a one-time deletion of the local ParseOfflineStore database,
 * guarded by a shared-preferences flag, and two network checks that tolerate a null context, fetch
 * the ConnectivityManager and leave the decision to Utils.
 */
package com.alnetra.visionplus.util

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import com.mibelio.litchipilot.util.Utils

object ConnectivityHelper {
    private val TAG = ConnectivityHelper::class.simpleName

    fun clearParseOfflineStore(context: Context) {
        val preferences = context.getSharedPreferences(context.getPackageName(), 0)
        // The flag makes the deletion run only once per install; it is set even when the deletion
        // fails or throws, so no retry follows.
        if (preferences.getBoolean("delete_parse_offline_store_done", false)) return

        try {
            val success = context.deleteDatabase("ParseOfflineStore")
            Log.d(TAG, "deleted previous parse offline store success? $success")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        preferences.edit().putBoolean("delete_parse_offline_store_done", true).apply()
    }

    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context is reported as no network instead of throwing.
        if (context == null) return false

        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return Utils.hasNetworkConnection(connectivityManager)
    }

    fun isNetworkActive(context: Context?): Boolean {
        if (context == null) return false

        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return Utils.isOnline(connectivityManager)
    }
}

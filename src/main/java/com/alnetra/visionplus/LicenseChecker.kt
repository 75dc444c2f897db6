package com.alnetra.visionplus

import android.content.Context
import android.provider.Settings
import com.alnetra.visionplus.util.ConnectivityHelper
import com.parse.FunctionCallback
import com.parse.ParseCloud
import com.parse.ParseException
import com.parse.ParseUser
import java.util.HashMap

/**
 * Checks if a user has an active license, as well as removes devices
 * from the user's license.
 */
object LicenseChecker {

    private val tag = LicenseChecker::class.java.simpleName

    /**
     * Gets the device ID of the current Android device.
     * @param context - App context.
     * @return the device ID (ANDROID_ID), or an empty string if there is none.
     */
    fun getDeviceId(context: Context): String {
        // ANDROID_ID can be null. The empty-string fallback keeps null out of the parameter maps.
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    /**
     * Performs a license check on the current Parse user.
     * @param context App context.
     * @param subscriptionCacheTime Value sent as the "sf" parameter.
     * @param callback (licenseError: LicenseCheckerError) Result of the checkLicense call.
     */
    fun checkLicense(context: Context, subscriptionCacheTime: Int, callback: ((licenseError: LicenseCheckerError) -> Unit)?) {
        // The account check runs before the network check, so a signed-out user gets
        // NotConnectedToAccount even when offline.
        if (ParseUser.getCurrentUser() == null) {
            callback?.invoke(LicenseCheckerError.NotConnectedToAccount)
            return
        }

        if (!ConnectivityHelper.isNetworkActive(context)) {
            callback?.invoke(LicenseCheckerError.NotConnectedToInternet)
            return
        }

        val params = HashMap<String, Any>()
        params["sf"] = subscriptionCacheTime
        // "dc" is always 1. Only "sf" varies with the caller.
        params["dc"] = 1
        params["di"] = getDeviceId(context)
        params["dn"] = VisionTools.getDeviceName()

        ParseCloud.callFunctionInBackground("checkLicense", params, FunctionCallback<Any> { result, error ->
            handleLicenseResponse(callback, result, error)
        })
    }

    /**
     * Removes the current device from the Parse user's license.
     * @param context - App context.
     * @param callback - (success: Boolean) the success status of removing the device.
     */
    fun removeDevice(context: Context, callback: ((success: Boolean) -> Unit)?) {
        // Unlike checkLicense, a missing user and a missing network both collapse into false.
        if (ParseUser.getCurrentUser() == null || !ConnectivityHelper.isNetworkActive(context)) {
            callback?.invoke(false)
            return
        }

        val params = HashMap<String, Any>()
        // The device id goes under "d" here, but under "di" in checkLicense.
        params["d"] = getDeviceId(context)

        ParseCloud.callFunctionInBackground("removeDevice", params, FunctionCallback<Any> { result, error ->
            handleRemoveDeviceResponse(callback, result, error)
        })
    }

    /**
     * Helper method for checkLicense. Parses out the server error and passes the error state to the callback.
     */
    private fun handleLicenseResponse(
        callback: ((licenseError: LicenseCheckerError) -> Unit)?,
        result: Any?,
        error: ParseException?
    ) {
        if (error != null) {
            callback?.invoke(LicenseCheckerError.ServerError)
            return
        }

        val res = result as HashMap<*, *>
        // A missing "hasLicense" counts as no license.
        val hasLicense = res["hasLicense"] as Boolean? ?: false
        // A missing "err" becomes -99, which is negative, so it maps to ServerError.
        val errCode = res["err"] as Int? ?: -99

        // The order of branches matters. With err=-1 and hasLicense=true the result is
        // ServerError. With err=1 and hasLicense=false it is NoLicense. With err=1 and
        // hasLicense=true it is DeviceLimitReached. With err=2 and hasLicense=true it is Success.
        val licenseCheckerError = when {
            errCode < 0 -> LicenseCheckerError.ServerError
            !hasLicense -> LicenseCheckerError.NoLicense
            errCode == 1 -> LicenseCheckerError.DeviceLimitReached
            else -> LicenseCheckerError.Success
        }

        callback?.invoke(licenseCheckerError)
    }

    /**
     * Helper method for removeDevice. Parses out the result and passes the success status to the callback.
     */
    private fun handleRemoveDeviceResponse(
        callback: ((success: Boolean) -> Unit)?,
        result: Any?,
        error: ParseException?
    ) {
        if (error != null) {
            callback?.invoke(false)
            return
        }

        val res = result as HashMap<*, *>
        // Only an explicit err of 0 counts as success. A missing code becomes -99, which gives
        // false.
        val errCode = res["err"] as Int? ?: -99

        callback?.invoke(errCode == 0)
    }

    /**
     * Always reports ServerError without calling the server.
     */
    @JvmStatic
    fun reportServerError(context: Context, callback: ((licenseError: LicenseCheckerError) -> Unit)?) {
        callback?.invoke(LicenseCheckerError.ServerError)
    }
}

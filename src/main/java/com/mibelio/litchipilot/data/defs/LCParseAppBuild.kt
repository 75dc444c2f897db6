/*
 * A Parse object of class AppBuild that describes one build of the app. Its fields live in the
 * object's Parse keys through property delegates and are read only through the getters ending in
 * 2, because the properties themselves are private.
 */
package com.mibelio.litchipilot.data.defs

import com.parse.ParseClassName
import com.parse.ParseObject
import com.parse.ktx.delegates.IntParseDelegate
import com.parse.ktx.delegates.stringAttribute

@ParseClassName("AppBuild")
class LCParseAppBuild : ParseObject() {

    /**
     * Each property reads and writes the Parse key that has the property's own name.
     */
    private var channel by stringAttribute<String?>()
    private var versionCode by IntParseDelegate(null)
    private var versionName by stringAttribute<String?>()
    private var applicationId by stringAttribute<String?>()
    private var changes by stringAttribute<String?>()
    private var fileUrl by stringAttribute<String?>()

    fun getChanges2(): String? {
        return changes
    }

    fun getChannel2(): String? {
        return channel
    }

    fun getFileUrl2(): String? {
        return fileUrl
    }

    fun getVersionCode2(): Int {
        return versionCode
    }

    fun getVersionName2(): String? {
        return versionName
    }

    companion object {

        private val TAG = LCParseAppBuild::class.simpleName

    }

}

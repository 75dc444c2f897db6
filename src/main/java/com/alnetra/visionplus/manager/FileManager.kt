/*
 * Resolves paths under the app's internal and external files directories, which init caches and
 * the other methods read. Directory getters create the subdirectory first and return null if it
 * still does not exist; file getters use the base directory when subDir is null or empty.
 */
package com.alnetra.visionplus.manager

import android.content.Context
import java.io.File

/**
 * Global manager for resolving app file locations
 */
object FileManager {
    private const val TAG = "FileMgr"

    private var internalDir: File? = null
    private var externalDir: File? = null

    fun init(ctx: Context) {
        internalDir = ctx.filesDir
        // Null when external storage is unavailable, which makes getExternalDir return null.
        externalDir = ctx.getExternalFilesDir(null)
    }

    fun getExternalDir(path: String): File? {
        if (externalDir == null)
            return null

        val dir = File(externalDir, path)
        dir.mkdirs()

        if (dir.exists())
            return dir
        return null
    }

    fun getInternalDir(path: String): File? {
        // Throws if init has not run yet.
        val dir = File(internalDir!!, path)
        dir.mkdirs()

        if (dir.exists())
            return dir
        return null
    }

    fun getFile(subDir: String?, fileName: String) =
            if (subDir != null && subDir.isNotEmpty())
                File(getExternalDir(subDir), fileName)
            else
                File(externalDir, fileName)

    fun getInternalFile(subDir: String?, fileName: String) =
            if (subDir != null && subDir.isNotEmpty())
                File(getInternalDir(subDir), fileName)
            else
                File(internalDir, fileName)
}

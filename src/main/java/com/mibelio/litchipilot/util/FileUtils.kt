/*
 * Remembers the app's internal files directory, which init must capture, and builds per-user
 * flight folders under it named from the signed-in Parse user. deleteFile and getFileData do their
 * disk work on the IO dispatcher.
 */
package com.mibelio.litchipilot.util

import android.content.Context
import com.parse.ParseUser
import java.io.File
import java.io.FileNotFoundException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object FileUtils {
        private val TAG: String = "FileUtils"
        /**
         * Stays null until init runs, and the !! in getDirectory throws if it is still null.
         */
        private var filesDir: File? = null
        private var externalFilesDir: File? = null

        fun init(ctx: Context) {
            filesDir = ctx.filesDir
            externalFilesDir = ctx.getExternalFilesDir(null)
        }

        /**
         * Bir dosyayı güvenli bir şekilde sil
         */
        suspend fun deleteFile(file: File?) = withContext(Dispatchers.IO) {
            file?.let {
                if (it.exists()) {
                    it.delete()
                }
            }
        }
        
        /**
         * Dosyadan bayt dizisini oku
         */
        suspend fun getFileData(file: File): ByteArray = withContext(Dispatchers.IO) {
            file.readBytes()
        }

        val userFlightsDir: File?
            get() {
                // With no signed-in user there is no folder name, so this throws
                // FileNotFoundException instead of returning null.
                val currentUser = ParseUser.getCurrentUser() ?: throw FileNotFoundException()
                return getDirectory("litchi/flights/" + currentUser.objectId)
            }

        fun getDirectory(path: String): File? {
            val f = File(filesDir!!, path)
            f.mkdirs()
            return if (f.exists()) f else null
        }
    }

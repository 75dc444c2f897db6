/*
 * Keeps the drone camera's media in step with the app. refreshFileList and findMediaFile read the
 * file list of the current camera's media manager for the storage location in Litchi.refreshEvent.
 * fetchMediaFile downloads a file into the app cache, or reuses a complete cached copy, for the
 * two download entry points, which report progress in a snackbar. Previews and thumbnails are
 * cached in their own subfolders under names from buildCacheFileName, so all three caches share
 * one naming key. Other methods decode bitmaps sized to the screen, export cached files to the
 * gallery, share them, and delete files on the drone together with their cache entries.
 */
package com.mibelio.litchipilot.media.model

import android.app.Activity
import android.content.ClipData
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.text.format.Formatter
import android.util.Log
import androidx.core.content.FileProvider
import app.media.MediaFile2
import app.media.MediaFileStore
import com.alnetra.visionplus.Litchi
import com.mibelio.litchifordji.R
import com.mibelio.litchipilot.util.Utils
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.snackbar.Snackbar
import dji.common.camera.SettingsDefinitions
import dji.common.error.DJICameraError
import dji.common.error.DJIError
import dji.common.util.CommonCallbacks
import dji.sdk.media.DownloadListener
import dji.sdk.media.MediaFile
import java.io.File
import java.io.IOException
import java.util.ConcurrentModificationException
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlin.math.sqrt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.suspendCoroutine

object LitchiMediaManager {
    private val TAG = LitchiMediaManager::class.java.simpleName

    /**
     * Set before an SDK refresh starts and cleared only in its completion callback, so at most one
     * refresh is in flight at a time.
     */
    private var isRefreshing = false
    /**
     * Time of the last automatic refresh started by findMediaFile, in the units of
     * Utils.elapsedSeconds(); 0.0 means none has run yet.
     */
    private var lastRefreshTime: Double = 0.0

    /**
     * Size of the SDK list seen by the previous findMediaFile call, so a drop from non-empty to
     * empty can be detected.
     */
    private var lastMediaCount = 0

    /**
     * The SupervisorJob keeps one failed launch from cancelling the others, and all launched work
     * starts on IO threads, so callbacks invoked inside it do not run on the main thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Creates the public DCIM/Litchi folder if needed, on every call; the mkdirs result is not
     * checked and a failure only surfaces when the copy fails.
     */
    private fun getLitchiDcimDir(): File {
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        return File(dcim, "Litchi").apply { mkdirs() }
    }

    /**
     * Full downloads are written directly into this folder, which is not created here; the preview
     * and thumb subfolders below are created on demand.
     */
    private fun getCacheRoot(context: Context): File {
        return File(context.cacheDir, "litchimedia")
    }

    private fun getPreviewCacheDir(context: Context): File {
        val previewsCache = File(getCacheRoot(context), "previews")

        if (!previewsCache.exists()) {
            previewsCache.mkdirs()
        }
        return previewsCache
    }
    private fun getThumbCacheDir(context: Context): File {
        val thumbsCache = File(getCacheRoot(context), "thumbs")

        if (!thumbsCache.exists()) {
            thumbsCache.mkdirs()
        }
        return thumbsCache
    }

    // refreshes the drone's file list for the current storage location and reports it to cb
    fun refreshFileList(cb: (Int, String?, List<MediaFile>?) -> Unit) {
        // Result codes passed to cb: 0 means a list, 1 means an SDK error with its description, 2
        // means no media manager, and 3 means a list whose first raw entry was the empty
        // placeholder.
        val camera= Litchi.getCurrentCamera()
        val mediaManager= camera?.mediaManager

        if (mediaManager == null) {
            Log.d(TAG, "refreshFileListFromDrone: mediaManager null")
            cb.invoke(2, null, null)
            return
        }

        // A call made while a refresh is running returns without ever invoking its cb.
        if (isRefreshing) {
            Log.d(TAG, "already refreshing, skip")
            return
        }

        isRefreshing = true

        mediaManager.refreshFileListOfStorageLocation(Litchi.refreshEvent.storageLocation) { error: DJIError? ->
            isRefreshing = false

            if (error != null) { // error
                Log.d(TAG, "refreshFileListFromDrone ERR=${error.description}")
                cb.invoke(1, error.description, null)
                return@refreshFileListOfStorageLocation
            }

            // Only internal storage and SD card have snapshots; any other location yields null,
            // and cb then gets code 0 with a null list.
            val rawList = when(Litchi.refreshEvent.storageLocation) {
                SettingsDefinitions.StorageLocation.INTERNAL_STORAGE -> mediaManager.internalStorageFileListSnapshot
                SettingsDefinitions.StorageLocation.SDCARD -> mediaManager.sdCardFileListSnapshot
                else -> null
            }

            // toList copies the snapshot before filtering; distinctBy keeps the first entry for
            // each index.
            val list = rawList?.toList()?.filterNotNull()?.distinctBy{ it.index }
            // an empty DJI_0000.jpg as first entry is reported with status 3
            val firstIsEmptyPlaceholder = (list?.isNotEmpty() == true && (list.first().fileName == "DJI_0000.jpg" && list.first().fileSize == 0L))

            // skip empty entries
            val mediaFileList = list?.filter { it.fileSize > 0}

            Log.d(TAG, "refreshFileListFromDrone for storage=${Litchi.refreshEvent.storageLocation} count=${mediaFileList?.size}")
            cb.invoke(if (firstIsEmptyPlaceholder) 3 else 0,null, mediaFileList)
        }
    }

    /**
     * Looks up a file by its index in the SDK's current snapshot without refreshing first, so it
     * finds nothing until a refresh has filled the list.
     */
    fun findMediaFile(index: Int, retryGet: Boolean = true): MediaFile? {
        var mediaFiles= 0
        var result: MediaFile? = null

        try {
            val camera= Litchi.getCurrentCamera() ?: return null
            val mediaManager= camera.mediaManager ?: return null

            // Uses the same storage-location switch as refreshFileList, so both read from the same
            // snapshot.
            val rawList= when(Litchi.refreshEvent.storageLocation) {
                    SettingsDefinitions.StorageLocation.INTERNAL_STORAGE -> mediaManager.internalStorageFileListSnapshot
                    SettingsDefinitions.StorageLocation.SDCARD -> mediaManager.sdCardFileListSnapshot
                    else -> null
            }

            rawList?.let {list->
                val mediaList = list.toList().filterNotNull()
                mediaFiles = mediaList.size

                Log.d(TAG, "dji media files list for storage=${Litchi.refreshEvent.storageLocation} = count=${mediaFiles}")
                result = mediaList.find { it.index == index }
            }
        } catch (e: ConcurrentModificationException) { // just in case
            e.printStackTrace()
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }

        // Example: with lastRefreshTime at 100, a miss at 150 starts no refresh, while one at 161
        // does, because 161 > 100 + 60.
        val curTimeSec = Utils.elapsedSeconds()

        // the sdk list went empty and the file is missing: refresh it (one refresh attempt per 60 seconds)
        if (retryGet && index != 0 && lastMediaCount > 0 && mediaFiles == 0 && result == null && (lastRefreshTime == 0.0 || curTimeSec > lastRefreshTime + 60)) {
            lastRefreshTime= curTimeSec

            Log.d(TAG, "refreshing List because dji media file not found for index=$index and sdk list was null or empty")
            refreshFileList { _, _, _ -> }
        }

        // Always updated, so after one empty result the next empty result no longer counts as a
        // drop and starts no refresh.
        lastMediaCount= mediaFiles
        return result
    }

    // returns the cached file, downloading it from the drone when the cache is missing or incomplete
    suspend private fun fetchMediaFile(
        activity: Activity,
        lmf: MediaFile2,
        downloadSnackbar: Snackbar?,
        index: Int,
        itemsCount: Int,
        filesSizeSoFar: Long,
        filesTotalSize: Long,
        silentFetch: Boolean,
        ): File? = suspendCancellableCoroutine {
            // Returns the drone's file for lmf.id. The cached copy is kept only if its length
            // equals the drone's file size; otherwise the file is downloaded again. Resumes with
            // null if the drone file is not found or the download fails. Every resume checks
            // isActive, so a cancelled caller is never resumed twice.
            val progressBar= downloadSnackbar?.view?.findViewById<CircularProgressIndicator>(R.id.snackbar_progress)

            val mf= findMediaFile(lmf.id.toInt())

            if (mf != null) {
                val cachedFile= getCachedMediaFile(activity, lmf)

                if (cachedFile != null) {
                    // A partial file left by an interrupted download has a different length, so
                    // this check makes it download again.
                    if (cachedFile.exists() && cachedFile.length() == mf.fileSize) {
                        Log.d(TAG, "using found cached media file for ${mf.index} / ${mf.fileName}")

                        if (it.isActive) {
                            it.resume(cachedFile)
                        }
                        return@suspendCancellableCoroutine

                    } else {
                        // The snackbar is shown only for a real download, not for a cache hit, and
                        // never when silentFetch is set.
                        if (downloadSnackbar?.isShown == false && !silentFetch) downloadSnackbar.show()

                        // The SDK gets the cache root and the cache name without its extension.
                        // onSuccess resumes with cachedFile rather than the path the SDK reports,
                        // so the two paths must match.
                        mf.fetchFileData(getCacheRoot(activity), cachedFile.nameWithoutExtension, object: DownloadListener<String> {
                            override fun onStart() {}
                            override fun onRateUpdate(total: Long, sent: Long, rate: Long) {
                                activity.runOnUiThread {
                                    // Text looks like "2/3 - 1.2 MB/s" in a batch, and just the
                                    // rate for a single file.
                                    downloadSnackbar?.setText(
                                        (if (itemsCount > 1) "$index/$itemsCount - " else "") + Formatter.formatShortFileSize(activity, rate) + "/s"
                                    )
                                }
                            }

                            override fun onProgress(total: Long, current: Long) {
                                activity.runOnUiThread {
                                    // Progress covers the whole batch. Example: files of 10, 20
                                    // and 30 MB give a total of 60; at 5 MB into the second file,
                                    // (10 + 5) / 60 rounds to 25 percent.
                                    progressBar?.setProgress(
                                        Math.rint((100 * (filesSizeSoFar + current).toDouble() / filesTotalSize)).toInt()
                                    )
                                }
                            }
                            override fun onRealtimeDataUpdate(bytes: ByteArray?, i: Long, finished: Boolean) {
                            }
                            override fun onSuccess(filePath: String?) {
                                if (it.isActive) {
                                    it.resume(cachedFile)
                                }
                            }
                            override fun onFailure(error: DJIError?) {
                                if (it.isActive) {
                                    it.resume(null)
                                }
                            }
                        })
                    }
                } else {
                    if (it.isActive) {
                        it.resume(null)
                    }
                }
            } else {
                Log.d(TAG, "media file not found, resuming")

                if (it.isActive) {
                    it.resume(null)
                }
            }
    }

    fun getCachedMediaFile(ctx: Context, lmf: MediaFile2?): File? {
        if (lmf == null) return null
        val cacheRoot= getCacheRoot(ctx)

        // Never returns null for a non-null lmf; whether the file exists is left to the caller.
        return File(cacheRoot, buildCacheFileName(lmf))
    }

    fun buildCacheFileName(lmf: MediaFile2, isPreview: Boolean = false): String {
        // Example: id 42, file name "DJI 0001.MP4" and size 1000 give
        // "42_DJI_0001_1000_<timeCreated>.MP4". A preview name ends in .jpg instead, so any change
        // to a field also changes the key.
        val fileInfo= File(lmf.fileName)

        // id, name, size and creation time, with the original extension or jpg for previews
        return lmf.id.toString()+"_"+fileInfo.nameWithoutExtension.replace(" ", "_")+"_"+lmf.fileSize+"_"+lmf.timeCreated+"."+(if (isPreview) "jpg" else fileInfo.extension)
    }

    /**
     * Matching ignores case. Every unlisted extension, jpeg and png included, maps to image/jpeg.
     */
    fun getMimeType(file: File): String {
        return when (file.extension.lowercase(Locale.ROOT)) {
            "mp4" -> "video/mp4"
            "mov" -> "video/quicktime"
            "dng" -> "image/x-adobe-dng"
            else -> "image/jpeg"
        }
    }

    /**
     * Previews and thumbnails use the same .jpg name and are told apart only by their folder.
     */
    fun getPreviewFile(ctx: Context, lmf: MediaFile2): File {
        return File(getPreviewCacheDir(ctx), buildCacheFileName(lmf, true))
    }

    fun getThumbFile(ctx: Context, lmf: MediaFile2): File {
        return File(getThumbCacheDir(ctx), buildCacheFileName(lmf, true))
    }

    /**
     * Writes JPEG at quality 85 and replaces any earlier preview. Returns null for a null bitmap
     * or on a write error.
     */
    fun saveToPreviewCache(ctx: Context, lmf: MediaFile2, bitmap: Bitmap?): File? {
        if (bitmap == null) return null

        val cacheFile= getPreviewFile(ctx, lmf)

        try {
            cacheFile.outputStream().use {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 85, it)
            }
            return cacheFile
        }  catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    fun saveToThumbCache(ctx: Context, lmf: MediaFile2, bmp: Bitmap) {
        try {
            val thumbFile= getThumbFile(ctx, lmf)

            thumbFile.outputStream().use {
                bmp.compress(Bitmap.CompressFormat.JPEG, 85, it)
            }
        }  catch (e: IOException) {
            e.printStackTrace()
        }
    }

    fun loadThumbnail(ctx: Context, lmf: MediaFile2): Bitmap? {
        val thumbFile= getThumbFile(ctx, lmf)
        if (thumbFile.exists()) {
            BitmapFactory.Options().apply {
                // RGB_565 takes 2 bytes per pixel instead of 4, which halves thumbnail memory but
                // drops alpha.
                inPreferredConfig= Bitmap.Config.RGB_565
            }.also { bfo->
                return BitmapFactory.decodeFile(thumbFile.absolutePath, bfo)
            }
        }
        return null
    }

    /**
     * Example: a 4000x3000 image at sample size 2 becomes 2000x1500. Against 1920x1440, each axis
     * is about 0.042 off, for an error of about 0.059.
     */
    fun computeScaleError(origWidth: Int, origHeight: Int, reqWidth: Int, reqHeight: Int, sampleSize: Int): Float {
        // distance between the scaled size and the requested size, relative to the requested size
        val wDiff = (origWidth / sampleSize.toFloat() - reqWidth) / reqWidth.toFloat()
        val hDiff = (origHeight / sampleSize.toFloat() - reqHeight) / reqHeight.toFloat()
        return sqrt(wDiff * wDiff + hDiff * hDiff)
    }

    fun calculateSampleSize(options: BitmapFactory.Options): Int {
        // Both pairs here are (height, width): first is height and second is width, for bmpSize
        // and reqSize alike.
        val bmpSize = options.run { Pair(outHeight, outWidth) }
        val screenWidth= Resources.getSystem().displayMetrics.widthPixels
        val screenHeight= Resources.getSystem().displayMetrics.heightPixels
        // Uses the system display metrics of the current orientation, so a rotated screen gives a
        // different target.
        val screenRatio= screenWidth * 1f / screenHeight
        val bmpRatio = bmpSize.second * 1f / bmpSize.first

        // fit the bitmap into the screen, keeping its aspect ratio
        val reqSize = (bmpRatio < screenRatio).let {
            if (it) {
                Pair(screenHeight, (screenHeight * bmpRatio).toInt())
            } else {
                Pair((screenWidth * (1f / bmpRatio)).toInt(), screenWidth)
            }
        }
        Log.d(TAG, "origSize: ${bmpSize.second}x${bmpSize.first} (ratio=${bmpSize.second/bmpSize.first.toFloat()}) / " +
                "reqSize: ${reqSize.second}x${reqSize.first} (ratio=${reqSize.second/reqSize.first.toFloat()}) / " +
                "screenSize: ${screenWidth}x${screenHeight} (ratio=${screenRatio})")

        var inSampleSize = 1

        // Doubles the sample size while half the image, divided by it, still covers the target.
        // Example: halves of 1500x2000 against 1080x1440 pass at 1 and fail at 2, so the loop ends
        // at 2.
        if (bmpSize.first > reqSize.first || bmpSize.second > reqSize.second) {
            var halfHeight: Int = bmpSize.first / 2
            val halfWidth: Int = bmpSize.second / 2

            // powerOfTwo
            while ((halfHeight / inSampleSize) >= reqSize.first && (halfWidth/inSampleSize) >= reqSize.second) {
                inSampleSize *= 2
            }
        }
        // check whether the next power of two matches the requested size better
        val error = computeScaleError(bmpSize.second, bmpSize.first, reqSize.second, reqSize.first, inSampleSize)
        val errorAlt = computeScaleError(bmpSize.second, bmpSize.first, reqSize.second, reqSize.first, inSampleSize * 2)

        // The next power of two is used only if it is closer and within 25 percent. Example: 2
        // gives 2000x1500, an error of about 0.55; 4 gives 1000x750, about 0.41, which is not
        // below 0.25, so 2 stays.
        if (errorAlt < error && errorAlt < 0.25f) {
            Log.d(TAG, "adjusting inSampleSize from $inSampleSize to ${inSampleSize * 2} to better match reqSize (err: $errorAlt < $error and <0.25)")
            inSampleSize *= 2
        }
        val expectedBitmapSize = Pair(bmpSize.first / inSampleSize, bmpSize.second / inSampleSize)
        Log.d(TAG, "inSampleSize=$inSampleSize expectedBitmapSize=${expectedBitmapSize.second}x${expectedBitmapSize.first} = ${bmpSize.first * expectedBitmapSize.second / inSampleSize * 4} Bytes")

        return inSampleSize
    }

    /**
     * Uses the media scanner broadcast to make the copied file visible to gallery apps; only the
     * pre-Android 10 path calls it.
     */
    private fun scanMediaFile(ctx: Context, outputFile: File?) {
        val scanFile = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        scanFile.data = Uri.fromFile(outputFile)
        ctx.sendBroadcast(scanFile)
    }

    /**
     * Resumes exactly once on every path, with true only when the whole file was copied.
     */
    private suspend fun writeFileToGallery(activity: Activity, sourceFile: File, fileName: String): Boolean = suspendCoroutine {
        var result = true

        // From Android 10 the file is added through MediaStore under DCIM/Litchi instead of being
        // written to a path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10
            val mimeType= getMimeType(sourceFile)

            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Litchi")
            }

            // The collection is picked by MIME prefix, so DNG (image/x-adobe-dng) goes to Images
            // and anything else not starting with "image" goes to Video. A null insert or null
            // stream gives false.
            activity.contentResolver.insert(if (mimeType.startsWith("image")) {
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI
            } else MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)?.also { uri ->
                activity.contentResolver.openOutputStream(uri)?.use { out ->
                    try {
                        sourceFile.inputStream().use { input -> input.copyTo(out) }
                        Log.d(TAG, "download API = 29+ done!")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        result= false
                    }
                } ?: run {
                    result= false
                }
                it.resume(result)
            } ?: it.resume(false)
        } else {
            try {
                val destFile = File(getLitchiDcimDir(), fileName)
                // overwrite=false makes the copy throw when the name already exists, so an
                // existing gallery file is reported as a failure and is not replaced.
                sourceFile.copyTo(destFile, overwrite = false)

                // notifies gallery/mediaApps, the file has changed
                scanMediaFile(activity, destFile)

                Log.d(TAG, "download API < 29 done!")
            } catch (e: Exception) {
                Log.d(TAG, "Error writing img data", e)
                result= false
            }

            it.resume(result)
        }
    }

    /**
     * files and fileNames are paired by position, so fileNames must have at least as many entries
     * as files.
     */
    fun copyFilesToGallery(ctx: Activity, files: List<File>, fileNames: List<String>, filesTotalSize: Long) {
        scope.launch {
            var downloadSnackbar: Snackbar? = null
            var result= true

            // only large exports show a progress snackbar
            if (filesTotalSize > 50_000_000) {
                withContext(Dispatchers.Main) {
                    downloadSnackbar = Utils.showProgressSnackbar(ctx, ctx.getString(R.string.media_gallery_exporting), Snackbar.LENGTH_INDEFINITE, true, null)
                    downloadSnackbar?.show()
                }
            }
            // (serial) copy each file, if any error/exception stop copying
            for (i in files.indices) {
                // Each file waits for the previous one. The first failure stops the loop, leaves
                // earlier copies in the gallery and suppresses the success message. No failure
                // message is shown.
                if (!writeFileToGallery(ctx, files[i], fileNames[i])) {
                    result= false
                    break
                }
            }

            withContext(Dispatchers.Main) {
                downloadSnackbar?.dismiss()
                if (result) {
                    Utils.makeSnackbar(ctx, ctx.getString(R.string.media_saved_to_device_success), Snackbar.LENGTH_SHORT)?.show()
                }
            }
        }
    }

    /**
     * Same flow as copyFilesToGallery for a single file, with the size threshold applied to that
     * file alone.
     */
    fun copyOneFileToGallery(ctx: Activity, file: File, fileName: String, fileSize: Long) {
        scope.launch {
            var downloadSnackbar: Snackbar? = null

            // only large exports show a progress snackbar
            if (fileSize > 50_000_000) {
                withContext(Dispatchers.Main) {
                    downloadSnackbar = Utils.showProgressSnackbar(ctx, ctx.getString(R.string.media_gallery_exporting), Snackbar.LENGTH_INDEFINITE, true, null)
                    downloadSnackbar?.show()
                }
            }
            writeFileToGallery(ctx, file, fileName).also { success->
                withContext(Dispatchers.Main) {
                    downloadSnackbar?.dismiss()
                    if (success) {
                        Utils.makeSnackbar(ctx, ctx.getString(R.string.media_saved_to_device_success), Snackbar.LENGTH_SHORT)?.show()
                    }
                }
            }
        }
    }

    fun decodeFullBitmap(file: File?): Bitmap? {
        if (file == null) {
            return null
        }
        return BitmapFactory.decodeFile(file.absolutePath)
    }

    /**
     * Decodes twice: once for the bounds only, then at the sample size that fits the screen, so
     * the full image is never loaded into memory.
     */
    fun decodeScaledBitmap(file: File?): Bitmap? {
        if (file == null) {
            return null
        }
        val options= BitmapFactory.Options().apply {
            inJustDecodeBounds= true
        }
        // only reads the bounds into options
        BitmapFactory.decodeFile(file.absolutePath, options)
        options.inSampleSize = calculateSampleSize(options)
        options.inJustDecodeBounds = false

        return BitmapFactory.decodeFile(file.absolutePath, options)
    }

    /**
     * Setting clipData as well as EXTRA_STREAM makes the read grant flag cover the receiving app.
     */
    fun shareOne(ctx: Context, file: File) {
        val shareIntent= Intent().apply {
            action= Intent.ACTION_SEND
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            type= getMimeType(file)
        }
        FileProvider.getUriForFile(ctx, "com.mibelio.fileprovider", file).also {
            shareIntent.clipData= ClipData.newRawUri("", it)
            shareIntent.putExtra(Intent.EXTRA_STREAM, it)
        }
        ctx.startActivity(Intent.createChooser(shareIntent, null))
    }

    fun shareFiles(ctx: Context, files: List<File>) {
        val shareIntent= Intent().apply {
            action= Intent.ACTION_SEND_MULTIPLE
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            type= "*/*"
        }

        val uriList= ArrayList<Uri>()

        for (file in files) {
            uriList.add(FileProvider.getUriForFile(ctx, "com.mibelio.fileprovider", file))
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList)
        ctx.startActivity(Intent.createChooser(shareIntent, null))
    }

    /**
     * Calls back with null for an empty list and with the cached files otherwise. The callback
     * runs on an IO thread, not the UI thread.
     */
    fun downloadMediaFilesToCache(
        activity: Activity,
        lmfList: List<MediaFile2>,
        callback: (List<File>?) -> Unit
    ) {
        if (lmfList.isEmpty()) {
            callback.invoke(null)
            return
        }

        // These boxes are shared by the snackbar's cancel action and the download coroutine, so a
        // cancel stops the file that is downloading at that moment.
        val userCancel= Ref.BooleanRef()
        var currentMediaFileId= Ref.IntRef()

        val result = ArrayList<File>()

        val downloadSnackbar= Utils.showProgressSnackbar(activity, "", Snackbar.LENGTH_INDEFINITE, false) {
            // Stopping the transfer makes the pending fetch finish with null, which ends the loop
            // below.
            userCancel.element= true
            val mediaFile= findMediaFile(currentMediaFileId.element)

            mediaFile?.stopFetchingFileData {
                Log.d(TAG, "stopFetchingFileData "+it?.description)
            }
        }

        scope.launch {
            // The sum of every file's size is the 100 percent mark for the shared progress bar.
            var filesTotalSize = 0L

            lmfList.forEach { lmf ->
                filesTotalSize += lmf.fileSize
            }
            val batchSize = lmfList.size
            var filesSizeSoFar= 0L
            var batchIndex= 1


            for (lmf in lmfList) {
                // Written before each fetch so that a cancel looks up the right drone file.
                currentMediaFileId.element= lmf.id.toInt() // reference for cancellationCallback functor
                val cachedFile= fetchMediaFile(activity, lmf, downloadSnackbar, batchIndex++, batchSize, filesSizeSoFar, filesTotalSize, false)
                // A failure that the user did not cause ends the batch but still returns the files
                // fetched so far.
                if (cachedFile == null) {
                    // a download cancelled by the user returns no files
                    if (userCancel.element) {
                        result.clear()
                    }
                    break
                }
                result.add(cachedFile)
                // Added only after a file finishes, so progress for the next file starts from the
                // sizes already done.
                filesSizeSoFar += lmf.fileSize
            }

            activity.runOnUiThread {
                downloadSnackbar?.dismiss()
            }
            callback.invoke(result)
        }
    }

    fun downloadOneMediaFileToCache(
        activity: Activity,
        lmf: MediaFile2,
        silentFetch: Boolean,
        callback: (File?) -> Unit
    ) {
        // fetchMediaFile() reuses a valid cached file or downloads it from the drone
        val downloadSnackbar= Utils.showProgressSnackbar(activity, "", Snackbar.LENGTH_INDEFINITE, false) {
            val mediaFile= findMediaFile(lmf.id.toInt())
            mediaFile?.stopFetchingFileData {
                Log.d(TAG, "stopFetchingFileData ${it?.description}")
            }
        }
        scope.launch {
            Log.d(TAG, "download size=${lmf.fileSize}")
            // A batch of one, with this file's size as the whole progress range.
            val cachedFile= fetchMediaFile(activity, lmf, downloadSnackbar, 1, 1, 0L, lmf.fileSize, silentFetch)
            activity.runOnUiThread {
                downloadSnackbar?.dismiss()
            }
            callback.invoke(cachedFile)
        }
    }

    /**
     * Callback codes: 0 means deleted, 1 means an SDK error or no media manager, and 2 means none
     * of the files are in the current SDK list. Only files still found there are deleted on the
     * drone.
     */
    fun deleteMediaFiles(ctx: Activity, lmfList: List<MediaFile2>, callback: (Int, String?) -> Unit) {
        val selectedFiles= ArrayList<MediaFile>()

        for (lmf in lmfList) {
            findMediaFile(lmf.id.toInt())?.let { mediaFile -> selectedFiles.add(mediaFile) }
        }

        if (selectedFiles.isNotEmpty()) {
            val camera = Litchi.getCurrentCamera()
            val mgr = camera?.mediaManager

            if (mgr != null) {
                mgr.deleteFiles(selectedFiles, object :
                    CommonCallbacks.CompletionCallbackWithTwoParam<List<MediaFile?>?, DJICameraError> {
                    override fun onSuccess(
                        images: List<MediaFile?>?,
                        error: DJICameraError?
                    ) {
                        // The SDK can report an error through onSuccess, so a non-null error is
                        // treated as a failure here. The callback then runs on the SDK's callback
                        // thread.
                        if (error != null) {
                            Log.d(
                                TAG,
                                "FAILED deleting file(s), djiCamErr: ${error.description}"
                            )
                            callback.invoke(1, error.description)
                        } else {
                            Log.d(
                                TAG,
                                "SUCCESS deleting ${selectedFiles.size} file(s), camErr: null"
                            )
                            // remove the cached, preview and thumbnail files
                            lmfList.forEach { lmf->
                                getCachedMediaFile(ctx, lmf)?.takeIf{
                                    it.exists()
                                }?.also {
                                    it.delete()
                                }
                                getPreviewFile(ctx, lmf).takeIf{
                                    it.exists()
                                }?.also {
                                    it.delete()
                                }
                                getThumbFile(ctx, lmf).takeIf{
                                    it.exists()
                                }?.also {
                                    it.delete()
                                }
                            }
                            // The store update and the success callback run together on the UI
                            // thread, after the cache files have been removed.
                            ctx.runOnUiThread {
                                MediaFileStore.getOrCreate().update(lmfList)
                                callback.invoke(0, null)
                            }
                        }
                    }

                    override fun onFailure(error: DJIError?) {
                        Log.d(TAG, "FAILED deleting file(s), djiErr: ${error?.description}")
                        callback.invoke(1, error?.description)
                    }
                })
            } else {
                callback.invoke(1, null)
            }
        } else {
            callback.invoke(2, null)
        }
    }
}

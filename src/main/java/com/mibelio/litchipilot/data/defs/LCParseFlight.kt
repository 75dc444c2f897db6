/*
 * Keeps a Parse "Mission" record whose flight bytes live in a local cache file under
 * FileUtils.userFlightsDir and are mirrored to a cloud ParseFile. create fills a new record and
 * writes the initial bytes to the cache, reading a location from the header when it can.
 * fetchCloudFile copies cloud bytes into the cache, and uploadCloudFile sends the cache back up
 * under a name chosen from its leading tag. Setting owner or parent also updates access through
 * the base class. renameTempCacheFile moves a cache file named by local creation time to cacheFile
 * once the record has an objectId.
 */
package com.mibelio.litchipilot.data.defs

import android.location.Location
import android.util.Log
import com.mibelio.litchipilot.util.FileUtils
import com.mibelio.litchipilot.util.MathUtils
import com.parse.ParseClassName
import com.parse.ParseException
import com.parse.ParseFile
import com.parse.ParseGeoPoint
import com.parse.ParseUser
import com.parse.coroutines.suspendGet
import com.parse.coroutines.suspendRun
import com.parse.ktx.delegates.IntParseDelegate
import com.parse.ktx.delegates.ParseDelegate
import com.parse.ktx.delegates.StringParseDelegate
import java.io.File
import java.nio.Buffer
import java.nio.ByteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@ParseClassName("Mission")
class LCParseFlight : LCParseShareableObject() {
    companion object {
        private val TAG = LCParseFlight::class.simpleName

        /**
         * A null flightType is stored as WAYPOINT, and droneId is only written when given. The
         * cache file is written only when data is non-null, because saveToCacheFile throws on
         * null.
         */
        suspend fun create(name: String, folder: LCParseFolder?, flightType: LCFlightType?, droneId: Int?, data: ByteArray?): LCParseFlight {
            val flight = LCParseFlight()
            flight.name = name
            flight.owner = ParseUser.getCurrentUser()
            flight.parent = folder
            flight.flightType = (flightType ?: LCFlightType.WAYPOINT).getRawValue()
            droneId?.let { flight.droneId = it }
            flight.sc = 998
            flight.updateLocalTimes()
            data?.let { flight.saveToCacheFile(it, updateFlightLocation = true) }
            return flight
        }

        /**
         * With a null name, the copy's name is the original's plus " Copy", so "Survey" becomes
         * "Survey Copy". Its bytes come from the original's cache file, and the cloud file field
         * is not copied. The location is read again from those bytes inside create.
         */
        suspend fun duplicate(flight: LCParseFlight, name: String?, folder: LCParseFolder?): LCParseFlight {
            val mName = name ?: (flight.name + " Copy")
            val mType = flight.type
            val mDroneId = flight.droneId
            val mData = flight.readCacheFile()
            return create(mName, folder, mType, mDroneId, mData).let {
                it.isClone = flight.isClone
                it.cameraId = flight.cameraId
                it.lensIndex = flight.lensIndex
                it.flightEngine = flight.flightEngine
                it
            }
        }
    }

    private var flightType: Int? by ParseDelegate(null)

    var name: String by StringParseDelegate(null) { it }
    var file: ParseFile? by ParseDelegate(null)

    var version: Int by IntParseDelegate(null)
    var location: ParseGeoPoint? by ParseDelegate(null)
    private var videourl: String? by StringParseDelegate(null) { it }
    var isClone: Boolean? by ParseDelegate(null)

    var sc: Int? by ParseDelegate(null)

    var droneId: Int by IntParseDelegate(null)
    var cameraId: Int  by IntParseDelegate(null)
    var lensIndex: Int by IntParseDelegate(null)
    var flightEngine: Int? by ParseDelegate(null)

    // unknown or missing values fall back to WAYPOINT
    var type: LCFlightType?
        get() = flightType?.let { LCFlightType.findByRawValue(it) ?: LCFlightType.WAYPOINT } ?: LCFlightType.WAYPOINT
        set(value) {
            // Assigning null clears the stored raw value, and the getter then reads back WAYPOINT.
            flightType = value?.getRawValue()
        }

    override var owner: ParseUser
        get() = get("user") as ParseUser
        set(value) {
            // The user is stored under the "user" key before grantOwnerAccess runs, and this
            // happens on every assignment.
            put("user", value)
            grantOwnerAccess()
        }

    override var parent: LCParseFolder?
        get() = get("folder") as LCParseFolder?
        set(value) {
            if (value == null) {
                remove("folder")
            } else {
                put("folder", value)
            }
            // Runs on both paths, including when the folder key is removed.
            mergeParentAcl()
        }

    /**
     * The buffer reads big-endian, so the first four bytes must equal the tag below. Short or
     * untagged data leaves location unchanged, and any exception is logged rather than thrown.
     */
    private suspend fun parseLocationFromBytes(bytes: ByteArray) {
        try {
            if (bytes.size < 4) {
                return
            }
            ByteBuffer.wrap(bytes).run {
                val tag = int
                // "lchm"
                if (tag != 0x6C63686D) {
                    return
                }
                // Two 8-byte doubles starting at offset 64 end at byte 80, so smaller data is
                // skipped.
                if (bytes.size >= 80) {
                    // latitude and longitude are stored as doubles at offset 64
                    (this as Buffer).position(64)
                    // The Location object is only a holder for the validity check. An invalid pair
                    // leaves the stored location as it was.
                    Location(null as String?).run {
                        latitude = double
                        longitude = double
                        if (MathUtils.isValidLocation(this)) {
                            this@LCParseFlight.location = ParseGeoPoint(latitude, longitude)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "setFlightLocation failed", e)
        }
    }

    val cacheFile: File get() = File(FileUtils.userFlightsDir, getLocalID(false))

    /**
     * Deletes any existing cache file so the write that follows starts from an empty file.
     */
    suspend fun prepareCacheFile() {
        FileUtils.deleteFile(cacheFile)
    }

    @Throws(ParseException::class)
    suspend fun fetchCloudFile() {
        // A record with no cloud file returns without touching the cache.
        val file = this.file ?: return
        try {
            val data = file.dataInBackground.suspendGet()
            // The location is not read again here, because updateFlightLocation defaults to false.
            saveToCacheFile(data)
        } catch (e: ParseException) {
            Log.d(TAG, "fetchCloudFile failed for flight '$name'")
            e.printStackTrace()
            // The error is logged and then rethrown to the caller.
            throw e
        }
    }

    suspend fun readCacheFile(): ByteArray {
        return FileUtils.getFileData(cacheFile)
    }

    suspend fun saveToCacheFile(data: ByteArray? = null, updateFlightLocation: Boolean = false) {
        // The default null argument always reaches this throw, so callers must pass bytes.
        data ?: throw RuntimeException("saveToCacheFile with null data only supported in Litchi Pilot")

        prepareCacheFile()

        // The file write and the location parse both run on the IO dispatcher and use the same
        // bytes.
        withContext(Dispatchers.IO) {
            cacheFile.writeBytes(data)
            if (updateFlightLocation) {
                parseLocationFromBytes(data)
            }
        }
    }

    suspend fun uploadCloudFile() {
        val data = readCacheFile()
        // An empty cache uploads nothing and leaves the file field unchanged.
        if (data.size == 0) {
            return
        }

        // The first four bytes pick the extension. For example, data starting with the lch2 tag
        // uploads as "flight.lch2", and any unmatched tag falls back to "lchm".
        val tag = ByteBuffer.wrap(data).int
        val type = when (tag) {
            0x6C636832 -> "lch2" // "lch2"
            0x6C63687A -> "lchz" // "lchz"
            else -> "lchm"
        }
        val fileName = "flight.$type"

        val file = ParseFile(fileName, data)
        file.saveInBackground().suspendRun()

        // The field is set only after the upload has finished.
        this.file = file
    }

    /**
     * Marks a flight just loaded from the cloud as in step with it: its local update time becomes
     * the cloud's, so isSynced() holds until it is changed here.
     */
    fun markAsSynced() {
        // A record with no updatedAt gets a local update time of 0.
        setLocalUpdateTime(updatedAt?.time ?: 0L)
    }

    fun renameFlight(newName: String) {
        name = newName
    }

    fun renameTempCacheFile(localCreatedTime: Long) {
        // Both a creation time and an objectId are needed before the move happens; otherwise it is
        // logged and skipped.
        if (localCreatedTime == 0L || objectId == null) {
            Log.d(TAG, "renameTempCacheFile failed, localCreatedTime=$localCreatedTime, objectId=$objectId")
            return
        }

        val oldFile = File(FileUtils.userFlightsDir, localCreatedTime.toString())
        // Nothing is moved when no file exists under the creation-time name.
        if (oldFile.exists()) {
            oldFile.renameTo(cacheFile)
        }
    }

}

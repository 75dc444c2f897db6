/*
 * A base for Parse objects that a user owns, can share with other users, and keeps inside a chain
 * of folders. getInheritedAcl combines the ACLs and shares of all ancestors; mergeParentAcl adds
 * them to the object, and refreshAcl strips them out again. A local ID, taken from the objectId or
 * else from the local creation time, names objects before they are saved, and path matching and
 * path building use it. The local creation and update times can be removed along the parent chain
 * with invalidateLocalTimes and put back with applyLocalTimes.
 */
package com.mibelio.litchipilot.data.defs

import com.mibelio.litchipilot.util.ParseUtils
import com.parse.ParseACL
import com.parse.ParseObject
import com.parse.ParseUser
import com.parse.ktx.delegates.LongParseDelegate
import com.parse.ktx.delegates.SafeParseDelegate
import java.util.ArrayList
import java.util.Date

abstract class LCParseShareableObject : ParseObject() {

    /**
     * This is a cached value that only updateLocalId sets.
     */
    private lateinit var localID: String
    // The fields' own setters get other JVM names than the public setX functions below.
    @set:JvmName("putLocalCreatedTime") private var localCreatedTime by LongParseDelegate(null)
    @set:JvmName("putLocalUpdateTime") private var localUpdateTime by LongParseDelegate(null)
    @set:JvmName("putSharedWith") private var sharedWith by SafeParseDelegate<List<ParseUser>>(null)

    private fun updateLocalId() {
        // An unsaved object has a null objectId, so a creation time of 1234 gives the ID "1234".
        localID = objectId ?: localCreatedTime.toString()
    }

    abstract val owner: ParseUser?

    abstract val parent: LCParseFolder?

    fun hasSharedWith() = !sharedWith.isNullOrEmpty()

    fun isOwnedByCurrentUser(): Boolean {

        val currentUser = ParseUser.getCurrentUser()
        val owner = owner

        // With no user logged in, or with no owner, only an object that was never saved counts as
        // owned.
        if (currentUser == null || owner == null) {
            return objectId == null
        }

        return currentUser.objectId == owner.objectId
    }

    fun isSharedByCurrentUser() = hasSharedWith() && isOwnedByCurrentUser()

    // Synced when saved on the server and the last local update is at most 15 s newer
    fun isSynced(): Boolean {
        this.updatedAt?.let {
            // For example, with a local update at 100000 ms, a server time of 90000 is synced,
            // because 90000 is not below 85000; a server time of 80000 is not synced.
            return !(objectId == null || updatedAt.time < localUpdateTime - 15000)
        }

        return false
    }

    fun matchesPath(path: String?, checkParents: Boolean): Boolean {

        // A parent whose data has not been fetched counts as no parent, so the comparison is made
        // against null.
        val localParentId = if (hasParent)
            parent?.getLocalID()
        else
            null

        if (localParentId == path) {
            return true
        } else if (checkParents && hasParent) {
            // With checkParents the test climbs the chain, so any ancestor whose local ID equals
            // path also matches.
            return parent?.matchesPath(path, true) == true
        }

        return false
    }

    fun updateLocalTimes() {
        setLocalCreatedTime(System.currentTimeMillis())
        updateLocalId()
    }

    // Removes the ACL entries and shares inherited from the parent folders, keeping the owner's access
    fun refreshAcl() {

        val owner = owner
        val acl = acl
        val sharedWith = sharedWith

        val inherited = getInheritedAcl()
        val parentAcl = inherited.first
        val parentSharedWith = inherited.second

        val newAcl = when (acl) {
            null -> ParseACL()
            else -> ParseACL(acl)
        }

        if (parentAcl != null) {

            for (key in ParseUtils.getAclKeys(parentAcl)) {

                // Every key in the combined parent ACL except the owner's loses read and write
                // access, even if it was granted on this object directly; when there is no owner,
                // nothing is revoked.
                if (owner != null && key != owner.objectId) {
                    newAcl.setReadAccess(key, false)
                    newAcl.setWriteAccess(key, false)
                }

            }

        }

        this.acl = newAcl

        // With no inherited shares the ACL is still reset, but sharedWith is left alone.
        if (parentSharedWith.isNullOrEmpty()) {
            return
        }

        // This keeps only the users whose objectId is missing from the inherited shares; an empty
        // result is stored as null.
        val newSharedWith = sharedWith?.filter {
            parentSharedWith.find { item ->
                item.objectId == it.objectId
            } == null
        }

        this.sharedWith = if (newSharedWith.isNullOrEmpty()) null else newSharedWith
    }

    /**
     * The list must follow the order from invalidateLocalTimes: this object first, then each
     * parent in turn; an empty list throws an IndexOutOfBoundsException.
     */
    fun applyLocalTimes(localTimes: List<Pair<Long, Long>>) {

        localCreatedTime = localTimes[0].first
        localUpdateTime = localTimes[0].second

        if (localTimes.size > 1) {
            // If the parent chain is shorter than the list, the extra entries are ignored.
            parent?.applyLocalTimes(localTimes.subList(1, localTimes.size))
        }

    }

    fun setLocalCreatedTime(value: Long) {
        localCreatedTime = value
    }

    fun setLocalUpdateTime(value: Long) {
        localUpdateTime = value
    }

    fun setSharedWith(value: List<ParseUser>?) {
        sharedWith = value
    }

    fun grantOwnerAccess() {

        // With no owner the ACL is not touched.
        val owner = owner ?: return
        val acl = acl

        val newAcl = when (acl) {
            null -> ParseACL()
            else -> ParseACL(acl)
        }

        newAcl.setReadAccess(owner, true)
        newAcl.setWriteAccess(owner, true)
        this.acl = newAcl
    }

    fun mergeParentAcl() {

        val inherited = getInheritedAcl()
        val parentAcl = inherited.first
        val parentSharedWith = inherited.second

        if (parentAcl != null) {
            // Users in the two share lists are matched by objectId, and an empty result is stored
            // as null.
            this.acl = ParseUtils.mergeAcls(acl, parentAcl)
            val newSharedWith = ParseUtils.mergeLists(sharedWith, parentSharedWith, ::isSameUserAccount)
            this.sharedWith = if (newSharedWith.isEmpty()) null else newSharedWith
        }

    }

    // ACL and shares combined over all parent folders
    fun getInheritedAcl(): Pair<ParseACL?, List<ParseUser>?> {

        var parent = this.parent
        // This starts at the direct parent and folds in the ACL and shares of each ancestor, up to
        // the root.
        var acl: ParseACL? = parent?.acl
        var sharedWith: List<ParseUser>? = parent?.getSharedWith2()

        while (parent?.parent != null) {
            parent = parent.parent
            acl = ParseUtils.mergeAcls(acl, parent?.acl)
            sharedWith = ParseUtils.mergeLists(sharedWith, parent?.getSharedWith2(), ::isSameUser)
        }

        return Pair(acl, sharedWith)
    }

    val lastModified: Date
        get() {

            // The result is the later of the server updatedAt and the local update time, and a
            // local time of 0 counts as unset; for example, 5000 and 7000 give 7000, and with
            // neither the result is Date(0).
            val lastDate = listOfNotNull(
                updatedAt, localUpdateTime.let {
                    when (it) {
                        0L -> null
                        else -> Date(it)
                    }
                }
            ).maxByOrNull {
                it.time
            }

            return lastDate ?: Date(0)
        }

    fun getLocalCreatedTime2(): Long {
        return localCreatedTime
    }

    fun getLocalID(checkForChanges: Boolean = true): String {

        // With checkForChanges set to true, the cached ID is kept once it exists, even after an
        // objectId arrives; passing false recomputes it.
        if (!::localID.isInitialized || !checkForChanges) {
            updateLocalId()
        }

        return localID
    }

    fun getLocalUpdateTime2(): Long {
        return localUpdateTime
    }

    fun buildPath(endLocalId: String?): String {

        val items = ArrayList<String>()
        var currentFolder = parent

        // The walk stops at the folder whose ID is endLocalId, which is itself left out, at the
        // root, or at an unfetched folder; for an item in B under Root > A, with a null
        // endLocalId, it gives "Root > A > B".
        while (currentFolder != null && currentFolder.getLocalID() != endLocalId && currentFolder.isDataAvailable) {
            items.add(currentFolder.name)
            currentFolder = currentFolder.parent
        }

        return items.reversed().joinToString(" > ")
    }

    fun getSharedWith2(): List<ParseUser>? {
        return sharedWith
    }

    val hasParent get() = parent?.isDataAvailable == true

    // Removes the local times from the object and returns them, optionally followed by those of the parents
    fun invalidateLocalTimes(includeParents: Boolean = false): List<Pair<Long, Long>> {

        val localTimes = arrayListOf<Pair<Long, Long>>()
        val createdTime = localCreatedTime
        // Each value is read before its key is removed, so the returned pair holds the old times.
        remove("localCreatedTime")
        val updateTime = localUpdateTime
        remove("localUpdateTime")
        localTimes.add(Pair(createdTime, updateTime))

        if (includeParents) {
            // The recursion adds this object's pair first and then each ancestor's pair, which is
            // the order applyLocalTimes expects.
            val parentTimes = parent?.invalidateLocalTimes(true) ?: emptyList()
            localTimes.addAll(parentTimes)
        }

        return localTimes
    }

    companion object {

        private val TAG = LCParseShareableObject::class.simpleName

        private fun isSameUser(item1: ParseUser, item2: ParseUser): Boolean {
            return item1.objectId == item2.objectId
        }

        private fun isSameUserAccount(item1: ParseUser, item2: ParseUser): Boolean {
            return item1.objectId == item2.objectId
        }

    }

}

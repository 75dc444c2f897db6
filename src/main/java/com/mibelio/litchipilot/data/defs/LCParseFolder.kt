/*
 * A Parse-backed mission folder that can sit inside another folder. Creating a folder, or changing
 * its owner or parent, keeps its ACL in step with the owner and with the ACLs of the folders above
 * it.
 */
package com.mibelio.litchipilot.data.defs

import com.parse.ParseClassName
import com.parse.ParseUser
import com.parse.ktx.delegates.SafeParseDelegate
import com.parse.ktx.delegates.stringAttribute

@ParseClassName("MissionFolder")
class LCParseFolder : LCParseShareableObject() {

    var name by stringAttribute<String>()

    // The fields' own setters get other JVM names than the public setX functions below.
    @set:JvmName("putPendingSave") private var pendingSave by SafeParseDelegate<Boolean>(null)
    @set:JvmName("putPendingDelete") private var pendingDelete by SafeParseDelegate<Boolean>(null)

    /**
     * Both values are read straight from the "owner" and "parent" keys and cast, so a missing key
     * gives null.
     */
    override val owner get() = get("owner") as ParseUser?
    override val parent get() = get("parent") as LCParseFolder?

    fun rename(newName: String) {
        name = newName
    }

    fun setOwner(value: ParseUser) {
        put("owner", value)
        // Access is granted after the key is set, because grantOwnerAccess reads the owner back
        // from that key.
        grantOwnerAccess()
    }

    fun setParent(value: LCParseFolder?) {
        if (value == null) {
            remove("parent")
        } else {
            put("parent", value)
        }

        // Removing the parent leaves the ACL and shares as they are, because mergeParentAcl
        // changes nothing when there is no parent ACL.
        mergeParentAcl()
    }

    fun setPendingDelete(pendingDelete: Boolean?) {
        this.pendingDelete = pendingDelete
    }

    fun setPendingSave(pendingSave: Boolean?) {
        this.pendingSave = pendingSave
    }

    companion object {

        /**
         * The order matters: the owner gets access first, then the parent's ACL is merged onto
         * that, and last the creation time is set, which also gives an unsaved folder its local
         * ID.
         */
        fun create(name: String, parent: LCParseFolder?) = LCParseFolder().apply {
            this.name = name
            setOwner(ParseUser.getCurrentUser())
            setParent(parent)
            updateLocalTimes()
        }

        private val TAG = LCParseFolder::class.simpleName

    }

}

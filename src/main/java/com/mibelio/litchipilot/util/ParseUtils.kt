package com.mibelio.litchipilot.util

import android.net.Uri
import com.parse.ParseACL
import java.lang.reflect.Field

object ParseUtils {
        private val TAG = ParseUtils::class.simpleName

        private val appUri: Uri = Uri.parse("android-app://com.mibelio.litchipilot.dji")

        val environmentName: String
            get() = if (isBetaBuild) "beta" else "production"

        private val localHost: String = "192.168.1.155"

        private val domain: String = "mainsite.example"

        private val hubHost: String = "hub.mainsite.example"

        // The setting litchi.parse.url points the app at another Parse server (a run or a test on
        // this machine points it at the one on loopback).
        val parseServerUri: Uri
            get() = Uri.parse(System.getProperty("litchi.parse.url", "https://parse.server.example/parse/"))

        /**
         * Always https on the fixed domain, whatever the argument.
         */
        fun getBaseUri(secure: Boolean = false): Uri {
            return Uri.Builder().scheme("https").encodedAuthority(domain).build()
        }

        fun buildUri(path: String, queryParams: Map<String, String>): Uri {
            val builder = getBaseUri().buildUpon().appendPath(path)
            for ((key, value) in queryParams) {
                builder.appendQueryParameter(key, value)
            }
            return builder.build()
        }

        val isBetaBuild: Boolean
            get() = "5.0.2-l".contains("beta", ignoreCase = true)


        // Helper function to read the private map off of a ParseACL via reflection.
        // This makes no guarantees about the behaviour of the ACL key contents.
        fun getAclKeys(acl: ParseACL): Set<String> {
            // Any reflection failure, such as a renamed field, gives an empty set instead of an
            // exception.
            return try {
                val mapField: Field = ParseACL::class.java.getDeclaredField("permissionsById")
                mapField.isAccessible = true
                val map = mapField.get(acl) as? Map<*, *>
                map?.keys?.map { it as String }?.toSet() ?: emptySet()
            } catch (t: Throwable) {
                emptySet()
            }
        }

        // merges two ACLs, granting access wherever either of them grants it
        fun mergeAcls(lhs: ParseACL?, rhs: ParseACL?): ParseACL {
            // An id present in only one ACL keeps its flags. An id present in both gets the OR of
            // each flag. If key reading fails, that side adds nothing.
            val acl: ParseACL = ParseACL()
            lhs?.let {
                for (id in getAclKeys(lhs)) {
                    acl.setReadAccess(id, lhs.getReadAccess(id))
                    acl.setWriteAccess(id, lhs.getWriteAccess(id))
                }
            }
            rhs?.let {
                for (id in getAclKeys(rhs)) {
                    acl.setReadAccess(
                        id,
                        rhs.getReadAccess(id) || acl.getReadAccess(id)
                    )
                    acl.setWriteAccess(
                        id,
                        rhs.getWriteAccess(id) || acl.getWriteAccess(id)
                    )
                }
            }
            return acl
        }

        // appends the items of list2 to a copy of list1, skipping those
        // for which compare matches an item already in the result
        fun <T> mergeLists(
            list1: List<T>?,
            list2: List<T>?,
            compare: (T, T) -> Boolean
        ): MutableList<T> {
            // list1 is copied and never changed. A null list counts as empty.
            val merged: MutableList<T> = list1?.toMutableList() ?: mutableListOf()
            if (list2 != null) {
                for (item2 in list2) {
                    var foundDupe: Boolean = false
                    for (item1 in merged) {
                        // The search also covers list2 items already added, so duplicates within
                        // list2 are dropped too. Every item is compared even after a match is
                        // found.
                        foundDupe = foundDupe || compare.invoke(item1, item2)
                    }
                    if (!foundDupe) {
                        merged.add(item2)
                    }
                }
            }
            return merged
        }
    }

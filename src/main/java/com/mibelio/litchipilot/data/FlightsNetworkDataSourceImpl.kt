/*
 * Backs FlightDataStore with Parse. Save and delete turn the object's background task into a
 * suspending call. The four fetch methods run a query for LCParseFolder or LCParseFlight, filtered
 * on the signed-in ParseUser. A fetch that fails with a ParseException is logged with a stack
 * trace and rethrown, so callers still receive the error.
 */
package com.mibelio.litchipilot.data

import android.util.Log
import com.mibelio.litchipilot.data.defs.LCParseFlight
import com.mibelio.litchipilot.data.defs.LCParseFolder
import com.parse.ParseException
import com.parse.ParseQuery
import com.parse.ParseUser
import com.parse.coroutines.suspendFind
import com.parse.coroutines.suspendRun

class FlightsNetworkDataSourceImpl : FlightDataStore {

    companion object {
        private val tag = FlightsNetworkDataSourceImpl::class.java.simpleName
    }

    override suspend fun saveFlight(flight: LCParseFlight) {
        // Suspends until the Parse background save task completes.
        flight.saveInBackground().suspendRun()
    }

    override suspend fun deleteFlight(flight: LCParseFlight) {
        flight.deleteInBackground().suspendRun()
    }

    override suspend fun fetchFolders(): List<LCParseFolder> {
        val query = ParseQuery.getQuery(LCParseFolder::class.java)
        // Results are capped at 10,000 rows, and any rows beyond that are not returned.
        query.setLimit(10_000)
        // Folders are matched on owner, whereas fetchFlights matches flights on user.
        query.whereEqualTo("owner", ParseUser.getCurrentUser())
        try {
            return query.suspendFind()
        } catch (e: ParseException) {
            Log.d(tag, "fetchFolders failed")
            e.printStackTrace()
            // The exception is rethrown after logging, so an empty list never stands in for a
            // failure.
            throw e
        }
    }

    override suspend fun fetchSharedFolders(): List<LCParseFolder> {
        val query = ParseQuery.getQuery(LCParseFolder::class.java)
        query.setLimit(10_000)
        // Shared folders are selected on sharedWith instead of owner, so this list and
        // fetchFolders come from different fields.
        query.whereEqualTo("sharedWith", ParseUser.getCurrentUser())
        try {
            return query.suspendFind()
        } catch (e: ParseException) {
            Log.d(tag, "fetchSharedFolders failed")
            e.printStackTrace()
            throw e
        }
    }


    override suspend fun saveFolder(folder: LCParseFolder) {
        folder.saveInBackground().suspendRun()
    }

    override suspend fun fetchSharedFlights(): List<LCParseFlight> {
        val query = ParseQuery.getQuery(LCParseFlight::class.java)
        query.setLimit(10_000)
        // Like fetchSharedFolders, this filters on sharedWith, here applied to flights.
        query.whereEqualTo("sharedWith", ParseUser.getCurrentUser())
        try {
            return query.suspendFind()
        } catch (e: ParseException) {
            Log.d(tag, "fetchSharedFlights failed")
            e.printStackTrace()
            throw e
        }
    }

    override suspend fun fetchFlights(): List<LCParseFlight> {
        val query = ParseQuery.getQuery(LCParseFlight::class.java)
        query.setLimit(10_000)
        // Own flights use the user key, unlike folders, which use owner.
        query.whereEqualTo("user", ParseUser.getCurrentUser())
        try {
            return query.suspendFind()
        } catch (e: ParseException) {
            Log.d(tag, "fetchFlights failed")
            e.printStackTrace()
            throw e
        }
    }
}

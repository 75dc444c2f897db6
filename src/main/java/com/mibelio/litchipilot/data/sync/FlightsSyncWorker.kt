/*
 * Runs a background WorkManager job that asks FlightsRepository to sync, either for one flight or,
 * when no id is passed, with a null id. The companion builds the one-time request, and doWork
 * reads the id back under the same "FLIGHT_ID" key. The repository's sync result decides whether
 * WorkManager retries the job or marks it done.
 */
package com.mibelio.litchipilot.data.sync

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkerParameters
import com.mibelio.litchipilot.data.FlightsRepository
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

@HiltWorker
class FlightsSyncWorker @AssistedInject constructor(
    @Assisted private val appContext: Context,
    @Assisted private val workerParams: WorkerParameters,
    private val flightsRepository: FlightsRepository,
    private val ioDispatcher: CoroutineDispatcher,
) : CoroutineWorker(appContext, workerParams) {
    companion object {
        private val TAG = FlightsSyncWorker::class.simpleName

        /**
         * A null flightId gives Data.EMPTY, so getString in doWork returns null.
         */
        fun buildRequest(flightId: String?): OneTimeWorkRequest = OneTimeWorkRequestBuilder<FlightsSyncWorker>()
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .setConstraints(createConstraints())
            .setInputData(
                flightId?.let { Data.Builder().putString("FLIGHT_ID", it) }?.build() ?: Data.EMPTY
            )
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                30000L,
                TimeUnit.MILLISECONDS,
            )
            .build()
    }

    override suspend fun doWork(): Result = withContext(ioDispatcher) {
        val result = flightsRepository.syncAsync(inputData.getString("FLIGHT_ID")).await()
        // Only Fail leads to a retry. Every other result counts as success, with no output data.
        return@withContext if (result == FlightsSyncWorkerResult.Fail) {
            Result.retry()
        } else {
            Result.success()
        }
    }

    /**
     * Needed when the job runs expedited on older Android versions, where WorkManager shows this
     * notification.
     */
    override suspend fun getForegroundInfo(): ForegroundInfo = appContext.createForegroundInfo()
}

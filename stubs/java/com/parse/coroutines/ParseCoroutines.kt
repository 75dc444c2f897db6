// Stand-in for the Parse SDK's coroutines module (com.parse.coroutines), which no registry here
// serves: suspends until a Parse background task ends, then returns its result or throws its error.
package com.parse.coroutines

import bolts.Task
import com.parse.ParseObject
import com.parse.ParseQuery
import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

suspend fun <T> Task<T>.suspendGet(): T = suspendCancellableCoroutine { cont ->
    continueWith<Unit> { task ->
        when {
            task.isCancelled -> cont.cancel(CancellationException("Parse task cancelled"))
            task.isFaulted -> cont.resumeWithException(task.error)
            else -> cont.resume(task.result)
        }
    }
}

suspend fun Task<Void>.suspendRun() {
    suspendGet()
}

suspend fun <T : ParseObject> ParseQuery<T>.suspendFind(): List<T> = findInBackground().suspendGet()

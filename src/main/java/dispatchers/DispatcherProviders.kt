package dispatchers

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/** The application-wide scope: lives as long as the app; one failed job doesn't cancel the others. */
object ApplicationScopeProvider {
    @JvmStatic
    fun provide(dispatcher: CoroutineDispatcher): CoroutineScope = CoroutineScope(SupervisorJob() + dispatcher)
}

/** The dispatcher of the application scope. */
object ScopeDispatcherProvider {
    @JvmStatic
    fun provide(): CoroutineDispatcher = Dispatchers.Default
}

/** The dispatcher the sync worker runs on (network and files). */
object WorkerDispatcherProvider {
    @JvmStatic
    fun provide(): CoroutineDispatcher = Dispatchers.IO
}

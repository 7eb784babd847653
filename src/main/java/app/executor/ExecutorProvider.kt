package app.executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The one thread pool that the three HTTP clients run their calls on.
 */
class ExecutorProvider {
    /**
     * A cached pool creates threads on demand and reuses idle ones.
     */
    val executorService: ExecutorService = Executors.newCachedThreadPool()
}

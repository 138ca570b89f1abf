package executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs tasks one after another on a single background thread, so work queued on it never
 * overlaps (used for the face recogniser's load and release).
 */
class TaskRunner private constructor() {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun execute(task: Runnable) {
        executor.execute(task)
    }

    companion object {
        private val instance = TaskRunner()

        fun getInstance(): TaskRunner = instance
    }
}

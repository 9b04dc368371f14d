// Stand-in for Play services' TaskCompletionSource (renamed completion.CompletionSource) and its Task: the
// first result or exception set completes the task; later ones are ignored.
package completion

import java.util.concurrent.CountDownLatch

class CompletionSource {
    @JvmField val task = Task()

    fun setResult(result: Any?) = task.complete(result, null)

    fun setException(exception: Exception) = task.complete(null, exception)
}

class Task {
    private val done = CountDownLatch(1)
    @Volatile var result: Any? = null
        private set
    @Volatile var exception: Exception? = null
        private set

    val isComplete: Boolean get() = done.count == 0L

    @Synchronized
    internal fun complete(result: Any?, exception: Exception?) {
        if (isComplete) return
        this.result = result
        this.exception = exception
        done.countDown()
    }

    fun await() = done.await()
}

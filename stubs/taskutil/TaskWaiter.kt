// Stand-in for Play services' Tasks.await (renamed taskutil.TaskWaiter): waits for the task and gives its
// result, or throws its exception wrapped in an ExecutionException.
package taskutil

import completion.Task
import java.util.concurrent.ExecutionException

object TaskWaiter {
    @JvmStatic
    fun await(task: Task): Any? {
        task.await()
        task.exception?.let { throw ExecutionException(it) }
        return task.result
    }
}

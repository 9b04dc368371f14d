// Stands for Firebase Messaging's TopicsSubscriber (no registry serves it), under the name the code
// gives it: topic changes wait in a queue until a sync applies them; each change's task completes
// when its sync has run. There is no server here: a sync applies the changes to the set of topics.
package messaging

import tasks.ResultValue

class TopicSyncQueue {
    val subscribedTopics = LinkedHashSet<String>()
    private val pending = ArrayList<Pair<TopicChange, ChangeTask>>()

    private class ChangeTask : ResultValue() {
        @Volatile var done = false
        override fun isSuccessful() = done
        override fun getResult(): Any? = null
        override fun getException(): Exception? = null
    }

    /** Queues the change; the task completes when a later sync has applied it. */
    @Synchronized
    fun enqueue(change: TopicChange): ResultValue {
        val task = ChangeTask()
        pending += change to task
        return task
    }

    /** Applies every queued change in order and completes its task. */
    @Synchronized
    fun startSync() {
        for ((change, task) in pending) {
            if (change.operation == "S") subscribedTopics += change.topic else subscribedTopics -= change.topic
            task.done = true
        }
        pending.clear()
    }
}

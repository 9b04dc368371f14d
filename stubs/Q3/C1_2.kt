// Stand-in for background_downloader's TaskStatus enum (obfuscated Q3.C1_2).
package Q3

enum class C1_2 {
    enqueued, running, complete, notFound, failed, canceled, waitingToRetry, paused;

    /** A final state ends the task: complete, notFound, failed or canceled. */
    fun isFinalState(): Boolean = this == complete || this == notFound || this == failed || this == canceled
}

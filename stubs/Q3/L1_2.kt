// Stand-in for background_downloader's wait on a WorkManager cancel operation (obfuscated Q3.L1_2):
// the block run by runBlocking, done when the operation's result is.
package Q3

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

class L1_2(val operation: java.util.concurrent.Future<*>, completion: Continuation<*>?) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? = operation.get()
}

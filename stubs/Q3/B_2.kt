// Stand-in for background_downloader's BDPlugin companion state (obfuscated Q3.B_2): the plugin-wide
// collections and the lock that guards the plugin's shared preferences.
package Q3

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock

object B_2 {
    /** tasksToReEnqueue */
    @JvmField val t: MutableSet<n1_2> = ConcurrentHashMap.newKeySet()
    /** notificationConfigJsonStrings by task id */
    @JvmField val x: MutableMap<String, String> = ConcurrentHashMap()
    /** localResumeData by task id */
    @JvmField val l: MutableMap<String, g1_2> = ConcurrentHashMap()
    /** canceledTaskIds */
    @JvmField val q: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /** taskIdsRecentlyCanceled: cancel time by task id */
    @JvmField var n: MutableMap<String, Long> = HashMap()
    /** prefsLock */
    @JvmField val z = ReentrantReadWriteLock()
}

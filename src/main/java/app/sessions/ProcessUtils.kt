/*
 * Lists the processes that share this app's uid as PluginConfig entries of pid, importance, name
 * and a flag set when the name equals the main process name; getCurrentProcess picks the calling
 * pid from that list or builds a fallback entry.
 */
package app.sessions

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process

abstract class ProcessUtils {
    companion object {
        val primaryFactory = SessionFactory(1)
        val secondaryFactory = SessionFactory(2)

        fun getRunningProcesses(context: Context): List<PluginConfig> {
            val applicationInfo = context.applicationInfo
            // A missing service or a null process list yields an empty list, which sends
            // getCurrentProcess to its fallback.
            val processes = context.getSystemService(Context.ACTIVITY_SERVICE).let { it as? ActivityManager }?.runningAppProcesses ?: emptyList()
            return processes.filterNotNull()
                .filter { it.uid == applicationInfo.uid }
                .map { PluginConfig(it.pid, it.importance, it.processName, it.processName == applicationInfo.processName) }
        }

        fun getCurrentProcess(context: Context): PluginConfig {
            val currentPid = Process.myPid()
            return getRunningProcesses(context).firstOrNull { it.pid == currentPid } ?: run {
                // Above SDK 33 myProcessName is used; from 28 to 33 getProcessName is tried before
                // another lookup; below 28 only that lookup runs; if all give null the name is an
                // empty string.
                val currentProcessName = if (Build.VERSION.SDK_INT > 33) Process.myProcessName() else if (Build.VERSION.SDK_INT >= 28) Application.getProcessName() ?: u4.b_2.b() ?: "" else u4.b_2.b() ?: ""
                PluginConfig(currentPid, 0, currentProcessName, false)
            }
        }
    }
}

/*
 * Fakes the ActivityManager's running processes and checks that getRunningProcesses keeps only
 * those with the app's uid, in order. It marks as default the one whose name matches the app's
 * main process.
 */
package app.sessions;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProcessUtilsTest {
    private static RunningAppProcessInfo process(String name, int pid, int uid) {
        RunningAppProcessInfo info = new RunningAppProcessInfo(name, pid, null);
        info.uid = uid;
        // 100, the value of IMPORTANCE_FOREGROUND, is the second field expected in each
        // PluginConfig.
        info.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        return info;
    }

    @Test
    public void listsTheAppsOwnProcessesAndMarksTheDefaultOne() {
        Context context = RuntimeEnvironment.getApplication();
        // The app's own uid and process name are used, so the fixture matches whatever Robolectric
        // assigns.
        int uid = context.getApplicationInfo().uid;
        String main = context.getApplicationInfo().processName;
        // The third process has another uid and must not appear in the result.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(
                process(main, 11, uid), process(main + ":sync", 12, uid), process("other.app", 13, uid + 1)));
        assertEquals(List.of(new PluginConfig(11, 100, main, true), new PluginConfig(12, 100, main + ":sync", false)),
                ProcessUtils.Companion.getRunningProcesses(context));
    }
}

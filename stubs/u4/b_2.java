// Stand-in for Play services' com.google.android.gms.common.util.ProcessUtils (obfuscated u4.b_2): b() is
// getMyProcessName, the current process name read from /proc/<pid>/cmdline, or null when it cannot be read.
package u4;

import android.os.Process;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class b_2 {
    private static String myProcessName;

    public static synchronized String b() {
        if (myProcessName == null) {
            try (FileInputStream in = new FileInputStream("/proc/" + Process.myPid() + "/cmdline")) {
                byte[] buffer = new byte[256];
                int length = 0;
                for (int read; length < buffer.length && (read = in.read(buffer, length, buffer.length - length)) > 0; ) {
                    length += read;
                }
                int end = 0;
                while (end < length && buffer[end] != 0) {
                    end++;
                }
                myProcessName = new String(buffer, 0, end, StandardCharsets.UTF_8).trim();
            } catch (IOException e) {
                return null;
            }
        }
        return myProcessName;
    }
}

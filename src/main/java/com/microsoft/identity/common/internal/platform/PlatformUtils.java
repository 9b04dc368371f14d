/*
 * Thin static wrappers over Android platform calls for WebView data storage, job scheduling,
 * recent-task appearance and key generation, each applying one fixed setting or forwarding its
 * arguments.
 */
package com.microsoft.identity.common.internal.platform;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.net.NetworkRequest;
import android.security.keystore.KeyGenParameterSpec;
import android.webkit.WebView;

public abstract class PlatformUtils {

    public static void setWebDataDirectorySuffix() {
        // Android requires this before the first WebView in the process is created and throws
        // IllegalStateException otherwise.
        WebView.setDataDirectorySuffix("auth");
    }

    public static void setImportantWhileForeground(JobInfo.Builder builder) {

        builder.setImportantWhileForeground(true);
    }

    public static ActivityManager.TaskDescription createTaskDescription(int color, String label) {
        // The label comes first and the color last, the reverse of this method's parameters; 0
        // fills the icon resource argument.
        return new ActivityManager.TaskDescription(label, 0, color);
    }

    public static void requireNetwork(JobInfo.Builder builder, NetworkRequest networkRequest) {
        builder.setRequiredNetwork(networkRequest);
    }

    public static KeyGenParameterSpec.Builder setStrongBoxBacked(KeyGenParameterSpec.Builder builder) {
        return builder.setIsStrongBoxBacked(true);
    }

}

/*
 * Runs the PlatformUtils wrappers against Robolectric's Android framework and checks each result
 * through the framework's own getters. Covered are a task description's label and color, a
 * JobInfo's foreground flag and required network, and a key spec's StrongBox flag.
 */
package com.microsoft.identity.common.internal.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.content.ComponentName;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlatformUtilsTest {
    /**
     * The id and component only need to exist so that build() succeeds; no job is ever scheduled.
     */
    private static JobInfo.Builder job() {
        return new JobInfo.Builder(7, new ComponentName("com.galvemex.chb.control", "Job"));
    }

    @Test
    public void taskDescriptionCarriesLabelAndColor() {
        ActivityManager.TaskDescription d = PlatformUtils.createTaskDescription(0xFF112233, "Auth");
        assertEquals("Auth", d.getLabel());
        // The color is an ARGB int with full alpha, and it must come back as the identical int.
        assertEquals(0xFF112233, d.getPrimaryColor());
    }

    @Test
    public void jobBuilderGetsForegroundAndNetwork() {
        JobInfo.Builder b = job();
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_METERED).build();
        // Both helpers change the builder in place, so the build() that follows reflects their
        // settings.
        PlatformUtils.setImportantWhileForeground(b);
        PlatformUtils.requireNetwork(b, request);
        JobInfo info = b.build();
        assertTrue(info.isImportantWhileForeground());
        assertEquals(request, info.getRequiredNetwork());
    }

    @Test
    public void keySpecIsStrongBoxBacked() {
        KeyGenParameterSpec.Builder b = new KeyGenParameterSpec.Builder("k", KeyProperties.PURPOSE_SIGN);
        // setStrongBoxBacked returns the builder, which lets build() be chained directly on its
        // result.
        assertTrue(PlatformUtils.setStrongBoxBacked(b).build().isStrongBoxBacked());
    }
}

/*
 * Checks that NativeBridge.a loads the named library and returns 0, and that the calls after it
 * answer through the Robolectric shadow registered in @Config.
 */
package app.nativebridge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import nativeanc.NativeAnc1568;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The native library is the stand-in stubs/nativeanc/NativeAnc1568 (a shadow of NativeBridge).
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeAnc1568.class, instrumentedPackages = "app.nativebridge")
public class NativeBridgeTest {
    @Test
    public void loadsTheLibraryAndItsCallsReturn() {
        // a is called before the others, and isLoaded then confirms it loaded the library.
        assertEquals(0, NativeBridge.a("anc.bin"));
        assertTrue(NativeAnc1568.isLoaded());
        assertEquals(0, NativeBridge.h(1, "L", 2));
        // c hands back its six arguments as one array, in call order.
        assertArrayEquals(new Object[] {1, 2, 3, "a", "b", "c"}, NativeBridge.c(1, 2, 3, "a", "b", "c"));
    }
}

/*
 * Checks the reply shapes ViewportInternalKt builds: a result becomes a one-element list, and an
 * error becomes a three-element list of code, message and details.
 */
package com.mapbox.maps.mapbox_maps.pigeons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.plugin.PlatformError;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewportInternalKtTest {
    @Test
    public void wrapsResultsAndErrorsForTheReply() {
        assertEquals(Collections.singletonList("idle"), ViewportInternalKt.wrapResult("idle"));
        assertEquals(Arrays.asList("bad-state", "no viewport", "d"),
                ViewportInternalKt.wrapError(new PlatformError("bad-state", "no viewport", "d")));
        // An exception that is not a PlatformError falls back to its simple class name as the code
        // and toString() as the message. The details hold trace text whose cause part reads null,
        // because this exception has no cause.
        List<Object> other = ViewportInternalKt.wrapError(new IllegalStateException("boom"));
        assertEquals("IllegalStateException", other.get(0));
        assertEquals("java.lang.IllegalStateException: boom", other.get(1));
        assertTrue(((String) other.get(2)).startsWith("Cause: null, Stacktrace: java.lang.IllegalStateException: boom"));
    }
}

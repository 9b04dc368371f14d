/*
 * Checks the CommonUtils helpers that build log lines and strings. Two tests read back the message
 * that reached the Android log through Robolectric's ShadowLog, and two compare the returned text
 * directly.
 */
package com.lorvevel.libcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.liblogger.LorvevelLogger;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
    /**
     * Returns the newest message logged under tag, which is the one the test just wrote. If
     * nothing was logged under that tag, get throws IndexOutOfBoundsException and the test fails.
     */
    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void logByteDebugLogsTheByteInHex() {
        // The byte 0x5B is appended to the given prefix as two uppercase hex digits, so the
        // expected line is the prefix followed by 5B.
        CommonUtils.logByteDebug((byte) 0x5B, new StringBuilder("status= "), LorvevelLogger.getInstance(), "Mode");
        assertEquals("status= 5B", lastLog("Mode"));
    }

    @Test
    public void logConcatenatedLogsPrefixAndSuffix() {
        CommonUtils.logConcatenated(LorvevelLogger.getInstance(), "agent state: ", "0102", "Fota");
        assertEquals("agent state: 0102", lastLog("Fota"));
    }

    @Test
    public void concatStringsJoinsThree() {
        assertEquals("Element with name 'x' is already registered in ",
                CommonUtils.concatStrings("Element with name '", "x", "' is already registered in ").toString());
    }

    @Test
    public void appendThrowableTraceWritesCauseAndTrace() {
        // The outer exception wraps an inner cause. The expected text shows the cause printed
        // after the prefix, then the separator, then the trace of the outer exception.
        Exception e = new IllegalStateException("outer", new RuntimeException("inner"));
        String s = CommonUtils.appendThrowableTrace(e, new StringBuilder("Cause: "), ", Stacktrace: ", e);
        assertTrue(s, s.startsWith("Cause: java.lang.RuntimeException: inner, Stacktrace: java.lang.IllegalStateException: outer"));
    }
}

package app.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import Q3.C1_2;
import androidx.datastore.core.CorruptionException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SelectorFunctionTest {
    /** Selector 0: a corrupt session configs store is logged and replaced by the empty configs. */
    @Test
    public void corruptConfigsAreLoggedAndReplaced() {
        CorruptionException corrupt = new CorruptionException("bad proto", null);
        assertSame(E6.k_2.b, new SelectorFunction(0).invoke(corrupt));
        ShadowLog.LogItem logged = ShadowLog.getLogsForTag("FirebaseSessions").get(0);
        assertEquals("CorruptionException in session configs DataStore", logged.msg);
        assertSame(corrupt, logged.throwable);
    }

    /** Selectors 6 and 7: a download task status is stored as its ordinal and read back from it. */
    @Test
    public void taskStatusGoesToItsOrdinalAndBack() {
        Object ordinal = new SelectorFunction(6).invoke(C1_2.paused);
        assertEquals(C1_2.paused.ordinal(), ordinal);
        assertSame(C1_2.paused, new SelectorFunction(7).invoke(ordinal));
    }
}

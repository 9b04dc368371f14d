/*
 * Checks how GestureSyncTask's handleResult treats a finished start: a result of -1 is returned as
 * the very same object, while 402 is replaced by a new result of 403.
 */
package lorvevel.device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import tasks.ResultValue;

/** GestureSyncTask's messaging continuation: only a start that failed with 402 binds instead (403). */
@RunWith(RobolectricTestRunner.class)
public class GestureSyncTaskTest {
    @Test
    public void onlyAStartFailedWith402FallsBackToBind() {
        GestureSyncTask continuation = new GestureSyncTask(RuntimeEnvironment.getApplication(),
                new Intent("com.google.android.c2dm.intent.RECEIVE"), false);
        // -1 is used as a non-402 outcome that must pass through untouched.
        ResultValue started = ResultValue.completed(-1, null);
        assertSame(started, continuation.handleResult(started));
        assertEquals(403, ((ResultValue) continuation.handleResult(ResultValue.completed(402, null))).getResult());
    }
}

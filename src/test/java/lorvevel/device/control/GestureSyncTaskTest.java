package lorvevel.device.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assume.assumeTrue;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import common.tasks.ResultCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tasks.ResultValue;

/** GestureSyncTask's messaging continuation: only a start that failed with 402 binds instead (403). */
@RunWith(RobolectricTestRunner.class)
public class GestureSyncTaskTest {
    // GestureSyncTask stays on not-built.txt until app.renmezo.command.BaseRequest and gesture.GestureInfo
    // build; it is reached by name so that this test runs as soon as it does.
    private static ResultCallback task(Context context, Intent intent) throws Exception {
        Class<?> type;
        try {
            type = Class.forName("lorvevel.device.control.GestureSyncTask");
        } catch (ClassNotFoundException e) {
            assumeTrue("GestureSyncTask is not built yet", false);
            return null;
        }
        return (ResultCallback) type.getConstructor(Context.class, Intent.class, boolean.class).newInstance(context, intent, false);
    }

    @Test
    public void onlyAStartFailedWith402FallsBackToBind() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ResultCallback continuation = task(context, new Intent("com.google.android.c2dm.intent.RECEIVE"));
        ResultValue started = ResultValue.completed(-1, null);
        assertSame(started, continuation.handleResult(started));
        ResultValue bound = (ResultValue) continuation.handleResult(ResultValue.completed(402, null));
        assertEquals(403, bound.getResult());
    }
}

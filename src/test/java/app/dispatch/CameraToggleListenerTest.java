/*
 * Checks that CameraToggleListener turns tracking changes into camera work. On true it sets the
 * flag, starts the CameraUpdater and gives the tracker a follow update with a cancelable. On false
 * it clears the cancelable and sets the idle update. Each value also reaches the callback, in
 * order.
 */
package app.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import camera.CameraUpdater;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import kotlin.jvm.internal.Ref;
import org.junit.Test;
import tracking.TrackingReason;

public class CameraToggleListenerTest {
    @Test
    public void trackingStartsAndStopsTheCamera() {
        Ref.BooleanRef handled = new Ref.BooleanRef();
        CameraUpdater updater = new CameraUpdater();
        CameraTracker tracker = new CameraTracker();
        List<Boolean> told = new ArrayList<>();
        CameraToggleListener listener = new CameraToggleListener(handled, updater, tracker, told::add);

        listener.onTrackingChanged(true);
        assertTrue(handled.element);
        assertTrue(updater.isUpdating());
        assertSame(updater, ((FollowCameraUpdate) tracker.getCurrent()).updater);
        assertEquals(TrackingReason.TRACKING_STARTED, tracker.getReason());
        // Cancelling the tracker's cancelable is what stops the updater, before any false event
        // arrives.
        tracker.getCancelable().cancel();
        assertFalse(updater.isUpdating());

        listener.onTrackingChanged(false);
        assertNull(tracker.getCancelable());
        assertSame(IdleCameraUpdate.INSTANCE, tracker.getCurrent());
        assertEquals(TrackingReason.TRACKING_STOPPED, tracker.getReason());
        assertEquals(Arrays.asList(true, false), told);
    }

    @Test
    public void cancelableOfOtherKindsMarksTheFlag() {
        Ref.BooleanRef cancelled = new Ref.BooleanRef();
        // Kind 1 only sets the flag it was given.
        new CameraCancelable(cancelled, 1).cancel();
        assertTrue(cancelled.element);
    }
}

package app.sessions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.mapbox.maps.CameraOptions;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class TargetedFunctionTest {
    /** Kind 8 is the style-default viewport's data handler: the camera goes to the observer it was bound to. */
    @Test
    public void styleDefaultCameraReachesTheBoundObserver() {
        List<CameraOptions> seen = new ArrayList<>();
        F7.m_2 observer = options -> seen.add(options);
        CameraOptions camera = new CameraOptions();
        assertSame(kotlin.Unit.INSTANCE, new TargetedFunction(observer, 8).invoke(camera));
        assertEquals(List.of(camera), seen);
    }
}

// Stand-in for the Mapbox viewport's data source observer (obfuscated as G7.a_2); it keeps what the
// viewport state hands it.
package G7;

import java.util.LinkedHashSet;
import kotlin.jvm.internal.Ref;

public final class a_2 {
    public final Ref.ObjectRef<Object> latest;
    public final Object state;
    public final LinkedHashSet<Object> seen;
    public final com.mapbox.maps.CameraState cameraState;
    public final Ref.BooleanRef isFirst;
    public final Ref.BooleanRef cancelled;
    public final D7.d_2 listener;

    public a_2(Ref.ObjectRef<Object> latest, Object state, LinkedHashSet<Object> seen, com.mapbox.maps.CameraState cameraState,
               Ref.BooleanRef isFirst, Ref.BooleanRef cancelled, D7.d_2 listener) {
        this.latest = latest;
        this.state = state;
        this.seen = seen;
        this.cameraState = cameraState;
        this.isFirst = isFirst;
        this.cancelled = cancelled;
        this.listener = listener;
    }
}

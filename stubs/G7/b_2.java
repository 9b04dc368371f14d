// Stand-in for the Mapbox viewport's observation handle (obfuscated as G7.b_2): cancelling marks the
// observation cancelled and cancels the data source observation.
package G7;

import com.mapbox.common.Cancelable;
import kotlin.jvm.internal.Ref;

public final class b_2 implements Cancelable {
    private final Ref.BooleanRef cancelled;
    private final Ref.BooleanRef isFirst;
    private final Object state;
    private final Cancelable source;

    public b_2(Ref.BooleanRef cancelled, Ref.BooleanRef isFirst, Object state, Cancelable source) {
        this.cancelled = cancelled;
        this.isFirst = isFirst;
        this.state = state;
        this.source = source;
    }

    @Override
    public void cancel() {
        cancelled.element = true;
        source.cancel();
    }
}

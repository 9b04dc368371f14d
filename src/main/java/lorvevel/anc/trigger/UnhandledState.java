/*
 * A State whose processMessage returns false for every message, so it handles none.
 */
package lorvevel.anc.trigger;

import android.os.Message;

import com.android.internal.util.State;

public final class UnhandledState extends State {
    @Override // com.android.internal.util.State
    public final boolean processMessage(Message msg) {
        return false;
    }
}

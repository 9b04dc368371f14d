package lorvevel.anc.trigger;

import android.os.Message;

import com.google.android.gms.internal.measurement.E1_2;

/**
 * Always returns false, whatever the message, and keeps no state.
 */
public final class UnhandledState extends E1_2 {
    @Override // com.google.android.gms.internal.measurement.E1_2
    public final boolean A(Message msg) {
        return false;
    }
}

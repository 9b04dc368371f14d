package records;

import android.os.Message;

import com.android.internal.util.State;

import java.util.Vector;

import lorvevel.anc.trigger.LogRec;

/**
 * The last maxSize messages a state machine processed, as a ring: once full, the oldest record
 * is reused. count is every message ever recorded.
 */
public final class LogRecords {
    public Vector<LogRec> records = new Vector<>();
    public int maxSize;
    public int oldestIndex;
    public int count;

    public LogRecords(int maxSize) {
        this.maxSize = maxSize;
    }

    public final synchronized void add(Message msg, State state, State orgState, State dstState) {
        this.count++;
        if (this.records.size() < this.maxSize) {
            LogRec rec = new LogRec();
            rec.update(msg, state, orgState, dstState);
            this.records.add(rec);
        } else if (this.maxSize > 0) {
            LogRec rec = this.records.get(this.oldestIndex);
            this.oldestIndex++;
            if (this.oldestIndex >= this.maxSize) {
                this.oldestIndex = 0;
            }
            rec.update(msg, state, orgState, dstState);
        }
    }
}

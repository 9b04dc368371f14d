package peqdata;

import app.lorvevel.handler.ChipRegisterConfig;
import com.lorvevel.liblogger.LorvevelLogger;
import peqstage.PeqStage;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * What the PEQ manager knows of the device: the stage queue it runs, the PEQ group buffer and its
 * backup as read from NV, the presets parsed from that buffer, the running one-based preset
 * index, and the preset NV value last loaded with its ext data.
 * The group buffer is a 2-byte record count, then records; a record is a 2-byte stage number and
 * that many 4-byte entries (a 2-byte rate id, then the 2-byte NV id of the preset's value), all
 * little endian. The NV id of the first entry (record offsets 4 and 5) names the preset.
 */
public final class PeqDataStore {
    public final LorvevelLogger logger = LorvevelLogger.getInstance();
    public final ConcurrentLinkedQueue<PeqStage> stageQueue = new ConcurrentLinkedQueue<>();
    public PeqStage currentStage;
    public LinkedList<PeqSubContent> subContents = new LinkedList<>();
    public int runningIndex;
    public PeqUiExtData uiExtData;
    /** The preset NV value loaded with {@link #uiExtData}: the ext data, then its UI data. */
    public byte[] nvValue;
    /** NV key of the user slot chosen by {@link #selectNv}. */
    public int nvKey;
    public byte[] backup;
    /** Set by the NV key update for the agent (0) and the partner (1). */
    public final int[] doneFlags = new int[2];
    private byte[] nvBuffer;

    public byte[] getNvBuffer() {
        return this.nvBuffer;
    }

    public void setNvBuffer(byte[] nvBuffer) {
        this.nvBuffer = nvBuffer;
    }

    /** Drops stages left from an earlier request and the done flags. */
    public void clearFlags() {
        this.stageQueue.clear();
        this.currentStage = null;
        this.doneFlags[0] = 0;
        this.doneFlags[1] = 0;
    }

    /** Chooses user slot 0 to 3: its value is kept under NV id base + 28 + slot. */
    public void selectNv(int peqNvOffset) {
        this.nvKey = ChipRegisterConfig.nvIdBase + 28 + peqNvOffset;
    }

    /** The zero-based i-th preset, or null when there is none. */
    public PeqSubContent getSubContent(int i) {
        return i >= 0 && i < this.subContents.size() ? this.subContents.get(i) : null;
    }

    /** The NV id of each record of a group buffer, in order; empty for a missing or short buffer. */
    public static int[] recordNvIds(byte[] buffer) {
        if (buffer == null || buffer.length < 2) {
            return new int[0];
        }
        int count = (buffer[0] & 0xFF) | (buffer[1] & 0xFF) << 8;
        int[] ids = new int[count];
        int at = 2;
        for (int n = 0; n < count; n++) {
            if (at + 6 > buffer.length) {
                int[] shorter = new int[n];
                System.arraycopy(ids, 0, shorter, 0, n);
                return shorter;
            }
            int stages = (buffer[at] & 0xFF) | (buffer[at + 1] & 0xFF) << 8;
            ids[n] = (buffer[at + 4] & 0xFF) | (buffer[at + 5] & 0xFF) << 8;
            at += stages * 4 + 2;
        }
        return ids;
    }

    /**
     * The presets of a group buffer: NV ids base+28 to base+31 are user slots 0 to 3 with indexes
     * 101 to 104; every other record is numbered by its one-based place.
     */
    public static LinkedList<PeqSubContent> parseSubContents(byte[] buffer) {
        LinkedList<PeqSubContent> list = new LinkedList<>();
        for (int id : recordNvIds(buffer)) {
            PeqSubContent sub = new PeqSubContent();
            int peqId = id - ChipRegisterConfig.nvIdBase;
            if (peqId >= 28 && peqId <= 31) {
                sub.nvId = peqId - 28;
                sub.index = peqId + 73;
            } else {
                sub.nvId = 0;
                sub.index = list.size() + 1;
            }
            list.add(sub);
        }
        return list;
    }
}

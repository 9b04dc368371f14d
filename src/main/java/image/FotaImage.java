package image;

/**
 * The settings of one device's image transfer in an AB1568 update: how the stages pace and batch
 * their commands. FotaStage copies the pacing values into its shared statics when a run starts.
 */
public final class FotaImage {
    /** The second byte of the FOTA start command (0x1C08). */
    public enum FotaType {
        Normal(0),
        Background(1);

        private final int value;

        FotaType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public FotaType fotaType = FotaType.Normal;
    /** Delay before each background batch, in ms; 0 for none. */
    public int sleepDelayMs;
    /** How many times a low-priority stage queues itself at start. */
    public int prePollCount = 4;
    /** Retries of one command before the stage gives up. */
    public int retryLimit = 2;
    /** Commands in flight at once in background mode. */
    public int maxCmdCount = 4;
    /** Whether the device flags "busy" in the status byte (and background mode may be entered). */
    public boolean busyCheck;

    /** The image bytes for this device, read when the transfer starts. */
    public byte[] data;
    /** Where the FOTA partition starts in the device's flash and how long it is. */
    public int partitionAddress;
    public int partitionLength;
    /** Offsets (from partitionAddress) of the 4 KB blocks whose content differs from the image. */
    public final java.util.List<Integer> dirtyBlocks = new java.util.ArrayList<>();

    public FotaImage() {
    }

    public FotaImage(boolean background) {
        this.busyCheck = background;
        this.fotaType = background ? FotaType.Background : FotaType.Normal;
    }
}

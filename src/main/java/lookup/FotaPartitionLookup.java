package lookup;

import fota1562types.FotaPartition;

/** The text listeners and logs get for an AB1562 FOTA error. */
public final class FotaPartitionLookup {
    private FotaPartitionLookup() {
    }

    public static String describe(FotaPartition error) {
        return error.name() + ": " + error.text;
    }
}

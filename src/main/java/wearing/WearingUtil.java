package wearing;

import java.io.File;

/**
 * How the earbud sits in the ear, from the Pz measurement: 0 worn well, otherwise the device's
 * non-zero Pz FIR status (leak or not worn); -1 when there is no Pz FIR file to judge from.
 */
public final class WearingUtil {
    private WearingUtil() {
    }

    public static int getWearingStatus(String rootPath, String rolePath, short pzFirStatus) {
        if (!new File(new File(rootPath, rolePath), "pz_fir.bin").isFile()) {
            return -1;
        }
        return pzFirStatus;
    }
}

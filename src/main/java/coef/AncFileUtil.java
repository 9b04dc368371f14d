package coef;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;

import role.FotaRole;

/**
 * The files of the user-triggered ANC calibration, one folder per earbud under rootPath: the Pz
 * FIR the device measured (pz_fir.bin), the Pz taps as text for the fit (pz.txt), the Sz FIR
 * (sz.bin), and the fit result (fit_coef.bin, 188 bytes) that is sent back to the earbud.
 */
public final class AncFileUtil {
    /** Version of the file layout. */
    public static final String version = "1";
    public static String rootPath = new File(System.getProperty("java.io.tmpdir"), "anc_user_trigger").getPath();
    public static final String agentPath = "agent";
    public static final String partnerPath = "partner";

    public static final String PZ_FIR_FILE = "pz_fir.bin";
    public static final String PZ_FILE = "pz.txt";
    public static final String SZ_FILE = "sz.bin";
    public static final String FIT_FILE = "fit_coef.bin";
    public static final int FIT_COEF_SIZE = 188;

    private AncFileUtil() {
    }

    public static File dir(FotaRole role) {
        return new File(rootPath, role == FotaRole.PARTNER ? partnerPath : agentPath);
    }

    private static boolean write(FotaRole role, String name, byte[] data) {
        File dir = dir(role);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(data);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Writes the Pz FIR buffer (3600 bytes, zero past the received data). */
    public static boolean genPzFirFile(FotaRole role, byte[] fir) {
        return write(role, PZ_FIR_FILE, fir);
    }

    /** Writes the Sz FIR buffer (3040 bytes, zero past the received data). */
    public static boolean genSzFile(FotaRole role, byte[] fir) {
        return write(role, SZ_FILE, fir);
    }

    /**
     * Turns the Pz FIR file into the Pz file the fit reads: one tap a line, the FIR read as
     * little-endian 32-bit values. Returns pzFirStatus once the file is written, -1 if the FIR
     * file is missing or the file could not be written.
     */
    public static int getPzStatus(short pzFirStatus, FotaRole role) {
        File dir = dir(role);
        try {
            byte[] fir = Files.readAllBytes(new File(dir, PZ_FIR_FILE).toPath());
            try (PrintWriter out = new PrintWriter(new File(dir, PZ_FILE))) {
                for (int i = 0; i + 3 < fir.length; i += 4) {
                    out.println((fir[i] & 0xFF) | (fir[i + 1] & 0xFF) << 8 | (fir[i + 2] & 0xFF) << 16 | fir[i + 3] << 24);
                }
                if (out.checkError()) {
                    return -1;
                }
            }
            return pzFirStatus;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The fit result for the earbud ({188 coefficient bytes}), or null if there is none. */
    public static Object[] loadFitResult(FotaRole role) {
        try {
            byte[] coef = Files.readAllBytes(new File(dir(role), FIT_FILE).toPath());
            return coef.length == FIT_COEF_SIZE ? new Object[]{coef} : null;
        } catch (IOException e) {
            return null;
        }
    }
}

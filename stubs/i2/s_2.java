// Stand-in for ReLinker's ZipFileInZipEntry (merged into obfuscated i2.s_2, kind 27): the APK's zip file b
// and the library's entry c in it.
package i2;

import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class s_2 {
    public ZipFile b;
    public ZipEntry c;

    public s_2(byte unused, int kind) {
    }
}

// Stands for Apache Tika's ExternalParser as this code carries it: b is the obfuscator-placed body of
// the thread that feeds the document to the external program (the real tika jar has no such member).
// It copies the stream to the process's standard input and closes it.
package org.apache.tika.parser.external;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import org.apache.commons.io.IOUtils;

public class ExternalParser {
    public static void b(Process process, InputStream stream) {
        OutputStream stdin = process.getOutputStream();
        try {
            IOUtils.copy(stream, stdin);
        } catch (IOException ignored) {
            // the program may exit before reading all of its input
        }
        IOUtils.closeQuietly(stdin);
    }
}

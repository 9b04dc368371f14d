// Stands for Apache Tika's ExternalParser as this code carries it: b is the obfuscator-placed body of
// the thread that feeds the document to the external program (the real tika jar has no such member).
// It copies the stream to the process's standard input and closes it. c is the body of the thread that
// reads the program's output lines into the metadata by the parser's patterns.
package org.apache.tika.parser.external;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.commons.io.IOUtils;
import org.apache.tika.metadata.Metadata;

public class ExternalParser {
    /** A pattern's first group is the value of the named key; with no name, groups 1 and 2 are key and value. */
    public final Map<Pattern, String> metadataPatterns = new HashMap<>();

    public static void c(ExternalParser parser, InputStream stream, Metadata metadata) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                for (Map.Entry<Pattern, String> entry : parser.metadataPatterns.entrySet()) {
                    Matcher m = entry.getKey().matcher(line);
                    if (m.find()) {
                        if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                            metadata.add(entry.getValue(), m.group(1));
                        } else {
                            metadata.add(m.group(1), m.group(2));
                        }
                    }
                }
            }
        } catch (IOException ignored) {
            // the program's output ends with it
        } finally {
            IOUtils.closeQuietly(reader);
            IOUtils.closeQuietly(stream);
        }
    }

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

// Stands for Apache Tika's ExternalEmbedder as this code carries it: c and b are the obfuscator-placed
// bodies of the two `String[]::new` array factories its embed() passes to List.toArray when it builds
// the external command line (the real tika jar has no such members).
package org.apache.tika.embedder;

public class ExternalEmbedder {
    public static String[] c(int size) {
        return new String[size];
    }

    public static String[] b(int size) {
        return new String[size];
    }
}

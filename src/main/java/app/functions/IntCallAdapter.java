/*
 * Maps an int to an object by a kind fixed at construction. Kinds 0 and 1 delegate to
 * ExternalEmbedder static methods; the others allocate typed arrays of that length.
 */
package app.functions;

import java.util.function.IntFunction;

import java.util.Comparator;
import org.apache.commons.io.monitor.FileEntry;
import org.apache.tika.embedder.ExternalEmbedder;

public final class IntCallAdapter implements IntFunction {
    public final int kind;

    public IntCallAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(int capacity) {
        // Kind 4 and every unlisted kind, negative ones too, yield a FileEntry array. A negative
        // capacity throws NegativeArraySizeException.
        switch (kind) {
            case 0:
                return ExternalEmbedder.c(capacity);
            case 1:
                return ExternalEmbedder.b(capacity);
            case 2:
                return new String[capacity];
            case 3:
                return new Comparator[capacity];
            default:
                return new FileEntry[capacity];
        }
    }
}

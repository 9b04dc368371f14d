package app.functions;

import java.util.function.IntFunction;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.monitor.FileAlterationObserver;
import org.apache.tika.embedder.ExternalEmbedder;

/**
 * Picks one of five static calls by kind, which is fixed at construction. Any kind outside 0 to 3
 * falls through to the last call.
 */
public final class IntCallAdapter implements IntFunction {
    public final int kind;

    public IntCallAdapter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(int capacity) {
        switch (kind) {
            case 0:
                return ExternalEmbedder.c(capacity);
            case 1:
                return ExternalEmbedder.b(capacity);
            case 2:
                return FileUtils.m(capacity);
            case 3:
                return CompositeFileComparator.b(capacity);
            default:
                return FileAlterationObserver.g(capacity);
        }
    }
}

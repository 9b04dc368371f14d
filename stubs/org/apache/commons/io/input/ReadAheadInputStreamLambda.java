// Stands for the obfuscator-placed static form (ReadAheadInputStream.a) of commons-io's
// ReadAheadInputStream read-ahead task; the served jar keeps that body as a private lambda, which a
// runs on the stream: it fills the given buffer from the underlying stream and signals the reader.
package org.apache.commons.io.input;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReadAheadInputStreamLambda {
    private ReadAheadInputStreamLambda() {
    }

    public static void a(ReadAheadInputStream stream, byte[] buffer) {
        try {
            Method body = ReadAheadInputStream.class.getDeclaredMethod("lambda$readAsync$1", byte[].class);
            body.setAccessible(true);
            body.invoke(stream, (Object) buffer);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

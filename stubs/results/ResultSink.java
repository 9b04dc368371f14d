// Stands for a library's result callback, as the renamed code calls it (outside code).
package results;

public interface ResultSink {
    void onResult(Object result);

    void onError(Exception error);
}

// Stand-in for RxJava's ObservableTransformer (named app.streams.StreamTransformer by the code).
package app.streams;

public interface StreamTransformer {
    StreamSource unwrap(Stream stream);
}

// Stand-in for RxJava's ObservableSource (named app.streams.StreamSource by the code).
package app.streams;

public interface StreamSource {
}

// Stand-in for RxJava's Observable (named app.streams.Stream by the code), an ObservableSource.
package app.streams;

public abstract class Stream implements StreamSource {
}

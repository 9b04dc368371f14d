// Stands for a library's int consumer, as the renamed code calls it (outside code).
package sinks;

public interface IntSink {
    void accept(int value);
}

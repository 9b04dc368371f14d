// Stands for a library's int supplier, as the renamed code calls it (outside code).
package util;

public interface IntSource {
    int value();
}

// Stands for a library's two-argument handler, as the renamed code calls it (outside code).
package dispatch;

public interface CallHandler {
    void handle(Object first, Object second);
}

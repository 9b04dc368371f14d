// Stands for a library's value source, as the renamed code calls it (outside code): get may throw.
package supply;

public interface ResultSupplier {
    Object get() throws Exception;
}

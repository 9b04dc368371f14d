// Stands for a library's batch holder, as the renamed code calls it (outside code): the consumer a
// finished batch goes to.
package batch;

import java.util.function.Consumer;

public class BatchHolder {
    public final Consumer<Object> consumer;

    public BatchHolder(Consumer<Object> consumer) {
        this.consumer = consumer;
    }
}

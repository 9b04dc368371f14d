// Stands for Apache Tika's AsyncProcessor as this code carries it: a is the obfuscator-placed body of
// its counter thread (the real tika jar has no such member), which starts the iterator's total count.
package org.apache.tika.pipes.async;

import org.apache.tika.pipes.pipesiterator.TotalCounter;

public class AsyncProcessor {
    public static void a(AsyncProcessor processor, TotalCounter counter) {
        counter.startTotalCount();
    }
}

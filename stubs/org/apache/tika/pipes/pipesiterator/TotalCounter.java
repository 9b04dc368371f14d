// Stands for Apache Tika's TotalCounter (pipes iterator that can count its documents), only the member
// this code calls.
package org.apache.tika.pipes.pipesiterator;

public interface TotalCounter {
    void startTotalCount();
}

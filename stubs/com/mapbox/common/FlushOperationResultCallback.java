// Stands for com.mapbox.common.FlushOperationResultCallback of the Mapbox SDK (no registry serves it): told
// the outcome of a flush.
package com.mapbox.common;

import com.mapbox.bindgen.Expected;
import com.mapbox.bindgen.None;

public interface FlushOperationResultCallback {
    void run(Expected<String, None> result);
}

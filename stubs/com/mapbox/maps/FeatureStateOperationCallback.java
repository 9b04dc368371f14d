// Stands for com.mapbox.maps.FeatureStateOperationCallback of the Mapbox SDK (no registry serves it): told the outcome of
// one map operation. The plugin's handlers convert it to JSON, which may throw.
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;
import com.mapbox.bindgen.None;
import org.json.JSONException;

public interface FeatureStateOperationCallback {
    void run(Expected<String, None> expected) throws JSONException;
}

// Stands for com.mapbox.maps.QuerySourceFeaturesCallback of the Mapbox SDK (no registry serves it): told the outcome of
// one map operation. The plugin's handlers convert it to JSON, which may throw.
package com.mapbox.maps;

import com.mapbox.bindgen.Expected;
import org.json.JSONException;

public interface QuerySourceFeaturesCallback {
    void run(Expected expected) throws JSONException;
}

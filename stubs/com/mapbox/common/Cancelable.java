// Stand-in for the Mapbox SDK's com.mapbox.common.Cancelable.
package com.mapbox.common;

public interface Cancelable {
    void cancel();
}

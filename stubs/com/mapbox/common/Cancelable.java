// Stands for com.mapbox.common.Cancelable of the Mapbox SDK (no registry serves it).
package com.mapbox.common;

public interface Cancelable {
    void cancel();
}

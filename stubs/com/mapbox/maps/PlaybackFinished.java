// Stands for com.mapbox.maps.PlaybackFinished of the Mapbox SDK (no registry serves it): told when a
// recorded map session has been played back.
package com.mapbox.maps;

public interface PlaybackFinished {
    void run();
}

// Stands for an obfuscated listener of the mapbox_maps plugin (no registry serves it): told whether
// the viewport is tracking its target.
package com.mapbox.maps.mapbox_maps;

public interface a_2 {
    void a(boolean tracking);
}

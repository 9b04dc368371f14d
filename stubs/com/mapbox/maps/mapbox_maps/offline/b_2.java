// Stand-in for an obfuscated class of the map plugin (no registry serves it); MainActivity only creates it.
package com.mapbox.maps.mapbox_maps.offline;

public final class b_2 {
    public final int kind;

    public b_2(int kind) {
        this.kind = kind;
    }
}

// Stands for com.mapbox.bindgen.None of the Mapbox SDK (no registry serves it): the "no value" of an
// Expected whose success carries nothing.
package com.mapbox.bindgen;

public final class None {
    private static final None INSTANCE = new None();

    private None() {
    }

    public static None getInstance() {
        return INSTANCE;
    }
}

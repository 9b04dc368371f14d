// Stands for com.mapbox.bindgen.Value of the Mapbox SDK (no registry serves it): a value handed across the
// SDK's native boundary, holding a Java boolean, number, string, list or map.
package com.mapbox.bindgen;

import java.util.Objects;

public final class Value {
    private final Object contents;

    public Value(Object contents) {
        this.contents = contents;
    }

    public Object getContents() {
        return contents;
    }

    @Override
    public String toString() {
        return String.valueOf(contents);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Value && Objects.equals(contents, ((Value) other).contents);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(contents);
    }
}

// Stands for com.mapbox.bindgen.RecordUtils of the Mapbox SDK (no registry serves it): the text of
// one field of a record's toString.
package com.mapbox.bindgen;

public final class RecordUtils {
    private RecordUtils() {}

    public static String fieldToString(Object field) {
        return String.valueOf(field);
    }
}

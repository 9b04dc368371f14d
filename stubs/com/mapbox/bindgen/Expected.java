// Stands for com.mapbox.bindgen.Expected of the Mapbox SDK (no registry serves it): either a value
// or an error.
package com.mapbox.bindgen;

public final class Expected<E, V> {
    private final E error;
    private final V value;
    private final boolean isValue;

    private Expected(E error, V value, boolean isValue) {
        this.error = error;
        this.value = value;
        this.isValue = isValue;
    }

    public static <E, V> Expected<E, V> value(V value) {
        return new Expected<>(null, value, true);
    }

    public static <E, V> Expected<E, V> error(E error) {
        return new Expected<>(error, null, false);
    }

    public boolean isValue() {
        return isValue;
    }

    public V getValue() {
        return value;
    }

    public E getError() {
        return error;
    }

    /** Maps a value or an error to something else. */
    public interface Transformer<T, R> {
        R invoke(T input);
    }
}

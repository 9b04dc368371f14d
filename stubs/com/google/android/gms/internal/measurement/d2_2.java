// Stands for an obfuscated helper of Play services measurement's protobuf-lite (no registry serves
// it): X(value) is the number of bytes of value written as an unsigned varint, the size that its
// callers add lengths to.
package com.google.android.gms.internal.measurement;

public final class d2_2 {
    private d2_2() {}

    public static int X(int value) {
        int size = 1;
        while ((value & ~0x7F) != 0) {
            value >>>= 7;
            size++;
        }
        return size;
    }
}

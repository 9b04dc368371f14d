// Stands for an obfuscated class of Play services measurement (no registry serves it): a named
// context whose name CommonUtils.getListItemByName reports in its index check.
package com.google.android.gms.internal.measurement;

public class w_2 {
    public final String name;

    public w_2(String name) {
        this.name = name;
    }
}

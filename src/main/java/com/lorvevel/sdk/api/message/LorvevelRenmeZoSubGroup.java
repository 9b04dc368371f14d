package com.lorvevel.sdk.api.message;

/** A subgroup of an LE Audio broadcast to play; only the low 8 bits of the index are sent. */
public class LorvevelRenmeZoSubGroup {
    public final int index;

    public LorvevelRenmeZoSubGroup(int index) {
        this.index = index;
    }
}

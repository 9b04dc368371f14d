/*
 * Maps NetworkType ordinals to case numbers 1 to 5 for switch statements; any constant not listed
 * here stays 0. Each assignment has its own try, so a NoSuchFieldError for a constant missing from
 * the runtime enum skips only that entry.
 */
package app.work.constraints;

import androidx.work.NetworkType;

public abstract class NetworkTypeMapping {
    public static final int[] $SwitchMap$work$NetworkType = new int[NetworkType.values().length];

    static {
        try {
            $SwitchMap$work$NetworkType[NetworkType.NOT_REQUIRED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$work$NetworkType[NetworkType.CONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$work$NetworkType[NetworkType.UNMETERED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$work$NetworkType[NetworkType.NOT_ROAMING.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$work$NetworkType[NetworkType.METERED.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}

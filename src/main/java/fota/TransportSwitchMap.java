/*
 * Maps LinkType ordinals to case numbers, 1 for SPP and 2 for GATT_LE; others stay 0.
 */
package fota;

import link.LinkType;

public abstract class TransportSwitchMap {
    public static final int[] $SwitchMap$link$LinkType;

    static {
        int[] iArr = new int[LinkType.values().length];
        $SwitchMap$link$LinkType = iArr;
        try {
            iArr[LinkType.SPP.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$link$LinkType[LinkType.GATT_LE.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
    }
}

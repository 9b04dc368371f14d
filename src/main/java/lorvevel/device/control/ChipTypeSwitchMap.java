/*
 * Builds a table indexed by ChipType ordinal that gives eight chip types the keys 1 to 8 and
 * leaves every other type at 0. ResponseListener switches on this key and sends the
 * audio-feature-capability request only when the key is nonzero.
 */
package lorvevel.device.control;

import com.lorvevel.sdk.api.utils.ChipType;

public abstract class ChipTypeSwitchMap {
    public static final int[] chipTypeOrdinals;

    static {
        // The array is sized from values() at class load, so every ordinal is a valid index. Each
        // store sits in its own try, so a constant absent at run time leaves only its own slot at
        // 0.
        int[] iArr = new int[ChipType.values().length];
        chipTypeOrdinals = iArr;
        try {
            iArr[ChipType.AB1568_V3.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            chipTypeOrdinals[ChipType.AB1565_DUAL_V3.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            chipTypeOrdinals[ChipType.AB1568_DUAL_V3.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
        try {
            chipTypeOrdinals[ChipType.AB158x.ordinal()] = 4;
        } catch (NoSuchFieldError e4) {
        }
        try {
            chipTypeOrdinals[ChipType.AB158x_DUAL.ordinal()] = 5;
        } catch (NoSuchFieldError e5) {
        }
        try {
            chipTypeOrdinals[ChipType.AB157x.ordinal()] = 6;
        } catch (NoSuchFieldError e6) {
        }
        try {
            chipTypeOrdinals[ChipType.AB157x_DUAL.ordinal()] = 7;
        } catch (NoSuchFieldError e7) {
        }
        try {
            chipTypeOrdinals[ChipType.AB159x.ordinal()] = 8;
        } catch (NoSuchFieldError e8) {
        }
    }
}

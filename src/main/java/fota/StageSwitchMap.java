/*
 * Builds a table from each SkipType constant's ordinal to a fixed case number from 1 to 7, for
 * switch statements over skip types. Constants not listed keep 0, and each catch lets the table
 * still load if a named constant is absent at run time.
 */
package fota;

import stage.SkipType;

public abstract class StageSwitchMap {
    public static final int[] $SwitchMap$stage$SkipType;

    static {
        // Sized from values() so that every ordinal is a valid index.
        int[] iArr = new int[SkipType.values().length];
        $SwitchMap$stage$SkipType = iArr;
        try {
            iArr[SkipType.All_stages.ordinal()] = 1;
        } catch (NoSuchFieldError unused) {
        }
        try {
            $SwitchMap$stage$SkipType[SkipType.Compare_stages.ordinal()] = 2;
        } catch (NoSuchFieldError unused2) {
        }
        try {
            $SwitchMap$stage$SkipType[SkipType.Erase_stages.ordinal()] = 3;
        } catch (NoSuchFieldError unused3) {
        }
        try {
            $SwitchMap$stage$SkipType[SkipType.Program_stages.ordinal()] = 4;
        } catch (NoSuchFieldError unused4) {
        }
        try {
            $SwitchMap$stage$SkipType[SkipType.CompareErase_stages.ordinal()] = 5;
        } catch (NoSuchFieldError unused5) {
        }
        try {
            $SwitchMap$stage$SkipType[SkipType.Partner_Erase_stages.ordinal()] = 6;
        } catch (NoSuchFieldError unused6) {
        }
        try {
            $SwitchMap$stage$SkipType[SkipType.Single_StateUpdate_stages.ordinal()] = 7;
        } catch (NoSuchFieldError unused7) {
        }
    }
}

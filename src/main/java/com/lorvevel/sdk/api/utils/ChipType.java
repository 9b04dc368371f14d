package com.lorvevel.sdk.api.utils;

/**
 * Chip family of the connected device, worked out from the chip name the device reports (and the
 * NVDM version for the V3 types). {@link #getName()} is the name the PEQ and common managers
 * compare against, case-insensitively.
 */
public enum ChipType {
    UNKNOWN("UNKNOWN"),
    AB155x("AB155x"),
    AB1562("AB1562"),
    AB1562E("AB1562E"),
    AB1568("AB1568"),
    AB1565_DUAL("AB1565_DUAL"),
    AB1568_DUAL("AB1568_DUAL"),
    AB1568_V3("AB1568_V3"),
    AB1565_DUAL_V3("AB1565_DUAL_V3"),
    AB1568_DUAL_V3("AB1568_DUAL_V3"),
    AB158x("AB158x"),
    AB158x_DUAL("AB158x_DUAL"),
    AB157x("AB157x"),
    AB157x_DUAL("AB157x_DUAL"),
    AB159x("AB159x");

    private final String name;

    ChipType(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }
}

// Stand-in for an obfuscated class of the flutter_reactive_ble plugin (no registry serves it); MainActivity
// only creates it and keeps it as FotaErrorFormatter.instance.
package com.signify.hue.flutterreactiveble.ble;

public final class c_2 {
    public final Object source;
    public final int kind;

    public c_2(Object source, int kind) {
        this.source = source;
        this.kind = kind;
    }
}

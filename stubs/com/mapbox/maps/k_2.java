// Stands for an obfuscator-merged lambda class (no registry serves it); kind 23 is Firebase
// Messaging's bind fallback: whatever the bind gave, the result is 403
// (ERROR_ILLEGAL_STATE_EXCEPTION_FALLBACK_TO_BIND).
package com.mapbox.maps;

import common.tasks.ResultCallback;
import tasks.ResultValue;

public final class k_2 implements ResultCallback {
    public final int kind;

    public k_2(int kind) {
        this.kind = kind;
    }

    @Override
    public Object handleResult(ResultValue task) {
        return 403;
    }
}

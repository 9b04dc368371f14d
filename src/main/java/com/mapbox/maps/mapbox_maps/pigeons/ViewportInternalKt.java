/*
 * Packs a call outcome into list form: a one-element list for a result, or a three-element list of
 * code, message and details for an error.
 */
package com.mapbox.maps.mapbox_maps.pigeons;

import com.lorvevel.libcommon.CommonUtils;

import app.plugin.PlatformError;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.util.List;

public final class ViewportInternalKt {
    /**
     * A PlatformError supplies its own three fields; any other throwable gives its simple class
     * name, its toString text and a trace string beginning "Cause: ".
     */
    static final List<Object> wrapError(Throwable exception) {
        if (exception instanceof PlatformError) {
            PlatformError flutterError = (PlatformError) exception;
            return ArraysKt.asList(new Object[]{flutterError.getCode(), flutterError.getMessage(), flutterError.getDetails()});
        }
        return ArraysKt.asList(new Object[]{exception.getClass().getSimpleName(), exception.toString(), CommonUtils.appendThrowableTrace(exception, new StringBuilder("Cause: "), ", Stacktrace: ", exception)});
    }

    static final List<Object> wrapResult(Object result) {
        return CollectionsKt.listOf(result);
    }
}

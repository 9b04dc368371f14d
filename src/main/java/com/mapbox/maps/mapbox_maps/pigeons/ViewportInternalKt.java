package com.mapbox.maps.mapbox_maps.pigeons;

import com.lorvevel.libcommon.CommonUtils;

import com.google.android.gms.internal.measurement.N1_2;

import collections.CollectionUtils;

import java.util.List;

public final class ViewportInternalKt {
    /**
     * Always returns three elements. A FlutterError gives code, message and details. Any other
     * throwable gives its simple class name, toString, and a cause and stack trace string.
     */
    static final List<Object> wrapError(Throwable exception) {
        if (exception instanceof FlutterError) {
            FlutterError flutterError = (FlutterError) exception;
            return CollectionUtils.toList(new Object[]{flutterError.getCode(), flutterError.getMessage(), flutterError.getDetails()});
        }
        return CollectionUtils.toList(new String[]{exception.getClass().getSimpleName(), exception.toString(), CommonUtils.appendThrowableTrace(exception, new StringBuilder("Cause: "), ", Stacktrace: ", exception)});
    }

    static final List<Object> wrapResult(Object result) {
        return N1_2.p(result);
    }
}

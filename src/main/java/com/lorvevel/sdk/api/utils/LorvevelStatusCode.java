package com.lorvevel.sdk.api.utils;

/**
 * Outcome of an SDK request, passed with every result to
 * {@link com.lorvevel.sdk.api.control.LorvevelDeviceListener}.
 */
public enum LorvevelStatusCode {
    STATUS_SUCCESS,
    STATUS_FAIL,
    /** The request was not sent, for example because the value asked for is already set. */
    STATUS_CANCEL,
    /** The device did not answer in time. */
    STATUS_TIMEOUT
}

package com.lorvevel.sdk.api.control;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

/**
 * Receives the results of {@link LorvevelDeviceControl} calls: {@link #onRead} for the answer to
 * a read, {@link #onChanged} for a change, which is also how a global listener gets the device's
 * own notifications.
 */
public interface LorvevelDeviceListener {
    void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg);

    void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg);
}

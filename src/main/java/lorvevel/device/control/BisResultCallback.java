package lorvevel.device.control;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

/** Takes the result of the running flow to its listener and lets the next flow start. */
public interface BisResultCallback {
    void onResult(LorvevelStatusCode code, LorvevelBaseMsg result);
}

package lorvevel.device.control;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

/**
 * Where a named-command flow hands its outcome: {@link SettingsFlowTask} type 18 passes it on as
 * a changed result, any other type as a read result. A request without one is an "old
 * architecture flow" and its result is only logged.
 */
public interface ResultListener {
    void onResult(LorvevelStatusCode status, LorvevelBaseMsg msg);
}

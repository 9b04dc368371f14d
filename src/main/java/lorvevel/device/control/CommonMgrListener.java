package lorvevel.device.control;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

/**
 * Takes the common manager's answers (chip name, NVDM version, device type, device role) to the
 * CommonControl, which hands them to the running request.
 */
public final class CommonMgrListener {
    public final CommonControl control;

    public CommonMgrListener(CommonControl control) {
        this.control = control;
    }

    public void onResult(LorvevelMessageID messageId, LorvevelStatusCode status, Object content) {
        LorvevelBaseMsg msg = new LorvevelBaseMsg();
        msg.setMessageId(messageId);
        msg.setMsgContent(content);
        CommonControl.updateResult(this.control, status, msg);
    }
}

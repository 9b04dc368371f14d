package lorvevel.device.control;

import com.lorvevel.sdk.api.message.LorvevelGroupChatContextInfo;

import java.util.Arrays;

import device.command.RequestListener;
import app.renmezo.command.BaseRequest;

/**
 * Answers a named-command flow that sent one int: once the device accepts the command, the value
 * that was sent is the result (so a value set is the value read next). The constructor that takes
 * the index first is the group-chat context read: it answers with the context the device returned
 * for that group.
 */
public final class FlowIntCallback implements RequestListener {
    public final DeviceControlImpl owner;
    public final FlowRequest request;
    public final int value;
    /** Which flow sent the value (0 play BIS index ... 9 group chat switch); -1 for the context read. */
    public final int kind;

    public FlowIntCallback(DeviceControlImpl owner, FlowRequest request, int value, int kind) {
        this.owner = owner;
        this.request = request;
        this.value = value;
        this.kind = kind;
    }

    public FlowIntCallback(int groupIndex, DeviceControlImpl owner, FlowRequest request) {
        this(owner, request, groupIndex, -1);
    }

    @Override
    public void onResponse(BaseRequest stage) {
        try {
            if (this.kind != -1) {
                this.owner.postResult(this.request, (byte) 0, this.value);
                return;
            }
            // Context fields in the order GROUP_CHAT_ADD_GROUP sends them.
            byte[] ida = stage.getBytes("context_group_ida");
            LorvevelGroupChatContextInfo info = new LorvevelGroupChatContextInfo(
                    (int) stage.getNumber("context_group_ida_type"), ida,
                    stage.getBytes("context_giv"), stage.getBytes("context_gskd"),
                    stage.getBytes("context_group_irk"), stage.getBytes("context_group_key"),
                    (int) stage.getNumber("context_aa_prime"), stage.getBytes("context_group_name"));
            this.owner.logger.d(this.owner.logTag, "GroupChatContextInfo: group " + this.value + " ida " + Arrays.toString(ida));
            this.owner.postResult(this.request, (byte) 0, info);
        } catch (Exception e) {
            text.ErrorLogger.handle(this.owner.logger, e, this.owner, this.request);
        }
    }
}

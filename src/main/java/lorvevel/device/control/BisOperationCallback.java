package lorvevel.device.control;

/** Starts one named-command flow for a queued request: builds its stages and queues them. */
public interface BisOperationCallback {
    void execute(FlowRequest request);
}

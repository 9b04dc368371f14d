package lorvevel.device.control;

/** Starts one flow of a device control: builds its device commands and queues them. */
public interface BisOperationCallback {
    void execute(FlowRequest request);
}

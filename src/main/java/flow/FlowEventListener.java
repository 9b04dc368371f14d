package flow;

/**
 * A listener of the 158x MMI manager (MmiManager mode 2, ListenerManager): the AB158x device
 * control (DeviceControlImpl) registers as one, and each notification casts it back to that
 * control.
 */
public interface FlowEventListener {
}

package callback;

/** Marks the managers that take ANC callbacks from the packet and event dispatchers. */
public interface AncCallbacks {
}

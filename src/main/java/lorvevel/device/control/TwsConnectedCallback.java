package lorvevel.device.control;

/** Told by the AB155x control when the partner earbud connects (TWS status notify 1). */
public interface TwsConnectedCallback {
    void onConnected();
}

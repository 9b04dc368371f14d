package ancdata;

/**
 * The result of a user-triggered ANC calibration as AncListener.onTriggerCoefChanged receives
 * it, and what updateAncUserTriggerCoef writes back: status 0 means the coefficients are set
 * (left from the agent unless the sides are swapped).
 */
public final class TriggerCoef {
    public int status;
    public int result;
    public int leftThreshold;
    public int rightThreshold;
    public byte[] leftCoef;
    public byte[] rightCoef;
}

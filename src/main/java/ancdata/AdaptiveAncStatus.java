package ancdata;

/** The tune phase passed with AncListener.onUserTriggerEvent. */
public final class AdaptiveAncStatus {
}

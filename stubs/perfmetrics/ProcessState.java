// Stands for Firebase Performance's ApplicationProcessState (no Maven Central jar serves it).
package perfmetrics;

public enum ProcessState {
    APPLICATION_PROCESS_STATE_UNKNOWN,
    FOREGROUND,
    BACKGROUND,
    FOREGROUND_BACKGROUND
}

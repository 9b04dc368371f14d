// Stand-in for Firebase Crashlytics' Settings.SessionData (named app.session.ExceptionLimits by the code).
package app.session;

public final class ExceptionLimits {
    public final int maxCustomExceptionEvents;

    public ExceptionLimits(int maxCustomExceptionEvents) {
        this.maxCustomExceptionEvents = maxCustomExceptionEvents;
    }
}

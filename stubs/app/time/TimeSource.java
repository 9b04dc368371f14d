// Stand-in for Firebase Crashlytics' CurrentTimeProvider (named app.time.TimeSource by the code).
package app.time;

public interface TimeSource {
    long getCurrentTimeMillis();
}

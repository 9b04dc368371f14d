// Stands for the Kotlin callback that the Mapbox SDK's MapboxMapRecorder.replay is given (no registry serves
// Mapbox), named recorder.RecorderCallback by the code: told when the replay has finished.
package recorder;

public interface RecorderCallback {
    void invoke();
}

// Stands for the Mapbox SDK's MapboxMapRecorder (no registry serves Mapbox): a is the PlaybackFinished
// body of replay, which tells the caller's callback that the replay has finished.
package com.mapbox.maps;

import recorder.RecorderCallback;

public final class MapboxMapRecorder {
    private MapboxMapRecorder() {
    }

    public static void a(RecorderCallback callback) {
        callback.invoke();
    }
}

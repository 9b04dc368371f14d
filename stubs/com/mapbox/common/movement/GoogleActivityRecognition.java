// Stands for the Mapbox SDK's GoogleActivityRecognition (no registry serves it): the outcome of a
// request for activity updates to the callback that asked; a failed request is logged under the text
// given with it.
package com.mapbox.common.movement;

import android.util.Log;
import functions.Callback;

public class GoogleActivityRecognition {
    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {}

        public void onUpdatesRequested(Callback callback, Object result) {
            callback.success(result);
        }

        public static void a(String text, Exception e) {
            Log.e("GoogleActivityRecognition", text, e);
        }
    }
}

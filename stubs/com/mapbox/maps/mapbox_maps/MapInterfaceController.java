// Stands for the mapbox_maps plugin's MapInterfaceController (no registry serves the plugin): the
// handlers its map query and feature-state callbacks run, each handing the outcome to the pigeon
// callback it was given (a value as the value, an error as an exception carrying its text).
package com.mapbox.maps.mapbox_maps;

import com.mapbox.bindgen.Expected;
import com.mapbox.maps.interactions.FeatureState;
import functions.Callback;
import java.util.List;

public class MapInterfaceController {
    /** The value of expected to callback, or its error. */
    public static void forward(Callback callback, Expected expected) {
        if (expected.isValue()) {
            callback.success(expected.getValue());
        } else {
            callback.error(new IllegalStateException(String.valueOf(expected.getError())));
        }
    }

    public static void onQueryRenderedFeaturesResult(Callback callback, Expected expected) { forward(callback, expected); }

    public static void onQuerySourceFeaturesResult(Callback callback, Expected expected) { forward(callback, expected); }

    public static void onQueryFeatureExtensionResult(Callback callback, Expected expected) { forward(callback, expected); }

    public static void onSetFeatureStateResult(Callback callback, Expected expected) { forward(callback, expected); }

    public static void onGetFeatureStateResult(Callback callback, Expected expected) { forward(callback, expected); }

    public static void onRemoveFeatureStateResult(Callback callback, Expected expected) { forward(callback, expected); }

    public static void onResetFeatureStatesResult(Callback callback, Expected expected) { forward(callback, expected); }

    public static void onFeaturesetStateOperationResult(Callback callback, Expected expected) { forward(callback, expected); }

    public static void onAsyncOperationResult(Callback callback, Expected expected) { forward(callback, expected); }

    /**
     * A feature-state operation's outcome to a pigeon callback ((Result<Unit>) -> Unit): success with
     * nothing, or a failure carrying the SDK's error text. The text passed alongside is not needed.
     */
    public static void m(kotlin.jvm.functions.Function1 callback, String text, Expected<String, com.mapbox.bindgen.None> expected) {
        com.mapbox.maps.mapbox_maps.pigeons.PigeonUnitReplyKt.completeUnit(callback,
                expected.isValue() ? null : new Throwable(expected.getError()));
    }

    public static void onFeatureStateReceived(Callback callback, FeatureState featureState) {
        callback.success(featureState.asJsonString());
    }

    public static void onFeaturesetFeaturesReceived(Callback callback, List features) {
        callback.success(features);
    }
}

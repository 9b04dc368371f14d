/*
 * Implements many map, style, snapshot and task callback interfaces in one class, so a single
 * constructor serves each of them. It stores a Callback target and an integer kind, and each
 * interface method forwards the target and its own arguments to a static handler on a controller
 * or location class. Methods with several handlers branch on kind, while the others ignore it. The
 * kind given at construction must match the interface the instance is registered as, because every
 * switch sends unlisted values to its default branch instead of failing.
 */
package com.mapbox.common.location;

import tasks.PeqManager2;

import functions.Callback;

import android.graphics.Bitmap;

import com.mapbox.bindgen.Expected;
import com.mapbox.common.module.cronet.LazyEngine;
import com.mapbox.common.movement.GoogleActivityRecognition;
import com.mapbox.maps.AsyncOperationResultCallback;
import com.mapbox.maps.FeatureStateOperationCallback;
import com.mapbox.maps.MapLoadingError;
import com.mapbox.maps.QueryFeatureExtensionCallback;
import com.mapbox.maps.QueryFeatureStateCallback;
import com.mapbox.maps.QueryRenderedFeaturesCallback;
import com.mapbox.maps.QuerySourceFeaturesCallback;
import com.mapbox.maps.SnapshotResultCallback;
import com.mapbox.maps.StyleManager;
import com.mapbox.maps.StyleManagerCallback;
import com.mapbox.maps.StyleManagerErrorCallback;
import com.mapbox.maps.interactions.FeatureState;
import com.mapbox.maps.interactions.FeatureStateCallback;
import com.mapbox.maps.interactions.QueryRenderedFeaturesetFeaturesCallback;
import com.mapbox.maps.mapbox_maps.ExtentionsKt;
import com.mapbox.maps.mapbox_maps.MapInterfaceController;
import com.mapbox.maps.mapbox_maps.MapboxOptionsController;
import com.mapbox.maps.mapbox_maps.StyleController;
import com.mapbox.maps.mapbox_maps.snapshot.SnapshotterController;

import java.util.List;

import org.json.JSONException;

/**
 * Shared callback implementation; {@code kind} selects the handler each callback is forwarded to.
 */
public final class MapCallbackDispatcher implements PeqManager2, Expected.Transformer, QueryFeatureExtensionCallback,
        QueryRenderedFeaturesCallback, AsyncOperationResultCallback, FeatureStateOperationCallback,
        FeatureStateCallback, QueryRenderedFeaturesetFeaturesCallback, QueryFeatureStateCallback,
        QuerySourceFeaturesCallback, StyleManagerCallback, StyleManagerErrorCallback, SnapshotResultCallback {

    /**
     * Passed unchanged as the first argument to every handler; no method here invokes it directly.
     */
    public final Callback target;
    /**
     * The meaning of a number depends on which method runs: kind 0 in onResult requests location
     * updates, but kind 0 in invoke falls to transformError.
     */
    public final int kind;

    public MapCallbackDispatcher(Callback target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run(Expected expected) throws JSONException {
        switch (kind) {
            case 8:
                MapInterfaceController.onQueryRenderedFeaturesResult(target, expected);
                return;
            case 9:
                MapInterfaceController.onQuerySourceFeaturesResult(target, expected);
                return;
            case 10:
                MapInterfaceController.onQueryFeatureExtensionResult(target, expected);
                return;
            case 11:
                MapInterfaceController.onSetFeatureStateResult(target, expected);
                return;
            case 14:
                MapInterfaceController.onGetFeatureStateResult(target, expected);
                return;
            case 15:
                MapInterfaceController.onRemoveFeatureStateResult(target, expected);
                return;
            case 16:
                MapInterfaceController.onResetFeatureStatesResult(target, expected);
                return;
            case 17:
                MapInterfaceController.onFeaturesetStateOperationResult(target, expected);
                return;
            case 18:
                MapInterfaceController.onAsyncOperationResult(target, expected);
                return;
            case 19:
                MapboxOptionsController.onOptionsOperationResult(target, expected);
                return;
            default:
                SnapshotterController.onSnapshotOperationResult(target, expected);
                return;
        }
    }

    @Override

    public final Object invoke(Object p) {
        switch (kind) {
            case 6:
                return ExtentionsKt.transformValue(target, p);
            default:
                return ExtentionsKt.transformError(target, p);
        }
    }

    /**
     * Ignores kind, so every instance forwards a received feature state to the same handler.
     */
    @Override
    public final void onFeatureState(FeatureState featureState) {
        MapInterfaceController.onFeatureStateReceived(target, featureState);
    }

    /**
     * Ignores kind; the list of featureset features is passed on unchanged.
     */
    @Override
    public final void onQueryRenderedFeatures(List list) {
        MapInterfaceController.onFeaturesetFeaturesReceived(target, list);
    }

    @Override
    public final void run(StyleManager styleManager) {
        switch (kind) {
            case 20:
                StyleController.onStyleLoaded(target, styleManager);
                return;
            default:
                StyleController.onStyleReady(target, styleManager);
                return;
        }
    }

    @Override
    public final void run(StyleManager styleManager, MapLoadingError error) {
        switch (kind) {
            case 21:
                StyleController.onStyleLoadFailed(target, styleManager, error);
                return;
            default:
                StyleController.onStyleError(target, styleManager, error);
                return;
        }
    }

    /**
     * Called regardless of kind; the bitmap and snapshot id are forwarded as received.
     */
    @Override
    public final void onSnapshotResult(Bitmap bitmap, String snapshotId) {
        SnapshotterController.onSnapshotReceived(target, bitmap, snapshotId);
    }

    @Override
    public final void onResult(Object obj) {
        switch (kind) {
            case 0:
                GoogleDeviceLocationProvider.onLocationUpdatesRequested(target, obj);
                return;

            case 1:

            GoogleDeviceLocationProvider.onLocationUpdatesRemoved(target, obj);

                return;



            case 2:

            GoogleDeviceLocationProvider.onLastLocationReceived(target, obj);

                return;



            case 3:

            GoogleDeviceLocationProvider.onLocationSettingsChecked(target, obj);

                return;





            case 4:
                LazyEngine.onEngineLoaded(target, obj);
                return;

            default:
                GoogleActivityRecognition.Companion.onUpdatesRequested(target, obj);
                return;
        }
    }

}

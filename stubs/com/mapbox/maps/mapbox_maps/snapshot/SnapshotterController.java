// Stands for the mapbox_maps plugin's SnapshotterController (no registry serves the plugin): a
// snapshot or a snapshot operation's outcome to the pigeon callback.
package com.mapbox.maps.mapbox_maps.snapshot;

import android.graphics.Bitmap;
import com.mapbox.bindgen.Expected;
import com.mapbox.maps.mapbox_maps.MapInterfaceController;
import functions.Callback;

public class SnapshotterController {
    public static void onSnapshotOperationResult(Callback callback, Expected expected) {
        MapInterfaceController.forward(callback, expected);
    }

    /** No bitmap means the snapshot failed; snapshotId then names the failure. */
    public static void onSnapshotReceived(Callback callback, Bitmap bitmap, String snapshotId) {
        if (bitmap != null) {
            callback.success(bitmap);
        } else {
            callback.error(new IllegalStateException(snapshotId));
        }
    }
}

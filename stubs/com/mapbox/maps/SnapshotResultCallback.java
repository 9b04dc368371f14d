// Stands for com.mapbox.maps.SnapshotResultCallback of the Mapbox SDK (no registry serves it).
package com.mapbox.maps;

import android.graphics.Bitmap;

public interface SnapshotResultCallback {
    void onSnapshotResult(Bitmap bitmap, String snapshotId);
}

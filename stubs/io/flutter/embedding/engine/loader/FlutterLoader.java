// Stand-in for the Flutter engine's io.flutter.embedding.engine.loader.FlutterLoader: finds where the
// app's Dart bundle lives (the application's meta-data may move it; "flutter_assets" by default).
// There is no Dart VM to load.
package io.flutter.embedding.engine.loader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class FlutterLoader {
    private String flutterAssetsDir;

    public void startInitialization(Context applicationContext) {
        if (flutterAssetsDir != null) {
            return;
        }
        String dir = null;
        try {
            ApplicationInfo info = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metadata = info.metaData;
            dir = metadata == null ? null : metadata.getString(FlutterLoader.class.getName() + ".flutter-assets-dir");
        } catch (PackageManager.NameNotFoundException e) {
            // the defaults below
        }
        flutterAssetsDir = dir == null ? "flutter_assets" : dir;
    }

    public void ensureInitializationComplete(Context applicationContext, String[] args) {
        if (flutterAssetsDir == null) {
            throw new IllegalStateException("ensureInitializationComplete must be called after startInitialization");
        }
    }

    public String findAppBundlePath() {
        return flutterAssetsDir;
    }

    /** Where an asset of the Flutter bundle is found among the app's assets. */
    public String getLookupKeyForAsset(String asset) {
        return flutterAssetsDir + java.io.File.separator + asset;
    }
}

// Stand-in for Firebase Messaging's Metadata (obfuscated as Q.d_2): package version lookups.
package Q;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public final class d_2 {
    private final Context context;
    /** gmsVersionCode, 0 until read */
    public int c;
    /** appVersionName, null until read */
    public Object f;

    public d_2(Context context) {
        this.context = context;
    }

    /** getPackageInfo(packageName), null when not installed */
    public PackageInfo g(String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** getAppVersionCode() */
    public String c() {
        PackageInfo info = g(context.getPackageName());
        return info == null ? null : Integer.toString(info.versionCode);
    }

    /** populateAppVersionInfo() */
    public void j() {
        PackageInfo info = g(context.getPackageName());
        if (info != null) {
            f = info.versionName;
        }
    }
}

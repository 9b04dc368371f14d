// Stand-in for Play services' com.google.android.gms.common.GoogleApiAvailability: Play services are
// available when their package (com.google.android.gms) is installed and enabled on the device.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** ConnectionResult codes: 0 SUCCESS, 1 SERVICE_MISSING, 3 SERVICE_DISABLED. */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return info.applicationInfo != null && !info.applicationInfo.enabled ? 3 : 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }

    /** Missing, out-of-date, disabled and invalid-version statuses can be resolved by the user. */
    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3 || errorCode == 9;
    }
}

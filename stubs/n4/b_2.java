// Stand-in for Play services' cloud messaging Rpc (obfuscated as n4.b_2).
package n4;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class b_2 {
    /** the request id counter shared by every Rpc */
    public static int h;

    /** context */
    public final Context b;
    /** the Play services package info */
    public final Services c;

    public b_2(Context context) {
        b = context;
        c = new Services(context);
    }

    /** send(bundle) through the older Intent path; the stand-in has no Play services to answer. */
    public O4.k_2 a(Bundle bundle) {
        return F9.h_2.o(new java.io.IOException("MISSING_INSTANCEID_SERVICE"));
    }

    public static final class Services {
        private final Context context;

        Services(Context context) {
            this.context = context;
        }

        /** the Play services version code, 0 when absent */
        public int d() {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                return info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                return 0;
            }
        }

        /** 1 when the Play services package is installed, else 0 */
        public int e() {
            return d() == 0 ? 0 : 1;
        }
    }
}

// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics: `a` is its measurement client.
package com.google.firebase.analytics;

import com.google.android.gms.internal.measurement.zzdf;

public final class FirebaseAnalytics {
    public final zzdf a;

    public FirebaseAnalytics(zzdf client) {
        this.a = client;
    }
}

// Stand-in for Play services measurement's set-user-id action (obfuscated a0_2): run on the client's worker,
// it stores the user id that analytics events carry from then on.
package com.google.android.gms.internal.measurement;

public final class a0_2 implements Runnable {
    private final zzdf client;
    private final String userId;

    public a0_2(zzdf client, String userId) {
        this.client = client;
        this.userId = userId;
    }

    @Override
    public void run() {
        client.userId = userId;
    }
}

// Stand-in for Firebase's FirebaseInstallations (no registry serves Firebase): the installations component of
// one Firebase app (t5.f_2).
package com.google.firebase.installations;

public class FirebaseInstallations implements b6.e_2 {
    private final t5.f_2 app;

    public FirebaseInstallations(t5.f_2 app) {
        this.app = app;
    }

    public t5.f_2 getApp() {
        return app;
    }
}

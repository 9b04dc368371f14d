// Stand-in for Firebase's FirebaseInstallationsRegistrar (no registry serves Firebase): a is its component
// factory, which builds FirebaseInstallations for the Firebase app of the container.
package com.google.firebase.installations;

import components.ComponentSource;

public class FirebaseInstallationsRegistrar {
    public static b6.e_2 a(ComponentSource container) {
        return new FirebaseInstallations(container.get(t5.f_2.class));
    }
}

// Stands for the Mapbox SDK's com.mapbox.common.module.MapboxHttpClient (no registry serves Mapbox): a is
// its offline-switch observer, which keeps whether the network may be used; f turns an error message of a
// request into the request's error.
package com.mapbox.common.module;

import java.io.IOException;

public class MapboxHttpClient {
    private boolean networkEnabled = true;

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public static void a(MapboxHttpClient client, boolean enabled) {
        client.networkEnabled = enabled;
    }

    public static Object f(String message) {
        return new IOException(message);
    }
}
